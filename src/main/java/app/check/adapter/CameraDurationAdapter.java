/*
 * Shows camera check duration options in a RecyclerView as single-choice rows, each with a name
 * and a checkbox. The adapter keeps the chosen option in selected. A tap on a row stores that
 * row's model as selected and redraws every row, so only rows equal to the selection (by
 * Objects.equals, which relies on the model's equals) show a checked box. A null selection leaves
 * every box unchecked.
 */
package app.check.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualador.jdxzs.phone.check.R;
import com.qualador.jdxzs.phone.check.resp.CameraCheckDurationModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;
import java.util.Objects;

public final class CameraDurationAdapter extends RecyclerView.Adapter<CameraDurationAdapter.DurationViewHolder> {
    public CameraCheckDurationModel selected;
    public final List<CameraCheckDurationModel> durations;

    public CameraDurationAdapter(List<CameraCheckDurationModel> durations) {
        this.durations = durations;
    }

    public final CameraCheckDurationModel getSelected() {
        return selected;
    }

    public final void setSelected(CameraCheckDurationModel selected) {
        // Redrawing the whole list is what clears the previously checked row; updating only the
        // tapped row would leave two boxes checked.
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public DurationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.camera_additional_check_duration_item_layout, parent, false);
        return new DurationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DurationViewHolder holder, int position) {
        // Positions outside the list bind nothing, so the recycled view keeps whatever it last
        // showed.
        if (position >= 0 && position < durations.size()) {
            CameraCheckDurationModel duration = durations.get(position);
            TextView nameView = holder.itemView.findViewById(R.id.camera_additional_check_duration_name);
            if (nameView != null) {
                nameView.setText(duration.getName());
            }
            CheckBox checkBox = holder.itemView.findViewById(R.id.camera_additional_check_duration_check);
            if (checkBox != null) {
                // Set on every bind, both checked and unchecked, because recycled rows may carry a
                // stale checked state.
                checkBox.setChecked(Objects.equals(duration, selected));
            }
            // The listener is replaced on each bind so a recycled view captures the model of the
            // row it now shows, not the one it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public final void onClick(View view) {
                    setSelected(duration);
                    // The click is reported to the analytics SDK after the selection has changed.
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return durations.size();
    }

    public final class DurationViewHolder extends RecyclerView.ViewHolder {
        public DurationViewHolder(View itemView) {
            super(itemView);
        }
    }
}
