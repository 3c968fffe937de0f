package me.Quavirel.eTeleport;

/**
 * Counts the uses of one command; Metrics reports the count under the column name.
 */
public class Tracker {
    private final String columnName;
    private int value = 0;

    public Tracker(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getValue() {
        return value;
    }

    public void increment() {
        value++;
    }
}
