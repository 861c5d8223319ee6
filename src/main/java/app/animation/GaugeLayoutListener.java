package app.animation;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.torberix.gofly.FullscreenActivity;
import com.torberix.gofly.beta.R;

/**
 * Runs after layout, when the sliding panel and chart frame have real sizes.
 */
public class GaugeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final FullscreenActivity activity;

    public GaugeLayoutListener(FullscreenActivity activity) {
        this.activity = activity;
    }

    public void onGlobalLayout() {
        int viewHeight = this.activity.slidingPanel.getHeight();
        // Hides the panel above the screen by its own height. This happens only after it is
        // measured, and only if it has not already moved up.
        if (viewHeight > 0 && this.activity.slidingPanel.getY() >= 0.0F) {
            this.activity.slidingPanel.setY((float)(-viewHeight));
        }

        // Removed after the first pass, so later layout passes do not add a second chart.
        this.activity.slidingPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        this.activity.chartWidth = this.activity.getScreenWidthLeft(this.activity.chartFrame);
        new StringBuilder(" getScreenWidthLeft:").append(this.activity.chartWidth).toString();
        this.activity.elevationChart = new ElevationChartView(this.activity, this.activity.chartWidth, this.activity.chartFrame.getHeight());
        this.activity.chartLayoutParams = new RelativeLayout.LayoutParams(this.activity.chartWidth, this.activity.chartFrame.getHeight());
        // Places the chart below the top gauges, aligned to the parent's left edge.
        this.activity.chartLayoutParams.addRule(3, R.id.topLayoutGauges);
        this.activity.chartLayoutParams.addRule(9, -1);
        this.activity.slidingPanel.addView(this.activity.elevationChart, this.activity.chartLayoutParams);
        String msg = new StringBuilder().append("DONE !! h:").append(this.activity.chartLayoutParams.height).append(" w:").append(this.activity.chartLayoutParams.width).toString();
    }
}
