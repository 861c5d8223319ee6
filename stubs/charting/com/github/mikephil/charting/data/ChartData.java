// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry reachable here
// serves. Written from the app's own calls (com.torberix.result.ResultActivity, app.track.ChartSelectionListener):
// only the members they use, doing plain work of its own.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets one chart shows, with their common x and y ranges.
 */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    protected List<T> dataSets;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        for (T set : dataSets) {
            set.setValueFormatter(formatter);
        }
    }

    public void setValueTextSize(float size) {
        for (T set : dataSets) {
            set.setValueTextSize(size);
        }
    }

    public void setValueTextColor(int color) {
        for (T set : dataSets) {
            set.setValueTextColor(color);
        }
    }

    public void setHighlightEnabled(boolean enabled) {
        for (T set : dataSets) {
            set.setHighlightEnabled(enabled);
        }
    }

    /** Smallest and largest x and y over all entries: {xMin, xMax, yMin, yMax}; null when empty. */
    public float[] getRanges() {
        // Worked out from the entries on every call; MPAndroidChart caches these bounds in
        // calcMinMax and exposes them through getXMin, getXMax, getYMin and getYMax.
        float[] r = null;
        for (T set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (r == null) {
                    r = new float[]{e.getX(), e.getX(), e.getY(), e.getY()};
                } else {
                    r[0] = Math.min(r[0], e.getX());
                    r[1] = Math.max(r[1], e.getX());
                    r[2] = Math.min(r[2], e.getY());
                    r[3] = Math.max(r[3], e.getY());
                }
            }
        }
        return r;
    }
}
