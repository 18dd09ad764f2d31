/*
 * Posts each command to a main-Looper Handler, so it runs later on the main thread even when
 * execute() is called there.
 */
package com.calbenia.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Delivers Retrofit callbacks on the main thread.
 */
class AndroidExecutor implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
