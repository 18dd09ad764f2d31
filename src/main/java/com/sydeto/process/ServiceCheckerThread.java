/*
 * Polls the connected duration once a second. When the duration reaches the configured limit, it
 * stops polling and calls the callback if checking is enabled. It also reports the seconds left.
 */
package com.sydeto.process;

import com.sydeto.state.SockState;

/**
 * 用于检测当前服务是否达到预设的最大时长
 */
public class ServiceCheckerThread extends Thread {
    private SockState sockState;

    private CheckerCallBack checkerCallBack;
    private volatile boolean mIsRunning = true;

    /**
     * Defaults to 12 hours, which is 43,200,000 ms. setMaxConnectedDuration replaces it.
     */
    private volatile long mMaxConnectedDuration = 12 * 60 * 60 * 1000;
    private volatile boolean mNeedCheck = false;

    public ServiceCheckerThread(SockState sockState, CheckerCallBack checkerCallBack) {
        this.sockState = sockState;
        this.checkerCallBack = checkerCallBack;
    }

    /**
     * Returns -1 when checking is off, when not connected, or once the limit is passed. Example: a
     * 12 h limit with 11 h connected gives (43,200,000 - 39,600,000) / 1000 = 3600.
     */
    public long getRemainConnectedDurationInSecondsWithCheck(){
        if(!mNeedCheck){
            return -1;
        }
        long remain = sockState.getConnectedDuration();
        if(remain == -1){
            return remain;
        }
        remain = (mMaxConnectedDuration - remain) / 1000;
        return remain < 0 ? -1 : remain;
    }

    @Override
    public void run() {
        while (mIsRunning){
            // Any throwable, including an interrupt of the sleep, is swallowed, so only mIsRunning
            // ends the loop.
            try {
                sleep(1000);
                long connectedDuration = sockState.getConnectedDuration();
                if(connectedDuration == -1){
                    continue;
                }
                // The loop stops on reaching the limit even when checking is off. Only the
                // callback depends on mNeedCheck.
                if(connectedDuration >= mMaxConnectedDuration && mIsRunning){
                    stopThread();
                    if(mNeedCheck && checkerCallBack != null){
                        checkerCallBack.call();
                    }
                }
            }catch (Throwable ignore){}
        }
    }

    public void setMaxConnectedDuration(long maxConnectedDuration, boolean needCheck) {
        this.mMaxConnectedDuration = maxConnectedDuration;
        this.mNeedCheck = needCheck;
    }

    public void stopThread(){
        mIsRunning = false;
    }

    public interface CheckerCallBack{
        public void call();
    }
}
