// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry reachable here
// serves. Written from the app's own calls (com.torberix.result.ResultActivity, app.track.ChartSelectionListener):
// only the members they use, doing plain work of its own.
package com.github.mikephil.charting.components;

/**
 * The legend: one coloured box and label per data set (per slice for a pie), laid out in a row or
 * a column at one corner of the chart.
 */
public class Legend extends ComponentBase {

    public enum LegendOrientation {
        HORIZONTAL, VERTICAL
    }

    /**
     * These alignments lack the CENTER value of MPAndroidChart's alignment enums.
     */
    public enum LegendVerticalAlignment {
        TOP, BOTTOM
    }

    public enum LegendHorizontalAlignment {
        LEFT, RIGHT
    }

    protected LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    protected LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    protected LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    protected float xEntrySpace = 6f;
    protected float yEntrySpace = 0f;

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public LegendOrientation getOrientation() {
        return orientation;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        this.verticalAlignment = alignment;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        this.horizontalAlignment = alignment;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    /**
     * Stored in dp as given, as is the y space; MPAndroidChart converts both entry spaces to
     * pixels.
     */
    public void setXEntrySpace(float space) {
        this.xEntrySpace = space;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public void setYEntrySpace(float space) {
        this.yEntrySpace = space;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }
}
