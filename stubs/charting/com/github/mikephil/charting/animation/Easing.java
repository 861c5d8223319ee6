// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry reachable here
// serves. Written from the app's own calls (com.torberix.result.ResultActivity, app.track.ChartSelectionListener):
// only the members they use, doing plain work of its own.
package com.github.mikephil.charting.animation;

/**
 * Easing curves for chart animations. The stand-in does not animate: an animation call redraws the
 * chart at once, so the curve is only named.
 */
public class Easing {

    public enum EasingOption {
        EaseOutBack
    }
}
