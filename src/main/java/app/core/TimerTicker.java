package app.core;

import android.widget.TextView;

/**
 * Updates the mm:ss label and re-posts itself every second until the handler's callbacks are
 * removed. Example: 125000 ms gives "02:05".
 */
class TimerTicker implements Runnable {
    final RecordClickListener listener;

    TimerTicker(RecordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // (now - start) gives the exact millisecond difference.
        var now = System.currentTimeMillis();
        var diff = now - listener.startTime;

        // Integer division by 1000L converts milliseconds to seconds
        var s = diff / 1000L;

        TextView timerView = listener.timerView;
        // %02d formats the long to a 2-digit integer (e.g., 5 becomes 05)
        timerView.setText(String.format("%02d:%02d",s / 60L, s % 60L));

        listener.handler.postDelayed(this, 1000L);
    }
}
