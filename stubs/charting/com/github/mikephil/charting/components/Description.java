// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry reachable here
// serves. Written from the app's own calls (com.torberix.result.ResultActivity, app.track.ChartSelectionListener):
// only the members they use, doing plain work of its own.
package com.github.mikephil.charting.components;

/**
 * The chart's description text. The app only switches it off, so it carries no text here.
 */
public class Description extends ComponentBase {
}
