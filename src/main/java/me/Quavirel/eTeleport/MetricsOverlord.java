/*
 * Creates one named counter for each teleport command and registers all of them with a metrics
 * object, which is then started. The command handlers later bump the static counters directly, so
 * init has to run first.
 */
package me.Quavirel.eTeleport;

import org.bukkit.plugin.Plugin;

public class MetricsOverlord {
    // Declare the trackers
    public static Tracker tp;
    public static Tracker tps;
    public static Tracker tpo;
    public static Tracker tpc;
    public static Tracker tpw;
    public static Tracker tpt;
    public static Tracker tpv;
    public static Tracker tpa;
    public static Tracker tpoc;
    public static Tracker tpoa;

    public static Metrics metrics;

    /**
     * Must run before any handler calls increment(), because every tracker field stays null until
     * here. The trackers are built outside the try, so they exist even when constructing or
     * starting Metrics throws; in that case they are simply never registered.
     */
    public static void init(Plugin plugin) {

        // Set up the trackers
        tp = new Tracker("tp");
        tps = new Tracker("tps");
        tpo = new Tracker("tpo");
        tpc = new Tracker("tpc");
        tpw = new Tracker("tpw");
        tpt = new Tracker("tpt");
        tpv = new Tracker("tpv");
        tpa = new Tracker("tpa");
        tpoc = new Tracker("tpoc");
        tpoa = new Tracker("tpoa");

        try {
            metrics = new Metrics(plugin);

            // Instatiate the graphs
            metrics.addCustomData(tp);
            metrics.addCustomData(tps);
            metrics.addCustomData(tpo);
            metrics.addCustomData(tpc);
            metrics.addCustomData(tpw);
            metrics.addCustomData(tpt);
            metrics.addCustomData(tpv);
            metrics.addCustomData(tpa);
            metrics.addCustomData(tpoc);
            metrics.addCustomData(tpoa);

            // Runs only after every tracker has been added.
            metrics.start();
        } catch (Exception e) {
            // Failed to submit the stats :-(
            e.printStackTrace();
        }
    }
}
