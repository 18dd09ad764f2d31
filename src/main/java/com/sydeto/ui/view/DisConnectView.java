/*
 * Main-screen panel that toggles the VPN connection, shows connection and error tallies, and
 * counts connected time. A tap on the action button calls open, which binds to the service and
 * then either stops an active connection or runs startVpn. changeState receives connection states
 * and drives the button, the timer and the stored counters. While connected, a Timer adds one
 * second per tick to CountPref and hands the label update to DaemonHandler. The view must sit in a
 * MainActivity, because loading progress is shown through it.
 */
package com.sydeto.ui.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bestgo.adsplugin.ads.AdAppHelper;
import com.sydeto.model.Vpn;
import com.sydeto.service.binder.SockBindManager;
import com.sydeto.service.binder.SockManager;
import com.sydeto.state.SockState;
import com.sydeto.util.TimeUtil;
import com.sydeto.util.vpn.LaunchUtil;
import com.sydeto.widget.ActionView;
import com.sydeto.widget.WaveView;
import com.calbenia.MainActivity;
import com.calbenia.R;
import com.calbenia.plugin.Firebase;
import com.calbenia.util.DaemonHandler;
import com.calbenia.util.UIUtils;
import com.calbenia.vpn.util.CountPref;

import java.util.Timer;
import java.util.TimerTask;

public class DisConnectView extends RelativeLayout {
    private ActionView action;
    private TextView useTime;
    private TextView successCount;
    private TextView errorCount;
    /**
     * Null while not counting; startCounter creates it, and stopCounter cancels it and clears it.
     */
    private Timer timer;
    private WaveView waveView;
    /**
     * Set to true when the user stops an active connection from the button; nothing in this class
     * sets it back to false.
     */
    public boolean disConnectByTap;

    public DisConnectView(Context context) {
        this(context, null, -1);
    }

    public DisConnectView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DisConnectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DisConnectView(Context context,
                          AttributeSet attrs,
                          int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflates into this view itself, so the findViewById calls below find the inflated
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.main_disconnect_layout, this);
        action = findViewById(R.id.main_action);
        waveView = findViewById(R.id.wave_view);
        useTime = findViewById(R.id.main_use_time);
        successCount = findViewById(R.id.main_success_count);
        errorCount = findViewById(R.id.main_error_count);

        action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });

        // The button's position and width are known only after layout, so the wave setup waits for
        // the first pre-draw.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is removed first so the wave is set up only once.
                getViewTreeObserver().removeOnPreDrawListener(this);

                // The value passed is the button's left edge moved 10dp left, converted to pixels,
                // together with the button's width.
                waveView.init(action.getLeft() - UIUtils.dpToPx(10.0F), action.getWidth());
                waveView.start();
                // Returning false skips the current drawing pass.
                return false;
            }
        });

        // Used time is stored in seconds and scaled to milliseconds for formatting; for example,
        // 90 becomes 90000.
        useTime.setText(TimeUtil.millisecondsToTimeStr(CountPref.getUsedTime() * 1000L));

        addNativeAd(getContext());
    }


    /**
     * Forwards the state to the button, then updates the stored tallies. CONNECTED starts the
     * timer and adds one connection, DISCONNECTED stops the timer, and ERROR adds one error. Both
     * labels are refreshed on every call, whatever the state.
     */
    public void changeState(int state) {
        action.changeState(state);

        if (state == SockState.STATE_CONNECTED) {
            startCounter();
            CountPref.addConnectCount();
        } else if (state == SockState.STATE_DISCONNECTED) {
            stopCounter();
        }

        if (state == SockState.STATE_ERROR) {
            CountPref.addErrorCount();
        }


        // Both texts go through Html.fromHtml, so markup in the string resources is rendered.
        String successText = getResources().
                getString(R.string.success_count_text, CountPref.getConnectCount());
        String errorText = getResources().
                getString(R.string.error_count_text, CountPref.getErrorCount());
        successCount.setText(Html.fromHtml(successText));
        errorCount.setText(Html.fromHtml(errorText));
    }

    /**
     * CONNECTING is shown at once as feedback, before the service bind finishes.
     */
    private void open() {
        action.changeState(SockState.STATE_CONNECTING);
        Firebase.getInstance(getContext().getApplicationContext())
                .logEvent("主页面", "连接按钮", SockManager.isConnected() ? "断开" : "连接");
        // Whether to connect or disconnect is decided only inside the bind callback, after the
        // service is reachable.
        SockBindManager.getInstance().ensureBinded(getContext(),
                new SockBindManager.ServiceBindCallback() {
                    @Override
                    public void onServiceConnected() {
                        if (SockManager.isConnected()) {
                            action.changeState(SockState.STATE_DISCONNECTING);
                            SockManager.serviceStop();
                            // Records that this disconnect came from the user's tap.
                            disConnectByTap = true;
                        } else {
                            startVpn();
                        }
                    }
                });
    }

    /**
     * Runs an automatic server search through LaunchUtil and drives the activity's progress dialog
     * from the callbacks. If no server is found, the button returns to DISCONNECTED. Success or
     * failure is logged in connectVpn.
     */
    public void startVpn() {
        // Start time for the search duration that connectVpn logs.
        final long time = System.currentTimeMillis();
        LaunchUtil.startVpn(false, new LaunchUtil.WrapCallBack() {

            @Override
            public void onCallback(boolean over,
                                   boolean hasVpn,
                                   int current,
                                   int total) {
                if (!over) {
                    // The progress bar runs to 100, so this gives an integer percent; for example,
                    // current 3 of total 12 gives 3*100/12 = 25.
                    getActivity().updateProgressLoading(100, current * 100 / total);
                } else {
                    // When a server was found, the button is left for later changeState calls to
                    // update.
                    if (!hasVpn) {
                        action.changeState(SockState.STATE_DISCONNECTED);
                    }
                    getActivity().cancelLoading();
                }
            }

            @Override
            public void onStart() {
                getActivity().showProgressLoading(
                        getResources().getString(R.string.find_server_str), 100);
            }

            @Override
            public void connectVpn(boolean hasVpn, Vpn vpn) {
                if (!hasVpn) {
                    Firebase.getInstance(getContext().getApplicationContext())
                            .logEvent("主页面", "连接失败");
                } else {
                    Firebase.getInstance(getContext().getApplicationContext())
                            .logEvent("主页面", "获取最优服务器",
                                    (System.currentTimeMillis() - time) / 1000f + "s");
                    Firebase.getInstance(getContext().getApplicationContext())
                            .logEvent("主页面", "最优服务哦", vpn.countryId);
                    Firebase.getInstance(getContext().getApplicationContext())
                            .logEvent("主页面", "连接成功");
                }
            }
        });
    }

    /**
     * Ticks start at once (delay 0) and repeat every 1000 ms on the Timer's own thread.
     */
    public void startCounter() {
        // An existing Timer is reused; a cancelled one never is, because stopCounter clears the
        // field.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                setTime();
            }
        }, 0, 1000);
    }

    /**
     * Called on the Timer thread for each tick: it advances the stored time by one unit, then
     * passes the label refresh to DaemonHandler as a Runnable.
     */
    private void setTime() {
        CountPref.addUsedTime();
        DaemonHandler.run(new Runnable() {
            @Override
            public void run() {
                useTime.setText(TimeUtil.millisecondsToTimeStr(CountPref.getUsedTime() * 1000L));
            }
        });
    }


    /**
     * Calling it again does nothing, because the field is cleared after cancel.
     */
    public void stopCounter() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * A view taken off its screen gets no more states, so its counter stops here.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopCounter();
    }

    /**
     * Casts the view's context, so this works only when the context is a MainActivity.
     */
    private MainActivity getActivity() {
        return (MainActivity) getContext();
    }


    /**
     * Created on the first ad load and reused after that: full width, content height, centered.
     */
    FrameLayout.LayoutParams mLayoutParams;

    protected void addNativeAd(Context context) {
        FrameLayout fl = findViewById(R.id.fl_ad);
        if (mLayoutParams == null) {
            mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            mLayoutParams.gravity = Gravity.CENTER;
        }
        // Clears the slot so an earlier ad view is not left beside the new one.
        fl.removeAllViews();
        AdAppHelper.getInstance(context).getNative(fl, mLayoutParams);
    }
}
