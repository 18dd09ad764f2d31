package com.calbenia.util.log;

/**
 * Logging front end: each priority method takes a message with varargs arguments, with json and
 * xml variants. t returns a Printer for a given tag and method count, and settings come from init,
 * getSettings and resetSettings.
 */
public interface Printer {

    Printer t(String tag, int methodCount);

    Settings init(String tag);

    Settings getSettings();

    void d(String message, Object... args);

    void d(Object object);

    void e(String message, Object... args);

    void e(Throwable throwable, String message, Object... args);

    void w(String message, Object... args);

    void i(String message, Object... args);

    void v(String message, Object... args);

    void wtf(String message, Object... args);

    void json(String json);

    void xml(String xml);

    void log(int priority, String tag, String message, Throwable throwable);

    void resetSettings();
}
