/*
 * Runs the app's main menu screen. The user agreement dialog shows on every start until it is
 * accepted, and on an upgrade a last-run version number is stored. A RestrictionChecker created in
 * onCreate supplies spot and track counts and a restriction level, which decide whether each
 * button opens its screen or refuses with a long vibration. onResume starts the checker, and the
 * checker calls back onRestrictionChecked, which swaps the photos and tracks icons between normal
 * and disabled drawables. Most buttons that open a screen first run revealFromView, a coloured
 * circular reveal of mainLayout centred on the button, and then start the next activity.
 */
package com.torberix.gofly

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import app.animation.AnimationWatcher
import app.device.Prefs
import app.device.RestrictionChecker
import app.device.RestrictionListener
import app.device.VibratorHelper

import com.torberix.archive.ArchiveActivity
import com.torberix.gallery.GalleryActivity
import com.torberix.gofly.beta.R
import com.torberix.spots.SpotsActivity
import com.torberix.tutorial.TutorialActivity

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient

import androidx.core.content.ContextCompat


import com.torberix.utils.LocaleWrapper

/**
 * RestrictionListener is what gets onRestrictionChecked called. The three Google API connection
 * callbacks below have empty bodies.
 */
class MenuActivity : Activity()
        , RestrictionListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{

    lateinit var menuFlyIcon: ImageView
    lateinit var menuHelpIcon: ImageView
    lateinit var menuPhotosIcon: ImageView
    lateinit var menuSpotsIcon: ImageView
    lateinit var menuTracksIcon: ImageView

    lateinit var mainLayout:RelativeLayout
    lateinit var menuFrameHelp:FrameLayout
    lateinit var menuFramePhotos:FrameLayout
    lateinit var menuFrameSpots:FrameLayout
    lateinit var menuFrameTracks:FrameLayout
    lateinit var menuFrameFly:FrameLayout

    var flyToggled = false
    // Stays false until the first onResume and gates both vibrate helpers, so a press never
    // vibrates before that.
    var vibrationEnabled = false
    // Assigned in onCreate before any button can be pressed. The click handlers dereference it
    // with !!, so they rely on onCreate having run.
    var menuHelper: RestrictionChecker? = null
    // Loaded in onCreate with an AnimationWatcher attached as its listener.
    var alphaScaleAnimation: Animation? = null
    var logTag = "MenuAct"

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
    }

    override fun onConnectionSuspended(i: Int) {
    }

    override fun onConnected(bundle: Bundle?) {
    }

    // Wrapping the base context here comes before any resource lookup, so strings and layouts
    // resolve in the chosen language. This is why a language change has to relaunch the activity.
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleWrapper.wrap(base))
    }

    // INVISIBLE keeps each frame's layout space, so the pressed button does not move while the
    // reveal centred on it is running.
    fun hideMenuFrames() {
        menuFrameHelp.visibility = View.INVISIBLE
        menuFramePhotos.visibility = View.INVISIBLE
        menuFrameSpots.visibility = View.INVISIBLE
        menuFrameTracks.visibility = View.INVISIBLE
        menuFrameFly.visibility = View.INVISIBLE
    }

    fun createMenuHelper() {
        menuHelper = RestrictionChecker(this)
        menuHelper!!.listener = this
    }

    // Only the help frame is checked because all five frames are hidden and shown together. The
    // background is reset to near-black on every call, even when the frames were already visible.
    fun showMenuFrames() {
        if (menuFrameHelp.visibility == View.INVISIBLE) {
            menuFrameHelp.visibility = View.VISIBLE
            menuFramePhotos.visibility = View.VISIBLE
            menuFrameSpots.visibility = View.VISIBLE
            menuFrameTracks.visibility = View.VISIBLE
            menuFrameFly.visibility = View.VISIBLE
        }
        setMainBackgroundColor(0xff020202.toInt())
    }

    // The long pattern goes with refusals, such as a restricted level or an empty list.
    // vibrateShort goes with presses that open a screen.
    fun vibrateLong() {
        if (vibrationEnabled) {
            val vibrator = VibratorHelper.getInstance(this)
            vibrator.vibrate(longArrayOf(50, 50, 100, 50))
        }
    }

    fun vibrateShort() {
        if (vibrationEnabled) {
            val vibrator = VibratorHelper.getInstance(this)
            vibrator.vibrate(50)
        }
    }

    // Shrinks a circle over mainLayout from five times the radius down to 0, centred on myView.
    // Its end listener then hides the layout and chains revealAllViewsAnimation to grow it back.
    // Below API 21 nothing runs, and exceptions are printed and swallowed.
    fun hideAllViewsCircleAnimation(myView: View) {
        val cx: Int = getRelativeLeft(myView) + myView.getWidth() / 2
        val cy: Int = getRelativeTop(myView) + myView.getHeight() / 2
        var animator: Animator? = null
        // For a 120 px wide view, hypot(60, 60) ≈ 84.9, so the circle starts at about 424 px.
        var finalRadius = Math.hypot(
            (myView.getWidth() / 2).toDouble(),
            (myView.getWidth() / 2).toDouble()
        ).toFloat()
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                animator = ViewAnimationUtils.createCircularReveal(
                    mainLayout,
                    cx,
                    cy,
                    finalRadius * 5,
                    0f
                )
                animator.duration = 1000
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // Hiding the layout at the end keeps it out of sight until
                        // revealAllViewsAnimation sets it visible again.
                        mainLayout.setVisibility(View.INVISIBLE)
                        revealAllViewsAnimation(myView)
                    }
                })
                animator.start()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept for its side effect: it points Prefs.prefs at "VarioPref".
        Prefs.getLanguage(applicationContext)

        setContentView(R.layout.main_menu_new_frames_redone)
        mainLayout = findViewById<View>(R.id.menuMainLayout) as RelativeLayout
        menuHelpIcon = findViewById<View>(R.id.menuButtonHelp) as ImageView
        menuPhotosIcon = findViewById<View>(R.id.menuButtonPhotos) as ImageView
        menuSpotsIcon = findViewById<View>(R.id.menuButtonSpots) as ImageView
        menuTracksIcon = findViewById<View>(R.id.menuButtonTracks) as ImageView
        menuFlyIcon = findViewById<View>(R.id.menuButtonFly) as ImageView

        menuFrameHelp = findViewById<View>(R.id.menuFrameHelp) as FrameLayout
        menuFramePhotos = findViewById<View>(R.id.menuFramePhotos) as FrameLayout
        menuFrameSpots = findViewById<View>(R.id.menuFrameSpots) as FrameLayout
        menuFrameTracks = findViewById<View>(R.id.menuFrameTracks) as FrameLayout
        menuFrameFly = findViewById<View>(R.id.menuFrameFly) as FrameLayout


        alphaScaleAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_scale)
        alphaScaleAnimation!!.setAnimationListener(AnimationWatcher())

        // Must come before the isUpgrade read below, which dereferences menuHelper.
        createMenuHelper()
        if (menuHelper!!.isUpgrade) {
            val checker = menuHelper!!
            if (checker.isUpgrade) {
                // store the current version as the last run one
                Prefs.prefs = checker.context.getSharedPreferences("VarioPref", Context.MODE_PRIVATE)
                // The editor is stored in the shared Prefs.editor field, and apply() writes
                // asynchronously.
                Prefs.editor = Prefs.prefs.edit()
                Prefs.editor.putInt(Prefs.StateKey.lastRunVersion.toString(), 59)
                Prefs.editor.apply()
            }
        }
        // Prefs.prefs is pointed at "VarioPref" whether or not the upgrade branch ran, so the
        // agreement flag below is read from that file.
        Prefs.prefs = getSharedPreferences("VarioPref", Context.MODE_PRIVATE)
        // A missing key counts as false, so the dialog appears on every start until the flag is
        // stored as true. Decline passes 0 and accept passes 1 to DialogClickListener, together
        // with this activity.
        if (!Prefs.prefs.getBoolean(Prefs.StateKey.agreementAccepted.toString(), false)) {
            val dialog = AlertDialog.Builder(this)
                .setTitle(R.string.user_agreement)
                .setMessage(R.string.terms_of_use)
                .setNegativeButton(
                    R.string.decline,
                    DialogClickListener(
                        0, this
                    )
                )
                .setPositiveButton(
                    R.string.accept,
                    DialogClickListener(
                        1, this
                    )
                )
                .create()
            dialog.show()
        }


    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main_menu, menu)

        // Returning true lets the inflated menu be displayed.
        return true

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // Flying is allowed while restrictionLevel is below 3. If SensorService is already running,
    // FLAG_ACTIVITY_SINGLE_TOP lets an existing FullscreenActivity on top of the stack receive the
    // intent instead of a new instance being created. Otherwise a plain intent is used.
    fun onFlyButtonClick(view: View) {
        // Flips on every press, whichever branch follows.
        flyToggled = !flyToggled
        if (menuHelper!!.restrictionLevel < 3) {
            vibrateShort()
            revealFromView(view, R.color.menu_fly_button)
            var isRunning = false
            val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Int.MAX_VALUE asks for the whole list. The match is on the service class name.
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (SensorService::class.java.name == service.service.className) {
                    isRunning = true
                    break
                }
            }
            if (isRunning) {
                val intent =
                    Intent(this@MenuActivity, FullscreenActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
            } else {
                startActivity(
                    Intent(
                        this@MenuActivity,
                        FullscreenActivity::class.java
                    )
                )
            }
        } else {
            vibrateLong()
            menuHelper!!.showExpiredDialog(this)
        }
    }

    // Help opens without a restriction check and without a reveal.
    fun onHelpButtonClick(view: View) {
        vibrateShort()
        startActivity(Intent(this, TutorialActivity::class.java))
    }



    // Each language item relaunches MenuActivity so the new instance passes through
    // attachBaseContext again. This instance, in the former language, is finished.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Closes the menu before the activity is replaced.
        closeOptionsMenu()
        when (item.itemId) {
            R.id.english -> {
                val conf = LocaleWrapper.setLanguage(this, "en")
                startActivity(
                    Intent(
                        this@MenuActivity,
                        MenuActivity::class.java
                    )
                )
                finish()
                return true
            }
            R.id.russian -> {
                val conf = LocaleWrapper.setLanguage(this, "ru")
                startActivity(
                    Intent(
                        this@MenuActivity,
                        MenuActivity::class.java
                    )
                )
                finish()
                return true
            }
            R.id.ukrainian -> {
                val conf = LocaleWrapper.setLanguage(this, "uk")
                startActivity(
                    Intent(
                        this@MenuActivity,
                        MenuActivity::class.java
                    )
                )
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    // Photos require at least one spot, not a photo count. On success vibrateShort runs twice. On
    // refusal one short vibration is followed by the long pattern.
    fun onPhotosButtonClick(view: View) {
        vibrateShort()
        if (menuHelper!!.spotCount > 0) {
            vibrateShort()
            revealFromView(view, R.color.menu_photos_button)
            startActivity(
                Intent(
                    this@MenuActivity,
                    GalleryActivity::class.java
                )
            )
        } else {
            vibrateLong()
            Toast.makeText(this, getString(R.string.create_spot_first), Toast.LENGTH_LONG).show()
            // Alpha goes 1→0 over 1000 ms. repeatCount 3 with REVERSE gives four passes (out, in,
            // out, in), so the spots icon blinks for about 4 s and ends fully opaque.
            val anim: Animation = AlphaAnimation(1.0f, 0.0f)
            anim.duration = 1000 //You can manage the time of the blink with this parameter
            anim.interpolator = LinearInterpolator()
            anim.repeatCount = 3
            anim.repeatMode = Animation.REVERSE
            menuSpotsIcon.startAnimation(anim)
        }
    }

    // vibrationEnabled is read again on each resume, so a preference turned off in the meantime
    // stops the buttons vibrating.
    override fun onResume() {
        super.onResume()

        // The checker counts spots and tracks and reports back through onRestrictionChecked.
        menuHelper?.startRestrictionCheck()
        // The vibrator may be null, so vibration is enabled only when one exists, reports hardware
        // and the preference allows it.
        val vibrator = VibratorHelper.getInstance(this).vibrator
        vibrationEnabled = false
        if (vibrator != null) {
            if (vibrator.hasVibrator()) {
                if (Prefs.isVibrationEnabled(this)){
                    vibrationEnabled = true
                }
            }
        }

        // Restores the frames that revealFromView hid before the user left for another screen.
        showMenuFrames()

    }

    fun onSettingsButtonClicked(view: View) {
        super.onAttachedToWindow()
        // Opens the options menu that holds the language choices.
        openOptionsMenu()
    }

    fun onSpotsButtonClick(view: View) {
        // Uses the same threshold as the fly button: 3 or more blocks the screen and shows the
        // expired dialog.
        if (menuHelper!!.restrictionLevel >= 3) {
            vibrateLong()
            menuHelper!!.showExpiredDialog(this)
        } else {
            vibrateShort()
            revealFromView(view, R.color.menu_spots_button_2)
            startActivity(
                Intent(
                    this@MenuActivity,
                    SpotsActivity::class.java
                )
            )
            // Called right after startActivity so that the fade pair replaces the default
            // transition for this launch.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }

    fun onTracksButtonClick(view: View) {
        // Tracks require at least one recorded track. On refusal it is the fly icon, not the
        // tracks icon, that blinks, with the same four-pass fade as photos.
        if (menuHelper!!.trackCount > 0) {
            vibrateShort()
            revealFromView(view, R.color.menu_tracks_button)
            startActivity(
                Intent(
                    this@MenuActivity,
                    ArchiveActivity::class.java
                )
            )
        } else {
            vibrateLong()
            Toast.makeText(this, getString(R.string.record_track_first), Toast.LENGTH_LONG).show()
            val anim: Animation = AlphaAnimation(1.0f, 0.0f)
            anim.duration = 1000 //You can manage the time of the blink with this parameter
            anim.interpolator = LinearInterpolator()
            anim.repeatCount = 3
            anim.repeatMode = Animation.REVERSE
            menuFlyIcon.startAnimation(anim)
        }
    }

    // The reverse of hideAllViewsCircleAnimation: the circle grows from 0 to five times the
    // radius. mainLayout is made visible before start because the hide animation left it
    // invisible.
    fun revealAllViewsAnimation(myView: View) {
        val cx: Int = getRelativeLeft(myView) + myView.getWidth() / 2
        val cy: Int = getRelativeTop(myView) + myView.getHeight() / 2
        var animator: Animator? = null
        var finalRadius = Math.hypot(
            (myView.getWidth() / 2).toDouble(),
            (myView.getWidth() / 2).toDouble()
        ).toFloat()
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                animator = ViewAnimationUtils.createCircularReveal(
                    mainLayout,
                    cx,
                    cy,
                    0f,
                    finalRadius * 5
                )
                animator.duration = 1000
                mainLayout.setVisibility(View.VISIBLE)
                animator.start()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    // Centred in the view's own coordinates. Its radius is the distance from the centre to a
    // corner, times 3: a 200×100 view gives hypot(100, 50) ≈ 111.8, about 335 px. No duration is
    // set, so the animator's default applies. A null view throws at the !!.
    fun revealAnimation(myView: View?) {
        val cx: Int = myView!!.getWidth() / 2
        val cy: Int = myView.getHeight() / 2
        var animator: Animator? = null
        val finalRadius = Math.hypot(cx.toDouble(), cy.toDouble()).toFloat()
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                animator = ViewAnimationUtils.createCircularReveal(
                    myView,
                    cx,
                    cy,
                    0f,
                    finalRadius * 3
                )
                myView.setVisibility(View.VISIBLE)
                animator.start()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    // Grows from the view's top-left corner over 3000 ms, and makes the view visible before
    // starting.
    fun revealAnimation2(myView: View) {
        val cx: Int = 0
        val cy: Int = 0
        var animator: Animator? = null
        val finalRadius = Math.hypot(0.toDouble(), 0.toDouble()).toFloat()
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                animator = ViewAnimationUtils.createCircularReveal(
                    myView,
                    cx,
                    cy,
                    0f,
                    finalRadius * 20
                )
                animator.duration = 3000
                myView.setVisibility(View.VISIBLE)
                animator.start()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    fun scaleAnimationTest(view: View) {
        // Plays the animate_test resource once on the given view.
        val animation = AnimationUtils.loadAnimation(this, R.anim.animate_test)
        view.startAnimation(animation)
    }

    fun showHelpPopup(view: View) {
    }

    // Grows a circle over mainLayout from 0 to five times the radius. The circle takes its colour
    // from the layout background, which is set to the button's colour before start.
    // onAnimationStart hides the frames, and onAnimationEnd restores the near-black background.
    // Callers start the next activity right after this returns, without waiting for the animation.
    fun revealFromView(myView: View, myViewColor: Int) {
        val cx: Int = getRelativeLeft(myView) + myView.getWidth() / 2
        val cy: Int = getRelativeTop(myView) + myView.getHeight() / 2
        var animator: Animator? = null
        var finalRadius = Math.hypot(
            (myView.getWidth() / 2).toDouble(),
            (myView.getWidth() / 2).toDouble()
        ).toFloat()
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                animator = ViewAnimationUtils.createCircularReveal(
                    mainLayout,
                    cx,
                    cy,
                    0f,
                    finalRadius * 5
                )
                animator.duration = 1000
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        hideMenuFrames()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        setMainBackgroundColor(0xff020202.toInt())
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })

                // The colour is set before start, so the first drawn frame of the circle already
                // shows it.
                setMainBackgroundColor(ContextCompat.getColor(applicationContext, myViewColor))
                animator.start()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

    }

    fun setMainBackgroundColor(color:Int) {
        mainLayout.setBackgroundColor(color)
    }

    // Adds up top offsets while walking up the parent chain until the parent is the root view,
    // which gives a position in root coordinates. Example: a button at top 40 inside a frame at
    // top 300, inside a layout at top 0 under the root, gives 340. The reveal methods use this as
    // a centre inside mainLayout.
    fun getRelativeTop(myView: View): Int {
        return if (myView.parent === myView.rootView) myView.top else myView.top + getRelativeTop(
            myView.parent as View
        )
    }

    // Does the same with left offsets, for the x coordinate of the reveal centre.
    fun getRelativeLeft(myView: View): Int {
        return if (myView.parent === myView.rootView) myView.left else myView.left + getRelativeLeft(
            myView.parent as View
        )
    }

    // Each icon's tag records which drawable it shows, so setImageResource runs only on a change.
    // With 0 spots and a null tag on the first check, photos switches to disabled. Once spotCount
    // rises to 2, the disabled tag sends it back to normal. Tracks follows the same rule with
    // trackCount.
    override fun onRestrictionChecked() {
        if (menuHelper!!.spotCount < 1 && menuPhotosIcon.tag != R.drawable.ic_start_photos_disabled) {
            menuPhotosIcon.setImageResource(R.drawable.ic_start_photos_disabled)
            menuPhotosIcon.tag = R.drawable.ic_start_photos_disabled
        } else if (menuPhotosIcon.tag == R.drawable.ic_start_photos_disabled) {
            if (menuHelper!!.spotCount > 0) {
                menuPhotosIcon.setImageResource(R.drawable.ic_start_photos)
                menuPhotosIcon.tag = R.drawable.ic_start_photos
            }
        }
        if (menuHelper!!.trackCount < 1) {
            if (menuTracksIcon.tag != R.drawable.ic_start_tracks_disabled) {
                menuTracksIcon.setImageResource(
                    R.drawable.ic_start_tracks_disabled
                )
                menuTracksIcon.tag = R.drawable.ic_start_tracks_disabled
            }
        } else if (menuTracksIcon.tag == R.drawable.ic_start_tracks_disabled) {
            if (menuHelper!!.trackCount > 0) {
                menuTracksIcon.setImageResource(R.drawable.ic_start_tracks)
                menuTracksIcon.tag = R.drawable.ic_start_tracks
            }
        }
    }
}
