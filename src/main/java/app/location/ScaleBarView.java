/*
 * Draws a centred distance scale on top of a GoogleMap. On each draw it reads the camera's target
 * latitude and zoom, converts them to metres per pixel, chooses a round length that fits the view
 * and paints the bar, its end ticks and a label. Nothing is cached between draws, so refresh or
 * any invalidate simply recomputes everything from the current camera and units setting.
 */
package app.location;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import app.device.Prefs;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Distance scale for the map's current zoom and latitude: a bar of a round length (1, 2 or 5 times
 * a power of ten, in m/km or ft/mi by the units setting) no longer than the view's width.
 */
public class ScaleBarView extends View {
    public GoogleMap map;
    public Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float density;

    public ScaleBarView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        // Stroke width, text size and tick sizes are given in dp and scaled by density so they
        // look the same on every screen.
        this.density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(14 * density);
    }

    /** Redraws the scale for the map's current camera. */
    public void refresh() {
        invalidate();
    }

    /** Shows a hidden scale (redrawn for the current camera) or hides a shown one. */
    public void toggleVisibility() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
            refresh();
        }
    }

    /**
     * Ground metres per screen pixel at the camera target (Web Mercator, 256 dp tiles).
     */
    public static double metersPerPixel(double latitude, float zoom, float density) {
        // At latitude 0, zoom 10 and density 2: 156543.03392 / 1024 / 2 gives about 76.4 m per
        // physical pixel.
        return 156543.03392 * Math.cos(Math.toRadians(latitude)) / Math.pow(2, zoom) / density;
    }

    /** The largest 1/2/5 x 10^n not above max. */
    public static double roundDown(double max) {
        // For max 3700, pow is 1000 and 3700 >= 2000, so the result is 2000. For 0.7, pow is 0.1
        // and 0.7 >= 0.5, so it is 0.5.
        double pow = Math.pow(10, Math.floor(Math.log10(max)));
        if (max >= 5 * pow) return 5 * pow;
        if (max >= 2 * pow) return 2 * pow;
        return pow;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null || getWidth() == 0) {
            return;
        }
        CameraPosition camera = map.getCameraPosition();
        if (camera == null || camera.target == null) {
            return;
        }
        double mpp = metersPerPixel(camera.target.latitude, camera.zoom, density);
        // Leaves a 10 dp margin on each side of the bar.
        float maxWidth = getWidth() - 20 * density;
        boolean metric = Prefs.isMetricUnitsSelected(getContext());
        double unitMeters;
        String unit;
        double maxMeters = maxWidth * mpp;
        if (metric) {
            // The unit switches to km or miles only once a whole unit fits in the width, so a
            // short span shows metres or feet.
            unitMeters = maxMeters >= 1000 ? 1000 : 1;
            unit = maxMeters >= 1000 ? "km" : "m";
        } else {
            unitMeters = maxMeters >= 1609.344 ? 1609.344 : 1 / 3.28;
            unit = maxMeters >= 1609.344 ? "mi" : "ft";
        }
        double length = roundDown(maxMeters / unitMeters);
        // A width of 1080 px at density 2.625 gives maxWidth 1027.5. At 3 m per pixel that is 3082
        // m, so the unit is km, the length is roundDown(3.08) = 2, and the bar is 2000 / 3 = 667
        // px wide, centred.
        float barWidth = (float) (length * unitMeters / mpp);
        float left = (getWidth() - barWidth) / 2;
        float y = getHeight() / 2f;
        canvas.drawLine(left, y, left + barWidth, y, linePaint);
        canvas.drawLine(left, y - 5 * density, left, y + 5 * density, linePaint);
        canvas.drawLine(left + barWidth, y - 5 * density, left + barWidth, y + 5 * density, linePaint);
        // Lengths below one unit, such as 0.5 mi, keep their decimals; larger ones print as whole
        // numbers.
        String label = (length < 1 ? String.valueOf(length) : String.valueOf((long) length)) + " " + unit;
        canvas.drawText(label, left, y - 8 * density, textPaint);
    }
}
