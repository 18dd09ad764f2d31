/*
 * Starts the app's shared modules, the Facebook SDK and the ad helper in every process, and sets
 * up the HTTP client and timer only in the main process. The HTTP client gets a logging
 * interceptor followed by a decoding interceptor. Both HTTP and general logging stay off while
 * DEBUG is false.
 */
package free.vpn.unblock.proxy.hellovpn;

import android.support.multidex.MultiDexApplication;

import com.bestgo.adsplugin.ads.AdAppHelper;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.sydeto.SocksApp;
import com.sydeto.api.base.DecodeInterceptor;
import com.sydeto.util.ProcessUtil;
import com.sydeto.util.TimerManager;
import com.calbenia.MainApp;
import com.calbenia.http.HttpLoggingInterceptor;
import com.calbenia.http.OkData;
import com.calbenia.plugin.Firebase;
import com.calbenia.util.log.LogLevel;
import com.calbenia.util.log.OkLog;

import java.util.ArrayList;

import okhttp3.Interceptor;

public class ShadowSocksApplication extends MultiDexApplication {
  @Override
  public void onCreate() {
    super.onCreate();
    MainApp.onCreate(this);
    SocksApp.onCreate(this);

    // 2 means unknown: if the process check throws, the value stays 2 and the HTTP setup still
    // runs, as it does for the main process.
    int mainProcess = 2;
    try {
      mainProcess = ProcessUtil.isMainProcess(this) ? 0 : 1;
    } catch (Throwable e) {
    }

    boolean DEBUG = false;

    //Facebook
    FacebookSdk.sdkInitialize(getApplicationContext());
    AppEventsLogger.activateApp(this);

    // The Firebase instance is handed to the ad helper before its init call.
    AdAppHelper.FIREBASE = Firebase.getInstance(getApplicationContext());
    AdAppHelper.getInstance(getApplicationContext()).init();

    if (mainProcess == 0 || mainProcess == 2) {
      ArrayList<Interceptor> interceptors = new ArrayList<>();
      HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
          OkLog.t("SydeTo").d(message);
        }
      });
      // With DEBUG false, no request or response is logged.
      httpLoggingInterceptor.setLevel(DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
      interceptors.add(httpLoggingInterceptor);
      interceptors.add(new DecodeInterceptor());
      OkData.init(this, 0, interceptors);
      TimerManager.init();
    }

    OkLog.init("SydeTo").logLevel(DEBUG ? LogLevel.FULL : LogLevel.NONE);
  }

}
