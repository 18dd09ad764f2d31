package com.calbenia.vpn.helper.listener;

/**
 * Called after transAnimation finishes and hides the start view.
 */
public interface ITransListener {
    void onEnd();
}
