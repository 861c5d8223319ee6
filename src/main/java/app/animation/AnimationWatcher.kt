/*
 * Implements the animation listener with empty callbacks, so start, end and repeat events are
 * ignored.
 */
package app.animation

import android.view.animation.Animation

class AnimationWatcher : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
