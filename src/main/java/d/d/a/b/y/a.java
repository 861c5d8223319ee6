package d.d.a.b.y;

import android.content.Context;

import c.w.z;

import d.d.a.b.b_2;

/**
 * Reads the elevation overlay attributes, the surface color and the display density of a context.
 */
public class a {

  public final boolean a;
  public final int b;
  public final int c_4;
  public final float d_4;

  public a(Context context) {
    this.a = z.a(context, b_2.elevationOverlayEnabled, false);
    this.b = z.a(context, b_2.elevationOverlayColor, 0);
    this.c_4 = z.a(context, b_2.colorSurface, 0);
    // Density is pixels per density-independent pixel, e.g. 2.0 on an xhdpi screen.
    this.d_4 = context.getResources().getDisplayMetrics().density;
  }
}
