// Stand-in for the plugin-metrics library (no registry serves it, its stats server can't be reached):
// keeps the trackers and, once started, reports their counts to the log instead of sending them.
package me.Quavirel.eTeleport;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class Metrics {
    private static final long INTERVAL = 10 * 60 * 1000;
    private final List<Tracker> trackers = new ArrayList<Tracker>();

    public Metrics(Plugin plugin) {
    }

    public void addCustomData(Tracker tracker) {
        trackers.add(tracker);
    }

    public void start() {
        new Timer(true).scheduleAtFixedRate(new TimerTask() {
            public void run() {
                for (Tracker tracker : trackers) {
                    Logger.getLogger("Minecraft").info("[Metrics] " + tracker.getColumnName() + ": " + tracker.getValue());
                }
            }
        }, INTERVAL, INTERVAL);
    }
}
