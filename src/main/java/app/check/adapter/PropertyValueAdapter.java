/*
 * Shows the selectable values of one property as a single-choice list and announces each tap on
 * the EventBus. Each row is highlighted according to the value's own select flag. The adapter also
 * remembers the last chosen value, so that a tap can clear the old flag before setting the new one
 * and then redraw every row. The posted event carries the tapped value's name and id plus
 * selectedPosition, which is set only through updateValues and is 0 until then.
 */
package app.check.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualador.jdxzs.common.resp.RemainPropsResp;
import com.qualador.jdxzs.phone.check.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import check.misc.PropertySelectedEvent;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

import timber.log.Timber;

/**
 * 属性可选值的单选列表适配器
 */
public final class PropertyValueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private List<RemainPropsResp.RemainProperty.PropertyValue> values;
    /**
     * Tag sent with every selection event; it starts at 0 and only updateValues replaces it.
     */
    private int selectedPosition;
    /**
     * Value whose select flag this adapter last set, or the one passed in at construction; it may
     * be null when nothing is chosen yet.
     */
    private RemainPropsResp.RemainProperty.PropertyValue selectedValue;

    public PropertyValueAdapter(@NotNull Context context, @NotNull List<RemainPropsResp.RemainProperty.PropertyValue> values,
                                @Nullable RemainPropsResp.RemainProperty.PropertyValue selectedValue) {
        this.context = context;
        this.values = values;
        this.selectedValue = selectedValue;
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    /**
     * Swaps in a new value list and event tag without calling notifyDataSetChanged, so rows change
     * only once the caller notifies the adapter; selectedValue is left as it was.
     */
    public final void updateValues(int selectedPosition, @NotNull List<RemainPropsResp.RemainProperty.PropertyValue> lists) {
        this.selectedPosition = selectedPosition;
        this.values = lists;
    }


    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        PropertyValueViewHolder propertyViewHolder = (PropertyValueViewHolder) holder;
        TextView nameView = propertyViewHolder.getNameView();
        nameView.setText(values.get(position).getPropertyValueName());
        final RemainPropsResp.RemainProperty.PropertyValue item = values.get(position);
        Timber.d("item = " + item);
        // Colors follow the value's own flag, not selectedValue, so values flagged elsewhere
        // before binding also show as chosen.
        if (item.isSelect()) {
            nameView.setTextColor(context.getResources().getColor(R.color.textColorWhite));
            nameView.setBackgroundResource(R.drawable.bg_corner3_blue);
        } else {
            nameView.setTextColor(context.getResources().getColor(R.color.textColor33));
            nameView.setBackgroundResource(R.drawable.bg_stroke3_f7);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Clears the previous choice before marking this one; tapping the value that is
                // already chosen skips the clear and just sets its flag again.
                if (!item.equals(selectedValue)) {
                    if (selectedValue != null) {
                        selectedValue.setSelect(false);
                    }
                }
                item.setSelect(true);
                selectedValue = item;
                // A full redraw is used because up to two rows change at once: the one that lost
                // its flag and the one that gained it.
                notifyDataSetChanged();
                // Posted on every tap, including a repeat tap on the value that is already chosen.
                EventBus.getDefault().post(new PropertySelectedEvent(item.getPropertyValueName(), item.getPropertyValueId(), selectedPosition));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_activity_get_quotes_single, parent, false);
        return new PropertyValueViewHolder(view);
    }

    public final class PropertyValueViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        public TextView getNameView() {
            return this.nameView;
        }

        public PropertyValueViewHolder(@NotNull View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.get_quotes_single_name);
        }

    }

}
