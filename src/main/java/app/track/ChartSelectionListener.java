package app.track;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.torberix.result.ResultActivity;

/**
 * Listener to connect user selection in the chart view
 * with the time slider.
 *
 */

public class ChartSelectionListener implements OnChartValueSelectedListener {


    public final ResultActivity activity;

    public ChartSelectionListener(ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

        // The value from e.getX() is truncated to int and used as both the selected index and the
        // slider progress, so chart x values must line up with slider steps.
        activity.graphIndex=(int) e.getX();
        activity.graphSeekBar.setProgress(activity.graphIndex);
        activity.updateGraphLabels();

    }

    /**
     * Does nothing, so graphIndex and the slider keep their last values.
     */
    @Override
    public void onNothingSelected() {

    }


}
