package app.track;

import com.torberix.result.ResultActivity;

/**
 * Listener to connect user selection in the chart view
 * with the time slider.
 *
 */

public class ChartSelectionListener implements d.c.a.a.i.d_2 {


    public final ResultActivity.ChartHolder holder;

    public ChartSelectionListener(ResultActivity.ChartHolder holder) {
        this.holder = holder;
    }

    @Override
    public void a(d.c.a.a.e.j e, d.c.a.a.g.c_2 h) {

        new StringBuilder("onValueSelected, Entry getXIndex:").append(e.e()).append(" Val:").append(e.d()).toString();

        // The value from e.e() is truncated to int and used as both the selected index and the
        // slider progress, so chart x values must line up with slider steps.
        holder.activity.selectedIndex=(int) e.e();
        holder.activity.timeSlider.setProgress(holder.activity.selectedIndex);
        holder.activity.updateSelection();

    }

    /**
     * Does nothing, so selectedIndex and the slider keep their last values.
     */
    @Override
    public void a() {

    }


}
