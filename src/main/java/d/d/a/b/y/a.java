package d.d.a.b.y;

import android.content.Context;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

/**
 * Reads the elevation overlay attributes, the surface color and the display density of a context.
 */
public class a {

  public final boolean a;
  public final int b;
  public final int c_4;
  public final float d_4;

  public a(Context context) {
    this.a = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
    this.b = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
    this.c_4 = MaterialColors.getColor(context, R.attr.colorSurface, 0);
    // Density is pixels per density-independent pixel, e.g. 2.0 on an xhdpi screen.
    this.d_4 = context.getResources().getDisplayMetrics().density;
  }
}
