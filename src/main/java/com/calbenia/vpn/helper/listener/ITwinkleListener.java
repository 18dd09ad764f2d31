package com.calbenia.vpn.helper.listener;

/**
 * One-method callback interface; end() takes no arguments and returns nothing.
 */
public interface ITwinkleListener {
    void end();
}
