/*
 * Runs once, after the first layout pass. It hides the top gauge panel above the screen and
 * attaches an elevation chart sized from the gauge view.
 */
package app.animation;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.torberix.gofly.FullscreenActivity;
import com.torberix.gofly.beta.R;

public class GaugeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final FullscreenActivity activity;

    public GaugeLayoutListener(FullscreenActivity activity) {
        this.activity = activity;
    }

    public void onGlobalLayout() {
        int viewHeight = this.activity.topLayout.getHeight();
        // A laid-out panel still on screen moves up by its own height, so a panel 300 px tall goes
        // to y = -300; zero height or negative y is left as is.
        if (viewHeight > 0 && this.activity.topLayout.getY() >= 0.0F) {
            this.activity.topLayout.setY(-viewHeight);
        }

        // Removed at once so later layout passes do not add another chart.
        this.activity.topLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        this.activity.chartWidth = this.activity.getScreenWidthLeft(this.activity.gaugeView);
        this.activity.verticalGraph = new ElevationChartView(this.activity, this.activity.chartWidth, this.activity.gaugeView.getHeight());
        this.activity.graphLayoutParams = new RelativeLayout.LayoutParams(this.activity.chartWidth, this.activity.gaugeView.getHeight());
        this.activity.graphLayoutParams.addRule(RelativeLayout.BELOW, R.id.topLayoutGauges);
        this.activity.graphLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        this.activity.topLayout.addView(this.activity.verticalGraph, this.activity.graphLayoutParams);
    }
}
