/*
 * Binds a list of MenuAction entries to RecyclerView rows, each showing the action name and a
 * divider. onCreateViewHolder inflates a row and caches its name and divider views in
 * MenuViewHolder; onBindViewHolder fills them for a position and wires the click. A click runs the
 * row's own action and then the single listener shared by all rows.
 */
package app.menu.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.menu.MenuAction;

import com.qualador.navigationbar.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public final class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    /**
     * Held by reference and read on every count and bind, so later changes to the list must be
     * followed by a notify call.
     */
    public final List<MenuAction> menus;
    public final View.OnClickListener actionClickListener;

    public final List<MenuAction> getMenus() {
        return this.menus;
    }

    @Override
    public void onBindViewHolder(final MenuViewHolder holder, final int position) {
        holder.getNameView().setText(this.menus.get(position).getActionName());
        // Each bind sets a fresh listener, replacing the one a recycled row had for its earlier
        // position.
        holder.getNameView().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View view) {
                // The row's own action, if it has one, runs first, then the shared listener, then
                // the click is tracked. The position is fixed at bind time, so rows must be rebound
                // after the list changes.
                kotlin.jvm.functions.Function0<kotlin.Unit> action = MenuAdapter.this.getMenus().get(position).getOnActionClickListener();
                if (action != null) {
                    action.invoke();
                }
                MenuAdapter.this.actionClickListener.onClick(view);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Only the last row hides its divider: with 3 menus, rows 0 and 1 show it and row 2 does
        // not.
        holder.getDivider().setVisibility(position == this.menus.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row itself; parent is still
        // passed so the row's layout params are resolved.
        View rootView = inflater.inflate(R.layout.nb_recycler_item_operate_button_pop, parent, false);
        return new MenuViewHolder(rootView);
    }

    @Override
    public int getItemCount() {
        return this.menus.size();
    }

    public MenuAdapter(List<MenuAction> menus, View.OnClickListener onActionClickListener) {
        super();
        this.menus = menus;
        this.actionClickListener = onActionClickListener;
    }

    public static final class MenuViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final View dividerView;

        public final TextView getNameView() {
            return this.nameView;
        }

        public final View getDivider() {
            return this.dividerView;
        }

        public MenuViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.tv_button_name);
            this.dividerView = itemView.findViewById(R.id.divider);
        }
    }
}
