/*
 * Carries out OkLog's calls. Each level method goes through logFormatted, which takes and clears
 * the calling thread's one-shot tag, formats the arguments and passes the line to log(). log()
 * drops the line when the level is NONE, appends any stack trace, fills an empty message and
 * routes the line by priority to the adapter of the shared Settings. init() replaces the default
 * tag and hands back those Settings; json() and xml() print through d().
 */
package com.calbenia.util.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Formats the message with its arguments and hands it to the adapter of the settings, under the
 * tag given by t() for the next line only, else the tag given to init().
 */
final class LoggerPrinter implements Printer {
    private static final String DEFAULT_TAG = "OkLog";

    private String tag = DEFAULT_TAG;
    /**
     * The tag is kept per thread, so a tag set by t() on one thread never labels another thread's
     * line.
     */
    private final ThreadLocal<String> localTag = new ThreadLocal<>();
    private final Settings settings = new Settings();

    @Override
    public Printer t(String tag, int methodCount) {
        if (tag != null) {
            localTag.set(tag);
        }
        return this;
    }

    @Override
    public Settings init(String tag) {
        if (tag == null || tag.trim().length() == 0) {
            throw new IllegalArgumentException("tag may not be null or empty");
        }
        this.tag = tag;
        return settings;
    }

    @Override
    public Settings getSettings() {
        return settings;
    }

    @Override
    public void d(String message, Object... args) {
        logFormatted(Log.DEBUG, null, message, args);
    }

    @Override
    public void d(Object object) {
        // This goes through the no-argument path, so a % in the object's text is printed as is,
        // and a null object prints "null".
        logFormatted(Log.DEBUG, null, String.valueOf(object));
    }

    @Override
    public void e(String message, Object... args) {
        e(null, message, args);
    }

    @Override
    public void e(Throwable throwable, String message, Object... args) {
        logFormatted(Log.ERROR, throwable, message, args);
    }

    @Override
    public void w(String message, Object... args) {
        logFormatted(Log.WARN, null, message, args);
    }

    @Override
    public void i(String message, Object... args) {
        logFormatted(Log.INFO, null, message, args);
    }

    @Override
    public void v(String message, Object... args) {
        logFormatted(Log.VERBOSE, null, message, args);
    }

    @Override
    public void wtf(String message, Object... args) {
        logFormatted(Log.ASSERT, null, message, args);
    }

    @Override
    public void json(String json) {
        try {
            String trimmed = json == null ? "" : json.trim();
            if (trimmed.startsWith("{")) {
                // Leading whitespace is trimmed before the code chooses object or array.
                // toString(2) indents two spaces per level. Null, blank or unparsable input logs
                // Invalid Json at error level.
                d(new JSONObject(trimmed).toString(2));
            } else if (trimmed.startsWith("[")) {
                d(new JSONArray(trimmed).toString(2));
            } else {
                e("Invalid Json");
            }
        } catch (Exception e) {
            e("Invalid Json");
        }
    }

    @Override
    public void xml(String xml) {
        d(xml);
    }

    @Override
    public synchronized void log(int priority, String tag, String message, Throwable throwable) {
        if (settings.getLogLevel() == LogLevel.NONE) {
            return;
        }
        if (throwable != null) {
            // Example: the message "load" with an exception gives "load : " followed by the stack
            // trace; a null message gives the trace alone.
            message = (message == null ? "" : message + " : ") + Log.getStackTraceString(throwable);
        }
        if (message == null || message.length() == 0) {
            message = "Empty/NULL log message";
        }
        LogAdapter adapter = settings.getLogAdapter();
        switch (priority) {
            case Log.ERROR:
                adapter.e(tag, message);
                break;
            case Log.WARN:
                adapter.w(tag, message);
                break;
            case Log.INFO:
                adapter.i(tag, message);
                break;
            case Log.VERBOSE:
                adapter.v(tag, message);
                break;
            case Log.ASSERT:
                adapter.wtf(tag, message);
                break;
            default:
                adapter.d(tag, message);
                break;
        }
    }

    @Override
    public void resetSettings() {
        settings.reset();
    }

    private void logFormatted(int priority, Throwable throwable, String msg, Object... args) {
        // The tag is read and removed together, so a tag from t() labels exactly one line on this
        // thread.
        String tag = localTag.get();
        localTag.remove();
        // The message is formatted only when arguments exist: d("50%") prints as is, while d("%d
        // items", 3) gives "3 items".
        String message = (args == null || args.length == 0) ? msg : String.format(msg, args);
        log(priority, tag == null ? this.tag : tag, message, throwable);
    }
}
