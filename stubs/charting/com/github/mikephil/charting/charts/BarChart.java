// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry reachable here
// serves. Written from the app's own calls (com.torberix.result.ResultActivity, app.track.ChartSelectionListener):
// only the members they use, doing plain work of its own.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * One bar per entry, from 0 to its value, centred on its x and coloured in turn from its set's
 * colours; a highlighted bar is covered in the set's highlight colour.
 */
public class BarChart extends BarLineChartBase<BarData> {

    protected boolean drawValueAboveBar = true;
    protected boolean highlightFullBarEnabled = false;

    public BarChart(Context context) {
        super(context);
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** Kept for the caller: every bar here is a single value, so the whole bar is highlighted. */
    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBarEnabled = enabled;
    }

    @Override
    protected void adjustRanges(float[] r) {
        float half = data.getBarWidth() / 2f;
        r[0] -= half;
        r[1] += half;
        r[2] = Math.min(r[2], 0f);
        r[3] = Math.max(r[3], 0f);
    }

    @Override
    protected void drawSets(Canvas canvas) {
        float half = data.getBarWidth() / 2f;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(i));
                float top = py(Math.max(e.getY(), 0f));
                canvas.drawRect(px(e.getX() - half), top, px(e.getX() + half), py(Math.min(e.getY(), 0f)), paint);
                if (set.isDrawValuesEnabled()) {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    String text = valueText(set, e.getY(), e, s, i);
                    // Here a negative bar's value is also placed above the zero line.
                    // MPAndroidChart instead puts a negative value below the bar's end.
                    float y = drawValueAboveBar ? top - dp(3) : top + textPaint.getTextSize() + dp(2);
                    canvas.drawText(text, px(e.getX()), y, textPaint);
                }
            }
        }
    }

    @Override
    protected void drawHighlight(Canvas canvas, Highlight h) {
        IBarDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
        float half = data.getBarWidth() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getHighLightColor());
        // The alpha is fixed at 120 here, whereas MPAndroidChart takes it from the data set's
        // highlight alpha, which defaults to 120.
        paint.setAlpha(120);
        canvas.drawRect(px(h.getX() - half), py(Math.max(h.getY(), 0f)), px(h.getX() + half),
                py(Math.min(h.getY(), 0f)), paint);
        paint.setAlpha(255);
    }
}
