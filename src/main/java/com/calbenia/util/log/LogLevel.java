package com.calbenia.util.log;

/**
 * Two constants, FULL and NONE; no intermediate levels are defined.
 */
public enum LogLevel {

    FULL,

    NONE
}
