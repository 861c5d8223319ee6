// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry reachable here
// serves. Written from the app's own calls (com.torberix.result.ResultActivity, app.track.ChartSelectionListener):
// only the members they use, doing plain work of its own.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * A chart over x and y axes: it lays out the axis labels (through the axes' formatters), maps
 * values to pixels, and finds the entry nearest to a tap.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    protected YAxis axisLeft = new YAxis();
    protected YAxis axisRight = new YAxis();
    /** Value ranges and the content area of the last drawing, used to map taps back to values. */
    protected float xMin, xMax, yMin, yMax;
    protected RectF plot = new RectF();
    /**
     * Five labels per axis are fixed here, whereas the library's axes default to six.
     */
    private static final int LABEL_COUNT = 5;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Widens the data ranges {xMin, xMax, yMin, yMax} as the kind of chart needs. */
    protected void adjustRanges(float[] r) {
    }

    protected abstract void drawSets(Canvas canvas);

    protected abstract void drawHighlight(Canvas canvas, Highlight h);

    protected float px(float x) {
        return plot.left + (x - xMin) / (xMax - xMin) * plot.width();
    }

    protected float py(float y) {
        return plot.bottom - (y - yMin) / (yMax - yMin) * plot.height();
    }

    /** Label values from min to max, at least granularity apart. */
    private float[] ticks(AxisBase axis, float min, float max) {
        // Steps split the range into equal parts and only round up to whole granules, so labels
        // can fall on uneven values. For example, 0 to 10 with no granularity gives a step of 2.5
        // and labels 0, 2.5, 5, 7.5 and 10. The library rounds its label interval to a
        // significant-digit step instead.
        float step = (max - min) / (LABEL_COUNT - 1);
        if (axis.getGranularity() > 0 && step < axis.getGranularity()) {
            step = axis.getGranularity();
        } else if (axis.getGranularity() > 0) {
            step = (float) Math.ceil(step / axis.getGranularity()) * axis.getGranularity();
        }
        if (step <= 0) {
            return new float[]{min};
        }
        float first = axis.getGranularity() > 0 ? (float) Math.ceil(min / step) * step : min;
        int n = (int) Math.floor((max - first) / step + 1e-4) + 1;
        float[] values = new float[Math.max(n, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = first + i * step;
        }
        return values;
    }

    private float labelWidth(AxisBase axis, float[] values) {
        float w = 0f;
        for (float v : values) {
            w = Math.max(w, textPaint.measureText(axis.getFormattedLabel(v)));
        }
        return w;
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        float[] r = data.getRanges();
        adjustRanges(r);
        if (r[1] == r[0]) {
            r[0] -= 1f;
            r[1] += 1f;
        }
        if (r[3] == r[2]) {
            r[2] -= 1f;
            r[3] += 1f;
        }
        // The y range is the exact data range (a flat range is widened by 1 each way). The
        // library's y axes also add 10% space above and below by default.
        xMin = r[0];
        xMax = r[1];
        yMin = r[2];
        yMax = r[3];

        // Every axis's labels use the x axis text size here, whereas in the library each axis uses
        // its own.
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        float labelHeight = textPaint.getFontSpacing();
        float[] yTicks = ticks(axisLeft, yMin, yMax);
        float[] yTicksRight = ticks(axisRight, yMin, yMax);
        float[] xTicks = ticks(xAxis, xMin, xMax);
        plot.set(content);
        if (axisLeft.isEnabled()) {
            plot.left += labelWidth(axisLeft, yTicks) + dp(6);
        }
        if (axisRight.isEnabled()) {
            plot.right -= labelWidth(axisRight, yTicksRight) + dp(6);
        }
        XAxis.XAxisPosition position = xAxis.getPosition();
        if (xAxis.isEnabled() && position != XAxis.XAxisPosition.TOP) {
            plot.bottom -= labelHeight + dp(4);
        }
        if (xAxis.isEnabled() && position != XAxis.XAxisPosition.BOTTOM) {
            plot.top += labelHeight + dp(4);
        }
        plot.top += labelHeight / 2f;
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.5f));
        paint.setPathEffect(null);
        if (axisLeft.isEnabled()) {
            textPaint.setColor(axisLeft.getTextColor());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            for (float v : yTicks) {
                if (axisLeft.isDrawGridLinesEnabled()) {
                    paint.setColor(Color.GRAY);
                    canvas.drawLine(plot.left, py(v), plot.right, py(v), paint);
                }
                canvas.drawText(axisLeft.getFormattedLabel(v), plot.left - dp(3), py(v) + labelHeight / 3f, textPaint);
            }
        }
        if (axisRight.isEnabled()) {
            textPaint.setColor(axisRight.getTextColor());
            textPaint.setTextAlign(Paint.Align.LEFT);
            // The right axis draws no grid lines here, even when they are enabled, unlike the
            // library.
            for (float v : yTicksRight) {
                canvas.drawText(axisRight.getFormattedLabel(v), plot.right + dp(3), py(v) + labelHeight / 3f, textPaint);
            }
        }
        if (xAxis.isEnabled()) {
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (float v : xTicks) {
                if (xAxis.isDrawGridLinesEnabled()) {
                    paint.setColor(Color.GRAY);
                    canvas.drawLine(px(v), plot.top, px(v), plot.bottom, paint);
                }
                String label = xAxis.getFormattedLabel(v);
                if (position != XAxis.XAxisPosition.TOP) {
                    canvas.drawText(label, px(v), plot.bottom + dp(2) + labelHeight, textPaint);
                }
                if (position != XAxis.XAxisPosition.BOTTOM) {
                    canvas.drawText(label, px(v), plot.top - dp(4), textPaint);
                }
            }
        }
        // The stub always outlines the plot area. The library draws borders only when drawBorders
        // is on, which is off by default, and otherwise draws each axis line.
        paint.setColor(Color.GRAY);
        canvas.drawRect(plot, paint);

        drawSets(canvas);
        if (highlighted != null && highlighted.getDataSetIndex() < data.getDataSetCount()) {
            drawHighlight(canvas, highlighted);
        }
    }

    /** The entry of a highlight-enabled set nearest to the tap, measured in pixels. */
    @Override
    protected Highlight highlightForTouch(float tx, float ty) {
        if (plot.width() <= 0 || !plot.contains(tx, ty)) {
            return null;
        }
        float x = xMin + (tx - plot.left) / plot.width() * (xMax - xMin);
        Highlight best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            if (!data.getDataSetByIndex(i).isHighlightEnabled()) {
                continue;
            }
            Highlight h = highlightForX(x, i);
            if (h != null) {
                double distance = Math.hypot(px(h.getX()) - tx, py(h.getY()) - ty);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = h;
                }
            }
        }
        return best;
    }
}
