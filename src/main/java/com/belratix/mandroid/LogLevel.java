package com.belratix.mandroid;

/**
 * Levels of the log entries the library records; a higher value is more detailed. The
 * configuration's log level lets through every entry whose level value is not above it.
 */
public enum LogLevel {
    ERROR(1), WARN(2), INFO(3), DEBUG(4);

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
