// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry reachable here
// serves. Written from the app's own calls (com.torberix.result.ResultActivity, app.track.ChartSelectionListener):
// only the members they use, doing plain work of its own.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that keeps its data, draws it plainly on a Canvas, highlights one entry, and reports the
 * entry nearest to a tap to its selection listener.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T data;
    /**
     * The description is kept but never drawn in this stub. The library draws its text in the
     * lower right corner when it is enabled, which it is by default.
     */
    protected Description description = new Description();
    protected Legend legend = new Legend();
    protected XAxis xAxis = new XAxis();
    protected float extraLeft, extraTop, extraRight, extraBottom;
    protected float dragDecelerationFrictionCoef = 0.9f;
    protected boolean highlightPerTapEnabled = true;
    protected Highlight highlighted;
    protected OnChartValueSelectedListener selectionListener;
    protected String noDataText = "No chart data available.";
    protected final float density;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY;

    public Chart(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        this.data = data;
        this.highlighted = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /** Extra space (dp) left free around the chart's content. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
        invalidate();
    }

    /** Kept for the caller; the stand-in has no drag gestures to slow down. */
    public void setDragDecelerationFrictionCoef(float coef) {
        // Any value is stored as given, whereas the library clamps it to between 0 and 0.999.
        dragDecelerationFrictionCoef = coef;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    public Highlight getHighlighted() {
        return highlighted;
    }

    /**
     * Highlights the entry of the given data set whose x is nearest to x and tells the listener; a
     * data set index out of range (e.g. -1) clears the highlight.
     */
    public void highlightValue(float x, int dataSetIndex) {
        Highlight h = null;
        if (data != null && dataSetIndex >= 0 && dataSetIndex < data.getDataSetCount()) {
            h = highlightForX(x, dataSetIndex);
        }
        select(h);
    }

    /** Highlights h (null clears the highlight) without telling the listener. */
    public void highlightValue(Highlight h) {
        highlighted = h;
        invalidate();
    }

    /** The stand-in does not animate: the chart is redrawn at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /** The stand-in does not animate: the chart is redrawn at once. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    /** The highlight for the entry of a data set whose x is nearest to x, or null if it has none. */
    protected Highlight highlightForX(float x, int dataSetIndex) {
        IDataSet<? extends Entry> set = data.getDataSetByIndex(dataSetIndex);
        Entry best = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) {
                best = e;
            }
        }
        return best == null ? null : new Highlight(best.getX(), best.getY(), dataSetIndex);
    }

    /** The entry a highlight stands for. */
    protected Entry entryForHighlight(Highlight h) {
        IDataSet<? extends Entry> set = data.getDataSetByIndex(h.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() == h.getX() && e.getY() == h.getY()) {
                return e;
            }
        }
        return null;
    }

    /** The highlight for a tap at (px, py) in view pixels, or null if nothing is near. */
    protected abstract Highlight highlightForTouch(float px, float py);

    /** Draws the data into the content area. */
    protected abstract void drawData(Canvas canvas, RectF content);

    private void select(Highlight h) {
        Entry e = h == null ? null : entryForHighlight(h);
        highlighted = e == null ? null : h;
        if (selectionListener != null) {
            if (highlighted == null) {
                selectionListener.onNothingSelected();
            } else {
                selectionListener.onValueSelected(e, highlighted);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!highlightPerTapEnabled || data == null) {
            return super.onTouchEvent(event);
        }
        // Only taps are handled here. The library's line charts also drag, pinch-zoom,
        // double-tap-zoom and fling with the friction coefficient.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // A tap, not a drag: the finger moved less than 10 dp.
                if (Math.hypot(event.getX() - downX, event.getY() - downY) < 10 * density) {
                    // A tap on the entry that is already highlighted selects it again here. The
                    // library instead clears the highlight and calls onNothingSelected.
                    select(highlightForTouch(event.getX(), event.getY()));
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    protected float dp(float value) {
        return value * density;
    }

    /** Sets textPaint to the set's value text size and colour for entry i; returns the value as the set formats it. */
    protected String valueText(IDataSet<? extends Entry> set, float value, Entry e, int setIndex, int i) {
        textPaint.setTextSize(dp(set.getValueTextSize()));
        textPaint.setColor(set.getValueTextColor(i));
        return set.getValueFormatter() != null
                ? set.getValueFormatter().getFormattedValue(value, e, setIndex)
                : String.valueOf(value);
    }

    /** Legend rows: one per data set (labels.get(i) in colors.get(i)). */
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(i);
            labels.add(set.getLabel());
            colors.add(set.getEntryCount() > 0 ? set.getColor(0) : Color.GRAY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Data with no entries also shows the no-data text here, whereas the library shows it only
        // when the data is null.
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        RectF content = new RectF(dp(extraLeft), dp(extraTop), getWidth() - dp(extraRight),
                getHeight() - dp(extraBottom));
        if (legend.isEnabled()) {
            drawLegend(canvas, content);
        }
        drawData(canvas, content);
    }

    /** Draws the legend at its corner and takes its room out of the content area. */
    protected void drawLegend(Canvas canvas, RectF content) {
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectLegend(labels, colors);
        textPaint.setTextSize(dp(legend.getTextSize()));
        textPaint.setTextAlign(Paint.Align.LEFT);
        float box = dp(8);
        float gap = dp(4);
        float lineHeight = textPaint.getFontSpacing() + dp(legend.getYEntrySpace());
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        boolean right = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT;
        boolean top = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        float widest = 0f;
        float rowWidth = 0f;
        for (String label : labels) {
            float w = box + gap + textPaint.measureText(label == null ? "" : label);
            widest = Math.max(widest, w);
            rowWidth += w + dp(legend.getXEntrySpace());
        }
        float x;
        float y;
        if (vertical) {
            x = right ? content.right - widest : content.left;
            y = top ? content.top + dp(legend.getYOffset()) : content.bottom - lineHeight * labels.size();
        } else {
            x = right ? content.right - rowWidth : content.left;
            y = top ? content.top + dp(legend.getYOffset()) : content.bottom - lineHeight - dp(legend.getYOffset());
        }
        float startX = x;
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i) == null ? "" : labels.get(i);
            float mid = y + lineHeight / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors.get(i));
            canvas.drawRect(x, mid - box / 2f, x + box, mid + box / 2f, paint);
            textPaint.setColor(legend.getTextColor());
            canvas.drawText(label, x + box + gap, mid - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
            if (vertical) {
                y += lineHeight;
            } else {
                x += box + gap + textPaint.measureText(label) + dp(legend.getXEntrySpace());
            }
        }
        if (vertical) {
            if (right) {
                content.right = Math.min(content.right, startX - gap);
            } else {
                content.left = Math.max(content.left, startX + widest + gap);
            }
        } else if (top) {
            content.top += lineHeight + dp(legend.getYOffset());
        } else {
            content.bottom -= lineHeight + dp(legend.getYOffset());
        }
    }
}
