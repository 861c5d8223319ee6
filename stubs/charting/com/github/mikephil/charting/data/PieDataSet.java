// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry reachable here
// serves. Written from the app's own calls (com.torberix.result.ResultActivity, app.track.ChartSelectionListener):
// only the members they use, doing plain work of its own.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

/**
 * Pie slices, one per entry, coloured in turn from the set's colours, with a gap between them.
 */
public class PieDataSet extends DataSet<PieEntry> implements IPieDataSet {

    protected float sliceSpace = 0f;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /**
     * Kept as given; MPAndroidChart clamps the gap to 0 to 20 dp and stores it in pixels.
     */
    public void setSliceSpace(float space) {
        this.sliceSpace = space;
    }

    @Override
    public float getSliceSpace() {
        return sliceSpace;
    }
}
