/*
 * A shared Runnable whose run does nothing, posted after a delay.
 */
package com.torberix

object NoOpRunnable : Runnable {
    override fun run() {
    }
}
