/*
 * Wraps the system vibrator service behind one shared instance that turns an Int, Long or
 * LongArray argument into a one-shot or waveform vibration, using the VibrationEffect API on
 * Android O and later and the older vibrate calls below it.
 */
package app.device

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

class VibratorHelper(ctx: Context) {//singleton
    private val context = ctx
    @JvmField val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    /**
     * Int vibrates once for that many milliseconds; Long and LongArray go through a waveform (a Long
     * as no delay then that many milliseconds on); other types are ignored.
     */
    fun vibrate(pattern: Any) {
        when (pattern) {
            is Int -> {
                val duration = pattern.toLong()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(
                    VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE)
                )

                else vibrator.vibrate(duration)
            }
            is Long -> {
                val duration = pattern
                vibratePattern(longArrayOf(0, duration))
            }
            is LongArray -> {
                vibratePattern(pattern)
            }
        }
    }

    /**
     * The -1 repeat index plays the pattern once; entries alternate off and on durations in
     * milliseconds, starting with off.
     */
    private fun vibratePattern(pattern: LongArray) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(
            VibrationEffect.createWaveform(
                pattern,
                -1
            )
        )
        else vibrator.vibrate(pattern, -1)
    }

    companion object {
        @Volatile
        private var instance: VibratorHelper? = null
        fun getInstance(context: Context): VibratorHelper {
            if (instance == null) {
                // The instance is built from the application context, so it does not hold on to an
                // activity passed in.
                synchronized(this) { instance = VibratorHelper(context.applicationContext) }
            }
            return instance!!
        }
    }

}
