// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry reachable here
// serves. Written from the app's own calls (com.torberix.result.ResultActivity, app.track.ChartSelectionListener):
// only the members they use, doing plain work of its own.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * What every chart component has: an on/off switch, a text colour and size (dp), and a vertical
 * offset (dp).
 */
public abstract class ComponentBase {

    protected boolean enabled = true;
    protected int textColor = Color.BLACK;
    protected float textSize = 10f;
    protected float yOffset = 5f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Stored as given in dp; MPAndroidChart converts the offset to pixels before storing it.
     */
    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public float getYOffset() {
        return yOffset;
    }
}
