/*
 * Binds function check models to list rows in one of two styles, chosen once by the LayoutType
 * given to the constructor. bindItem is the entry point: LINEAR_VERTICAL rows go to
 * bindFunctionItem, which shows state with an icon, a progress bar, a colored state label and,
 * while checking, a raised elevation. GRID_VERTICAL rows go to bindManualItem, which shows state
 * through a card background, a status label and title colors. Each binder looks views up by id and
 * skips any id the inflated layout lacks, so one adapter can serve layouts that hold only some of
 * these views. Any other LayoutType leaves rows unbound.
 */
package app.check.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.screen.DisplayUtils;
import check.view.LayoutType;

import androidx.core.view.ViewKt;

import com.qualador.jdxzs.common.models.FunctionCheckModel;
import com.qualador.jdxzs.phone.check.R;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class FunctionCheckAdapter extends app.check.function.FunctionCheckAdapter {
    /**
     * 8dp converted to pixels once, when the class is loaded, and applied to the row whose check
     * is running.
     */
    public static final float CHECKING_ELEVATION = DisplayUtils.dpToPxFloat(8.0F);
    /**
     * Fixed for the adapter's lifetime; changing the style means building a new adapter.
     */
    public final LayoutType listType;

    public FunctionCheckAdapter(Context context, int layoutRes,
            Function2<? super View, ? super FunctionCheckModel, Unit> clickAction, LayoutType listType) {
        super(context, layoutRes, clickAction);
        this.listType = listType;
    }

    @Override
    public void bindItem(app.check.function.FunctionCheckAdapter.FunctionCheckViewHolder holder, int position,
            FunctionCheckModel item) {
        // A LayoutType other than the two cases falls to default and binds nothing, so such rows
        // keep whatever recycled content they had.
        switch (listType) {
            case LINEAR_VERTICAL:
                bindFunctionItem(holder, item);
                break;
            case GRID_VERTICAL:
                bindManualItem(holder, item);
                break;
            default:
                break;
        }
    }

    /**
     * 功能检测项，用图标、进度条和状态文字表示状态
     */
    public final void bindFunctionItem(app.check.function.FunctionCheckAdapter.FunctionCheckViewHolder holder,
            FunctionCheckModel item) {
        View itemView = holder.itemView;
        // View.setElevation exists only from API 21, so older devices never get the raised look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (item.getState() == FunctionCheckModel.FunctionCheckModelState.STATE_CHECKING) {
                itemView.setElevation(CHECKING_ELEVATION);
            } else {
                // Resetting to zero matters because a recycled view may still be raised from an
                // earlier checking row.
                itemView.setElevation(0.0F);
            }
        }

        TextView nameView = itemView.findViewById(R.id.function_check_item_name);
        if (nameView != null) {
            nameView.setText(item.getReadableName());
        }
        ImageView iconView = itemView.findViewById(R.id.function_check_item_icon);
        if (iconView != null) {
            // While checking, the colored icon is shown; every other state uses the plain icon.
            iconView.setImageResource(item.getState() == FunctionCheckModel.FunctionCheckModelState.STATE_CHECKING
                    ? item.getIconColored() : item.getIcon());
        }

        // Each branch calls ViewKt.setVisible on both the progress bar and the state text view. Exactly one of
        // the two gets true per state: the progress bar while checking, the text view otherwise.
        switch (item.getState()) {
            case STATE_CHECKING: {
                TextView stateView = itemView.findViewById(R.id.function_check_item_state);
                if (stateView != null) {
                    ViewKt.setVisible(stateView, false);
                }
                ProgressBar progress = itemView.findViewById(R.id.function_check_item_state_progress);
                if (progress != null) {
                    ViewKt.setVisible(progress, true);
                }
                break;
            }
            // Normal state: green text from common_normal with the solid normal icon drawn at the
            // start of the label.
            case STATE_NORMAL: {
                ProgressBar progress = itemView.findViewById(R.id.function_check_item_state_progress);
                if (progress != null) {
                    ViewKt.setVisible(progress, false);
                }
                TextView stateView = itemView.findViewById(R.id.function_check_item_state);
                if (stateView != null) {
                    ViewKt.setVisible(stateView, true);
                }

                // This and the following lookups use the same id as stateView above, so each one
                // reaches the same TextView.
                TextView stateTextView = itemView.findViewById(R.id.function_check_item_state);
                if (stateTextView != null) {
                    stateTextView.setText(getContext().getString(R.string.common_normal));
                }
                TextView stateColorView = itemView.findViewById(R.id.function_check_item_state);
                if (stateColorView != null) {
                    stateColorView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorGreen));
                }
                TextView stateIconView = itemView.findViewById(R.id.function_check_item_state);
                if (stateIconView != null) {
                    stateIconView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_normal_solid, 0, 0, 0);
                }
                break;
            }
            // Abnormal state mirrors the normal branch but uses common_exception, red text and the
            // solid abnormal icon.
            case STATE_ABNORMAL: {
                ProgressBar progress = itemView.findViewById(R.id.function_check_item_state_progress);
                if (progress != null) {
                    ViewKt.setVisible(progress, false);
                }
                TextView stateView = itemView.findViewById(R.id.function_check_item_state);
                if (stateView != null) {
                    ViewKt.setVisible(stateView, true);
                }
                TextView stateTextView = itemView.findViewById(R.id.function_check_item_state);
                if (stateTextView != null) {
                    stateTextView.setText(getContext().getString(R.string.common_exception));
                }
                TextView stateColorView = itemView.findViewById(R.id.function_check_item_state);
                if (stateColorView != null) {
                    stateColorView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorRed));
                }
                TextView stateIconView = itemView.findViewById(R.id.function_check_item_state);
                if (stateIconView != null) {
                    stateIconView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_abnormal_solid, 0, 0, 0);
                }
                break;
            }
            // Every state not matched above lands here, STATE_DEFAULT included, and shows gray
            // common_not_checked text.
            default: {
                ProgressBar progress = itemView.findViewById(R.id.function_check_item_state_progress);
                if (progress != null) {
                    ViewKt.setVisible(progress, false);
                }
                TextView stateView = itemView.findViewById(R.id.function_check_item_state);
                if (stateView != null) {
                    ViewKt.setVisible(stateView, true);
                }
                TextView stateTextView = itemView.findViewById(R.id.function_check_item_state);
                if (stateTextView != null) {
                    stateTextView.setText(getContext().getString(R.string.common_not_checked));
                }
                TextView stateColorView = itemView.findViewById(R.id.function_check_item_state);
                if (stateColorView != null) {
                    stateColorView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor9B));
                }
                TextView stateIconView = itemView.findViewById(R.id.function_check_item_state);
                if (stateIconView != null) {
                    // Passing 0 for all four drawables removes any icon a recycled row still
                    // carries from a normal or abnormal bind.
                    stateIconView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                break;
            }
        }
    }

    /**
     * 手动检测项，用白色 + 颜色表示状态
     */
    public final void bindManualItem(app.check.function.FunctionCheckAdapter.FunctionCheckViewHolder holder,
            FunctionCheckModel item) {
        View itemView = holder.itemView;
        TextView titleView = itemView.findViewById(R.id.check_subject_title);
        if (titleView != null) {
            titleView.setText(item.getReadableName());
        }
        // The spinner is visible only in STATE_CHECKING and hidden for every other state, so no
        // branch below needs to touch it.
        ProgressBar checkingView = itemView.findViewById(R.id.check_subject_status_checking);
        if (checkingView != null) {
            ViewKt.setVisible(checkingView, item.getState() == FunctionCheckModel.FunctionCheckModelState.STATE_CHECKING);
        }

        switch (item.getState()) {
            // Normal state: green-bordered card background, a green status label with the normal
            // icon, and a green title.
            case STATE_NORMAL: {
                ConstraintLayout subjectLayout = itemView.findViewById(R.id.item_manual_check_subject);
                if (subjectLayout != null) {
                    subjectLayout.setBackgroundResource(R.drawable.bg_normal_corner4_rect);
                }
                TextView statusView = itemView.findViewById(R.id.check_subject_status);
                if (statusView != null) {
                    statusView.setText(R.string.common_normal);
                    statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_normal, 0, 0, 0);
                    statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorGreen));
                }
                TextView subjectTitleView = itemView.findViewById(R.id.check_subject_title);
                if (subjectTitleView != null) {
                    subjectTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorGreen));
                }
                break;
            }
            // Abnormal state: the same three views as the normal branch, switched to the abnormal
            // background, icon and red text.
            case STATE_ABNORMAL: {
                ConstraintLayout subjectLayout = itemView.findViewById(R.id.item_manual_check_subject);
                if (subjectLayout != null) {
                    subjectLayout.setBackgroundResource(R.drawable.bg_abnormal_corner4_rect);
                }
                TextView statusView = itemView.findViewById(R.id.check_subject_status);
                if (statusView != null) {
                    statusView.setText(R.string.common_exception);
                    statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_abnormal, 0, 0, 0);
                    statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorRed));
                }
                TextView subjectTitleView = itemView.findViewById(R.id.check_subject_title);
                if (subjectTitleView != null) {
                    subjectTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorRed));
                }
                break;
            }
            // Checking state sets only the label and title: common_is_checking in gray with no
            // icon, and the title in textColor33. The card background is not touched here.
            case STATE_CHECKING: {
                TextView statusView = itemView.findViewById(R.id.check_subject_status);
                if (statusView != null) {
                    statusView.setText(R.string.common_is_checking);
                    statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor9B));
                }
                TextView subjectTitleView = itemView.findViewById(R.id.check_subject_title);
                if (subjectTitleView != null) {
                    subjectTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor33));
                }
                break;
            }
            // Default state restores the white card, gray common_not_checked label with no icon,
            // and the textColor33 title.
            case STATE_DEFAULT: {
                ConstraintLayout subjectLayout = itemView.findViewById(R.id.item_manual_check_subject);
                if (subjectLayout != null) {
                    subjectLayout.setBackgroundResource(R.drawable.bg_corner4_white);
                }
                TextView statusView = itemView.findViewById(R.id.check_subject_status);
                if (statusView != null) {
                    statusView.setText(R.string.common_not_checked);
                    statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor9B));
                }
                TextView subjectTitleView = itemView.findViewById(R.id.check_subject_title);
                if (subjectTitleView != null) {
                    subjectTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor33));
                }
                break;
            }
            default:
                // Reached only by an enum constant not handled above; a null state fails earlier,
                // because a Java switch on a null enum throws NullPointerException.
                throw new NoWhenBranchMatchedException();
        }
    }
}
