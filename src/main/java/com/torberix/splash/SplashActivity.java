/*
 * Shows a splash screen with a radial gradient and, after one second, replaces itself with the
 * menu activity. At creation it asks Play services to install its security provider
 * asynchronously. On a user-recoverable failure it shows the Play services error dialog with
 * request code 1, and the result of that dialog makes onPostResume start the install once more.
 * Two click handlers give the view a random gradient and share its recorded colors and radius as
 * plain text, through the shareText string that randomColor and the gradient methods build and
 * reset.
 */
package com.torberix.splash;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.torberix.gofly.MenuActivity;
import com.torberix.gofly.beta.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.security.ProviderInstaller;

import java.util.Random;

/**
 * Splash screen that shows a radial gradient for one second and then opens MenuActivity. It passes
 * itself as the ProviderInstallListener to ProviderInstaller.installIfNeededAsync.
 */
public class SplashActivity extends Activity implements ProviderInstaller.ProviderInstallListener {

    public RelativeLayout backgroundLayout;

    /**
     * Set in onActivityResult, then read and cleared in onPostResume.
     */
    public boolean awaitingResult;
    /**
     * Reset to empty before each gradient is built; randomColor appends "color:" entries and
     * onWhaleClicked appends a "radius:" entry.
     */
    public String shareText = "";
    /**
     * Stays -1 until onCreate reads the display width; both gradient methods scale their radius
     * from it.
     */
    public int screenWidth = -1;
    public String tag = "Splash";
    // Holds the delayed switch to the menu, so it can be dropped when this splash is destroyed.
    public final Handler handler = new Handler();


    public final void handleDialogCancel() {

    }

    /**
     * Hex strings for Color.parseColor. "#3F51B5" and "#2196F3" each appear twice, so each is
     * twice as likely to be picked as any other entry.
     */
    public final String[] palette = {
            "#3F51B5", "#3F51B5", "#3949AB", "#303F9F", "#283593", "#1A237E",
            "#2196F3", "#BBDEFB", "#90CAF9", "#64B5F6", "#42A5F5", "#2196F3", "#1E88E5", "#1976D2", "#1565C0", "#0D47A1",
            "#3D5AFE", "#304FFE", "#82B1FF", "#448AFF", "#2979FF", "#2962FF",
            "#03A9F4", "#039BE5", "#0288D1", "#0277BD", "#01579B", "#0091EA",
            "#424242", "#212121","#546E7A", "#455A64", "#37474F", "#263238",
            "#0b469f","#053071","#2F475F"
    };

    /**
     * Picks an entry uniformly by index and records it in shareText as a side effect, so the order
     * of calls fixes the order of colors in the share text.
     */
    public final int randomColor() {
        Random rnd = new Random();
        String color = palette[rnd.nextInt(palette.length)];

        shareText += "color:" + color + " ";

        return Color.parseColor(color);
    }

    /**
     * Draws a fixed three-stop gradient with a radius of 1.5 times screenWidth, for example 1620
     * px on a 1080 px wide screen; it does nothing while backgroundLayout is null.
     */
    public void applyBackgroundGradient() {
        if ( backgroundLayout != null) {

            shareText = "";
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#64b5f4"), Color.parseColor("#0571c6"), Color.parseColor("#034c86")});

            gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            gradientDrawable.setGradientRadius((int)( screenWidth * 1.5));

            backgroundLayout.setBackground(gradientDrawable);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 sets the flag. onPostResume then calls installIfNeededAsync once more and clears it.
        if ( requestCode == 1 )
            awaitingResult = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        backgroundLayout = (RelativeLayout) findViewById(R.id.splash_background);

        ProviderInstaller.installIfNeededAsync(this, this);

        // Leaves the splash after 1000 ms, unless it is destroyed first (back, or a rotation that
        // posts anew). overridePendingTransition follows startActivity and finish so the fade
        // applies to this switch.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MenuActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, 1000);

        // Reads the system display metrics, and must run before applyBackgroundGradient, which
        // would otherwise size the radius from -1.
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        applyBackgroundGradient();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void onGoodColorClicked(View view) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Sends whatever the last gradient recorded; after only the fixed gradient, shareText is
        // empty and nothing follows the prefix.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "I like this combination: " + shareText);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "Select"));
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // The flag is cleared after the check, so each dialog result causes one retry.
        if (awaitingResult) ProviderInstaller.installIfNeededAsync(this, this);
        awaitingResult = false;
    }

    public void onWhaleClicked(View view) {

        if ( backgroundLayout != null) {

            shareText = "";
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{randomColor(), randomColor(), randomColor()});


            gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);

            Random rand = new Random();
            // The radius is drawn from 300 up to 1.3 times the width: for a 1080 px width, n
            // becomes 1404, then 1104, and the final value lies between 300 and 1403. nextInt
            // needs a positive bound, so the width must be at least 232 px, since 232 gives 301
            // and then 1, while 231 gives 300 and then 0.
            int  n = (int)(screenWidth * 1.3);
            n = n - 300;
            n = rand.nextInt(n) + 300;
            shareText += "radius:" + n + " ";
            gradientDrawable.setGradientRadius(n);

            backgroundLayout.setBackground(gradientDrawable);

        }
    }

    @Override
    public void onProviderInstallFailed(int errorCode, Intent intent) {

        // Errors that are not user-recoverable are ignored here, and the posted switch to the menu
        // still runs.
        if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
            DialogInterface.OnCancelListener onCancelListener =
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            handleDialogCancel();
                        }
                    };
            // When Play services may be updating, the code is replaced by SERVICE_UPDATING so that
            // the dialog shows that state instead of the original error.
            if (GooglePlayServicesUtilLight.isPlayServicesPossiblyUpdating(this, errorCode)) {
                errorCode = ConnectionResult.SERVICE_UPDATING;
            }
            // Request code 1 is the one onActivityResult checks to schedule the retry; a cancel
            // goes to handleDialogCancel.
            GoogleApiAvailability.getInstance().showErrorDialogFragment(this, errorCode, 1, onCancelListener);
        }

    }

    @Override
    public void onProviderInstalled() {

    }
}
