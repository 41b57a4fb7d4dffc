// Stand-in for the maker's global task handler (not the real framework): keeps the registered listeners and runs them when the launcher's schedule (or a test) calls runGlobalTasks().
package com.me.devicemanagement.framework.server.task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GlobalTaskHandler {
    private static final GlobalTaskHandler INSTANCE = new GlobalTaskHandler();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public static GlobalTaskHandler getInstance() { return INSTANCE; }

    public void addGlobalTaskListener(Runnable listener) { listeners.add(listener); }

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
