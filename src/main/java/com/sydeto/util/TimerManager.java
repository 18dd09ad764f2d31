/*
 * Keeps the server list refreshed. The single instance loads it once on creation, and a Timer
 * reloads it one minute later and then every two minutes.
 */
package com.sydeto.util;

import com.sydeto.util.vpn.LaunchUtil;

import java.util.Timer;
import java.util.TimerTask;

public class TimerManager {



    private static TimerManager mTimerManager = null;

    private TimerManager() {
        onInit();
        // The timer is not kept in a field, and a default Timer thread is not a daemon, so it
        // keeps running for the life of the process.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onSchedule();
            }
        }, 60 * 1000, 120 * 1000);

    }

    public static void init() {
        // Only the first call creates the instance and its timer; later calls do nothing.
        if (mTimerManager == null) {
            mTimerManager = new TimerManager();
        }
    }




    private void onInit() {
        LaunchUtil.loadServerList(false);
    }

    private void onSchedule() {
        LaunchUtil.loadServerList(false);
    }


}
