package app.vario.res;

import com.torberix.gofly.beta.R;

/**
 * Attribute arrays read by the app's custom views.
 */
public final class Styleables {

    /**
     * Units: 0 unitBottomText, 1 unitTextColor, 2 unitTextSize, 3 unitTopText (res/values/attrs.xml).
     */
    public static final int[] units = R.styleable.Units;
}
