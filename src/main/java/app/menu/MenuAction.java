/*
 * A value holder for a menu item, made of an id, a name, an icon given as a Drawable or a resource
 * id, and a click callback. loadIcon resolves the icon, preferring the Drawable over the resource
 * id. equals, hashCode and toString all cover the same five fields. As a result, two actions that
 * differ only in their listener instance are not equal.
 */
package app.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

/**
 * 菜单项详情
 */
public final class MenuAction {

    /**
     * All fields are nullable and public, so any of them may be absent when equals, hashCode or
     * toString runs.
     */
    public Integer actionId;
    public String actionName;
    public Integer actionIconRes;
    public Drawable actionIcon;
    /**
     * A Kotlin no-argument callback that returns Unit, stored for whoever handles the click.
     */
    public kotlin.jvm.functions.Function0<kotlin.Unit> onActionClickListener;

    public final String getActionName() {
        return this.actionName;
    }

    public final Drawable loadIcon(Context context){
        Intrinsics.checkNotNullParameter(context, "context");
        // A set Drawable is returned even when a resource id is also present.
        Drawable d = this.actionIcon;
        if(d != null){
            return d;
        }
        // A null, zero or negative resource id becomes 0, which leads to a null return. For
        // example, actionIconRes = -1 yields no icon.
        int res = this.actionIconRes != null && (this.actionIconRes > 0)?this.actionIconRes:0;
        if(res > 0) return ContextCompat.getDrawable(context,res);
        return null;
    }

    public final kotlin.jvm.functions.Function0<kotlin.Unit> getOnActionClickListener() {
        return this.onActionClickListener;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof MenuAction)) return false;
        MenuAction that = (MenuAction) o;
        // Intrinsics.areEqual is a null-safe equals check, so two null fields count as equal.
        if(!Intrinsics.areEqual(this.actionId,that.actionId)) return false;
        if(!Intrinsics.areEqual(this.actionName,that.actionName)) return false;
        if(!Intrinsics.areEqual(this.actionIconRes,that.actionIconRes))
            return false;
        if(!Intrinsics.areEqual(this.actionIcon,that.actionIcon)) return false;
        return Intrinsics.areEqual(this.onActionClickListener,that.onActionClickListener);
    }

    @Override
    public String toString() {
        return "MenuAction(actionId=" + this.actionId + ", actionName=" + this.actionName
                + ", actionIconRes=" + this.actionIconRes + ", actionIcon=" + this.actionIcon
                + ", onActionClickListener=" + this.onActionClickListener + ")";
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, combining them with a multiplier of
        // 31, which keeps equal actions at equal hash codes. A null field contributes 0.
        int result = actionId != null ? actionId.hashCode() : 0;
        result = result * 31 + (actionName != null ? actionName.hashCode() : 0);
        result = result * 31 + (actionIconRes != null ? actionIconRes.hashCode() : 0);
        result = result * 31 + (actionIcon != null ? actionIcon.hashCode() : 0);
        result = result * 31 + (onActionClickListener != null ? onActionClickListener.hashCode() : 0);
        return result;
    }
}
