/*
 * Shows time elapsed since a start timestamp in a TextView, reposting itself on the Handler every
 * second.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import android.os.Handler
import android.widget.TextView

class RecordTimerRunnable internal constructor(startTimeInMillis: Long, private val timeTextView: TextView, private val handler: Handler) : Runnable {

    private val startTime: Long

    init {
        startTime = startTimeInMillis
    }

    override fun run() {

        val timeInMilliseconds = System.currentTimeMillis() - startTime
        val timeInSeconds = timeInMilliseconds / 1000
        // Elapsed whole seconds are split by 60; for example, 125000 ms gives 125 s, shown as
        // 02:05.
        val hours = timeInSeconds / 60
        val minutes = timeInSeconds % 60

        timeTextView.text = String.format("%02d:%02d", hours, minutes)

        // Repeats until removeCallbacks is called with this runnable.
        handler.postDelayed(this, 1000)
    }
}
