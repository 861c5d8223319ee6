// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry reachable here
// serves. Written from the app's own calls (com.torberix.result.ResultActivity, app.track.ChartSelectionListener):
// only the members they use, doing plain work of its own.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * One slice per entry, its angle the entry's share of the sum, starting at the rotation angle and
 * going clockwise; an optional hole with centre text; each slice's label and value (as a percentage
 * of the sum when percent values are on). A tap selects the slice under it; the highlighted slice
 * is drawn a little larger.
 */
public class PieChart extends Chart<PieData> {

    protected boolean usePercentValues = false;
    protected float rotationAngle = 270f;
    protected boolean rotationEnabled = true;
    protected boolean drawCenterText = true;
    protected boolean drawHoleEnabled = true;
    protected int holeColor = Color.WHITE;
    protected int transparentCircleColor = Color.WHITE;
    protected int transparentCircleAlpha = 100;
    protected float holeRadius = 50f;
    protected float transparentCircleRadius = 55f;
    protected CharSequence centerText = "";
    protected int centerTextColor = Color.BLACK;
    protected float centerTextSize = 12f;
    protected int entryLabelColor = Color.WHITE;
    /** Centre and radius of the last drawing, used to map taps to slices. */
    private float centerX, centerY, radius;

    public PieChart(Context context) {
        super(context);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        invalidate();
    }

    /** Kept for the caller; the stand-in has no rotate gesture. */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHoleEnabled = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** Radius of the see-through ring around the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    /** Centre text size in dp. */
    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    /** One legend row per slice. */
    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        IPieDataSet set = data.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            labels.add(set.getEntryForIndex(i).getLabel());
            colors.add(set.getColor(i));
        }
    }

    /** A pie's highlight x is the slice index. */
    @Override
    protected Highlight highlightForX(float x, int dataSetIndex) {
        int index = Math.round(x);
        IPieDataSet set = data.getDataSet();
        if (index < 0 || index >= set.getEntryCount()) {
            return null;
        }
        return new Highlight(index, set.getEntryForIndex(index).getY(), dataSetIndex);
    }

    @Override
    protected Entry entryForHighlight(Highlight h) {
        int index = (int) h.getX();
        IPieDataSet set = data.getDataSet();
        return index >= 0 && index < set.getEntryCount() ? set.getEntryForIndex(index) : null;
    }

    @Override
    protected Highlight highlightForTouch(float tx, float ty) {
        float dx = tx - centerX;
        float dy = ty - centerY;
        double distance = Math.hypot(dx, dy);
        if (radius <= 0 || distance > radius || (drawHoleEnabled && distance < radius * holeRadius / 100f)) {
            return null;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        angle = ((angle - rotationAngle) % 360f + 360f) % 360f;
        float sum = data.getYValueSum();
        float start = 0f;
        IPieDataSet set = data.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = set.getEntryForIndex(i).getY() / sum * 360f;
            if (angle >= start && angle < start + sweep) {
                return new Highlight(i, set.getEntryForIndex(i).getY(), 0);
            }
            start += sweep;
        }
        return null;
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        IPieDataSet set = data.getDataSet();
        float sum = data.getYValueSum();
        centerX = content.centerX();
        centerY = content.centerY();
        radius = Math.min(content.width(), content.height()) / 2f - dp(6);
        if (radius <= 0 || sum <= 0) {
            return;
        }
        float inner = drawHoleEnabled ? radius * holeRadius / 100f : 0f;
        float gapAngle = (float) Math.toDegrees(dp(set.getSliceSpace()) / radius);
        float start = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = set.getEntryForIndex(i).getY() / sum * 360f;
            // The highlighted slice grows by a fixed 5 dp. The library shifts it by the set's
            // selection shift instead.
            float r = radius + (highlighted != null && (int) highlighted.getX() == i ? dp(5) : 0f);
            float drawSweep = set.getEntryCount() > 1 ? Math.max(sweep - gapAngle, 0f) : sweep;
            float drawStart = start + (sweep - drawSweep) / 2f;
            Path path = new Path();
            RectF outerOval = new RectF(centerX - r, centerY - r, centerX + r, centerY + r);
            if (drawSweep >= 360f) {
                path.addCircle(centerX, centerY, r, Path.Direction.CW);
                if (inner > 0) {
                    path.addCircle(centerX, centerY, inner, Path.Direction.CCW);
                }
            } else {
                path.arcTo(outerOval, drawStart, drawSweep, true);
                if (inner > 0) {
                    RectF innerOval = new RectF(centerX - inner, centerY - inner, centerX + inner, centerY + inner);
                    path.arcTo(innerOval, drawStart + drawSweep, -drawSweep);
                } else {
                    path.lineTo(centerX, centerY);
                }
                path.close();
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(i));
            canvas.drawPath(path, paint);
            start += sweep;
        }
        if (drawHoleEnabled) {
            paint.setStyle(Paint.Style.FILL);
            float ring = radius * transparentCircleRadius / 100f;
            if (ring > inner) {
                paint.setColor(transparentCircleColor);
                paint.setAlpha(transparentCircleAlpha);
                Path ringPath = new Path();
                ringPath.addCircle(centerX, centerY, ring, Path.Direction.CW);
                ringPath.addCircle(centerX, centerY, inner, Path.Direction.CCW);
                canvas.drawPath(ringPath, paint);
            }
            paint.setColor(holeColor);
            canvas.drawCircle(centerX, centerY, inner, paint);
        }
        // slice labels and values, half way across each slice
        start = rotationAngle;
        float labelRadius = (radius + inner) / 2f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = e.getY() / sum * 360f;
            double mid = Math.toRadians(start + sweep / 2f);
            float lx = centerX + (float) (labelRadius * Math.cos(mid));
            float ly = centerY + (float) (labelRadius * Math.sin(mid));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(dp(13));
            textPaint.setColor(entryLabelColor);
            // Here the label sits above and the value below it. The library draws the value first
            // and the label one line beneath.
            if (e.getLabel() != null) {
                canvas.drawText(e.getLabel(), lx, ly, textPaint);
            }
            if (set.isDrawValuesEnabled()) {
                float value = usePercentValues ? e.getY() / sum * 100f : e.getY();
                String text = valueText(set, value, e, 0, i);
                canvas.drawText(text, lx, ly + textPaint.getFontSpacing(), textPaint);
            }
            start += sweep;
        }
        if (drawCenterText && centerText.length() > 0) {
            drawCenterText(canvas, inner > 0 ? inner * 2f * 0.8f : radius);
        }
    }

    /** The centre text, wrapped at spaces to the given width and centred on the pie. */
    private void drawCenterText(Canvas canvas, float width) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(centerTextSize));
        textPaint.setColor(centerTextColor);
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String word : centerText.toString().split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && textPaint.measureText(next) > width) {
                lines.add(line);
                line = word;
            } else {
                line = next;
            }
        }
        lines.add(line);
        float spacing = textPaint.getFontSpacing();
        float y = centerY - spacing * (lines.size() - 1) / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
        for (String l : lines) {
            canvas.drawText(l, centerX, y, textPaint);
            y += spacing;
        }
    }
}
