/*
 * Mutable options shared by the printer and returned by init() for chained setters. They hold the
 * level, where NONE drops every line, and the adapter, which is created as an AndroidLogAdapter on
 * first read when unset. They also hold a method count that is kept at zero or above. reset()
 * restores all three defaults.
 */
package com.calbenia.util.log;

/**
 * What the printer logs: the level (NONE silences it) and the adapter that writes the lines.
 */
public final class Settings {
    private int methodCount = 0;
    private LogLevel logLevel = LogLevel.FULL;
    private LogAdapter logAdapter;

    public Settings methodCount(int methodCount) {
        this.methodCount = Math.max(0, methodCount);
        return this;
    }

    public int getMethodCount() {
        return methodCount;
    }

    public Settings logLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public Settings logAdapter(LogAdapter logAdapter) {
        this.logAdapter = logAdapter;
        return this;
    }

    public LogAdapter getLogAdapter() {
        if (logAdapter == null) {
            logAdapter = new AndroidLogAdapter();
        }
        return logAdapter;
    }

    public void reset() {
        methodCount = 0;
        logLevel = LogLevel.FULL;
        logAdapter = null;
    }
}
