/*
 * A static front over one LoggerPrinter shared by all callers, so the settings and the default tag
 * set by init() hold everywhere. t() hands the printer a tag for the calling thread's next line,
 * along with the configured method count. It returns the printer, so that line can be logged on it
 * directly.
 */
package com.calbenia.util.log;

/**
 * Static front of the logger: init() sets the tag and returns the settings, t() sets a tag for the
 * next line.
 */
public final class OkLog {
    private static final Printer printer = new LoggerPrinter();

    private OkLog() {
    }

    public static Settings init(String tag) {
        return printer.init(tag);
    }

    public static void resetSettings() {
        printer.resetSettings();
    }

    public static Printer t(String tag) {
        return printer.t(tag, printer.getSettings().getMethodCount());
    }

    public static void d(String message, Object... args) {
        printer.d(message, args);
    }

    public static void e(String message, Object... args) {
        printer.e(null, message, args);
    }

    public static void e(Throwable throwable, String message, Object... args) {
        printer.e(throwable, message, args);
    }

    public static void i(String message, Object... args) {
        printer.i(message, args);
    }

    public static void v(String message, Object... args) {
        printer.v(message, args);
    }

    public static void w(String message, Object... args) {
        printer.w(message, args);
    }
}
