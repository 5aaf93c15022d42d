/*
 * Lists the properties still to be answered. Each row shows the property name and either its
 * chosen value or a placeholder string when nothing is chosen. Taps are not handled here: each row
 * hands its position to the listener given at construction, which decides what happens next. The
 * list reference is kept as given, so updates to it reach the screen only once the adapter is
 * notified.
 */
package app.check.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualador.jdxzs.common.resp.RemainPropsResp;
import com.qualador.jdxzs.phone.check.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * 剩余属性项及其选中值的列表适配器
 */
public final class RemainPropertyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private List<RemainPropsResp.RemainProperty> properties;
    private final RemainPropertyListener listener;

    public RemainPropertyAdapter(@NotNull Context context, @NotNull List<RemainPropsResp.RemainProperty> properties,
                                 @NotNull RemainPropertyListener listener) {
        this.context = context;
        this.properties = properties;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return properties.size();
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        RemainPropertyViewHolder propertyViewHolder = (RemainPropertyViewHolder) holder;
        TextView nameView = propertyViewHolder.getNameView();
        TextView statusView = propertyViewHolder.getStatusView();

        nameView.setText(properties.get(position).getPropertyName());
        // The returned text is the chosen value; an empty text counts as nothing chosen.
        CharSequence selectedValue = properties.get(position).isSelectedValue();
        boolean isBlank = selectedValue.length() == 0;
        // When the text is empty, the row shows the no-check placeholder in the 9B text color;
        // otherwise it shows the value text itself in the 33 text color.
        if (isBlank) {
            statusView.setText(R.string.manual_check_no_check);
            statusView.setTextColor(context.getResources().getColor(R.color.textColor9B));
        } else {
            statusView.setText(selectedValue);
            statusView.setTextColor(context.getResources().getColor(R.color.textColor33));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Passes the position the row was bound at, which matches the list index as long
                // as the list has not changed since that bind.
                listener.onItemClick(position);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // A null parent means the row root's own width and height attributes are not applied from
        // the list.
        View view = View.inflate(context, R.layout.item_activity_get_quotes, null);
        return new RemainPropertyViewHolder(view);
    }


    public final class RemainPropertyViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView statusView;


        public RemainPropertyViewHolder(@NotNull View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.detection_name);
            this.statusView = itemView.findViewById(R.id.detection_status);
        }

        public TextView getNameView() {
            return this.nameView;
        }

        public TextView getStatusView() {
            return this.statusView;
        }
    }

    /**
     * Callback for row taps; it receives the tapped row's bound position in the properties list.
     */
    public interface RemainPropertyListener {
        void onItemClick(int position);
    }

}
