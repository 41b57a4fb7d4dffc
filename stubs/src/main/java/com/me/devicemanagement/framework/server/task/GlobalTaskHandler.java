// Stand-in for the maker's global task handler (not the real framework): runs the registered listeners every 10 minutes on its own daemon timer (started with the first listener), or when runGlobalTasks() is called.
package com.me.devicemanagement.framework.server.task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GlobalTaskHandler {
    private static final GlobalTaskHandler INSTANCE = new GlobalTaskHandler();
    private static final long PERIOD_MINUTES = 10;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService timer;

    public static GlobalTaskHandler getInstance() { return INSTANCE; }

    public synchronized void addGlobalTaskListener(Runnable listener) {
        listeners.add(listener);
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "GlobalTask");
                thread.setDaemon(true);
                return thread;
            });
            timer.scheduleWithFixedDelay(this::runGlobalTasks, PERIOD_MINUTES, PERIOD_MINUTES, TimeUnit.MINUTES);
        }
    }

    public synchronized void runGlobalTasks() {
        for (Runnable listener : listeners) {
            try {
                listener.run();
            } catch (RuntimeException e) {
                Logger.getLogger("RmmLogger").log(Level.SEVERE, "Global task failed: " + listener, e);
            }
        }
    }
}
