// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry reachable here
// serves. Written from the app's own calls (com.torberix.result.ResultActivity, app.track.ChartSelectionListener):
// only the members they use, doing plain work of its own.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

/**
 * Turns an entry's value into the text drawn beside it.
 */
public interface IValueFormatter {

    /**
     * MPAndroidChart's version takes a fourth ViewPortHandler argument.
     */
    String getFormattedValue(float value, Entry entry, int dataSetIndex);
}
