package com.melneza.commonss;

import java.util.Timer;
import java.util.TimerTask;

public class MelneZa_Timer {
    // One timer thread serves every reconnect.
    private static final Timer _timer = new Timer(true);

    // Runs the task once, on the timer's own thread, after delay milliseconds.
    public void MelneZa_scheduleTask(TimerTask task, long delay) {
        // A TimerTask can be scheduled only once; a long task delays the ones after it.
        _timer.schedule(task, delay);
    }
}
