/*
 * Click handler attached to each function-check row. At tap time it reads the adapter's click
 * action, passes it the row view and model captured at bind, and then reports the click to
 * analytics tracking.
 */
package app.check.function;

import android.view.View;

import com.qualador.jdxzs.common.models.FunctionCheckModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import kotlin.jvm.functions.Function2;

public final class FunctionCheckClickListener implements View.OnClickListener {

    private final View view;
    private final FunctionCheckAdapter adapter;
    private final FunctionCheckModel model;

    @Override
    @SensorsDataInstrumented
    public final void onClick(View clickedView) {
        Function2 clickAction = FunctionCheckAdapter.getClickAction(this.adapter);
        if (clickAction != null) {
            // The bound item view is passed on, not the clicked view.
            clickAction.invoke(this.view, this.model);
        }
        // Tracking runs whether or not a click action is set.
        SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
    }

    public FunctionCheckClickListener(View view, FunctionCheckAdapter adapter, FunctionCheckModel model) {
        this.view = view;
        this.adapter = adapter;
        this.model = model;
    }
}
