/*
 * A plain holder with no behaviour: its public fields are set after each section's views exist and
 * are then read to write text. Fields of a section that has not been inflated stay null, so anyone
 * reading a field must check it, and assigning a new view simply replaces the old reference.
 */
package app.track;

import android.widget.TextView;

/**
 * The result screen's statistics TextViews: the details header, then the Altitude, Distance, Lifts
 * and Speed sections. A section's views stay null until its stub is inflated, and each show...
 * method of ResultActivity fills its section only once its views are set.
 */
public class TrackViews {

    // header
    public TextView startTimeView;
    public TextView durationView;
    public TextView distanceView;
    public TextView descriptionView;
    public TextView glideRatioView;

    // altitude
    public TextView altStartView;
    public TextView altEndView;
    public TextView minAltitudeView;
    public TextView maxAltitudeView;
    public TextView altitudeRangeView;
    public TextView altitudeGainView;

    // distance
    public TextView distStartEndView;
    public TextView distGroundView;
    public TextView distVerticalView;
    public TextView dist3DView;

    // lifts: count, max height, max duration, total duration, total height
    public TextView pointCountView;
    public TextView totalDistanceView;
    public TextView minTimeView;
    public TextView maxTimeView;
    public TextView altitudeSumView;

    // speed
    public TextView maxGroundSpeedView;
    public TextView maxUpSpeedView;
    public TextView maxDownSpeedView;
    public TextView max3DSpeedView;
    public TextView avgGroundSpeedView;
    public TextView avgDescentSpeedView;
    public TextView avg3DSpeedView;
}
