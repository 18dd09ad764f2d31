/*
 * Shows the launch screen: it logs a screen event, preloads ads, and shows a splash ad when one is
 * ready or the centre layout otherwise. It then waits for the logo group's animation to end before
 * opening the main activity and finishing. The INTENT_SOURCE extra is carried over from the
 * launching intent to the main activity.
 */
package free.vpn.unblock.proxy.hellovpn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bestgo.adsplugin.ads.AdAppHelper;
import com.sydeto.base.NoToolBarActivity;
import com.sydeto.state.ActionConstants;
import com.sydeto.widget.ProgressLayout;
import com.calbenia.MainActivity;
import com.calbenia.plugin.Firebase;

public class SplashActivity extends NoToolBarActivity {
  private ProgressLayout logoGroup;
  private CountDownTimer timer;

  @Override
  protected int getLayoutId() {
    return R.layout.splash_layout;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Firebase.getInstance(getApplicationContext()).logEvent("屏幕", "欢迎页面");

    logoGroup = findViewById(R.id.bottom_layout);
    AdAppHelper.getInstance(getApplicationContext()).loadNewNative();
    AdAppHelper.getInstance(getApplicationContext()).loadNewInterstitial();
    AdAppHelper.getInstance(getApplicationContext()).loadNewSplashAd();

    // Checked right after the load calls; when no splash ad is ready yet, the centre layout is
    // shown and the logo group is hidden.
    if (AdAppHelper.getInstance(getApplicationContext()).isSplashReady()) {
      View splashView = AdAppHelper.getInstance(getApplicationContext()).getSplashAd();
      FrameLayout splash = findViewById(R.id.splash);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);

      splash.addView(splashView, params);
    } else {
      findViewById(R.id.center_layout).setVisibility(View.VISIBLE);
      logoGroup.setVisibility(View.GONE);
    }
    // Started in both branches, even when the logo group was just hidden.
    logoGroup.start();

    // The end of this animation is the only path to the main activity.
    logoGroup.setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        nextStep();
      }
    });
  }

  /**
   * Empty, so Back cannot leave the splash screen.
   */
  @Override
  public void onBackPressed() {

  }

  private String parseIntent(Intent intent) {
    return intent.getStringExtra(ActionConstants.INTENT_SOURCE);
  }

  private void nextStep() {
    Intent mainIntent = new Intent(this, MainActivity.class);

    String source = parseIntent(getIntent());
    // A missing extra is forwarded as null.
    mainIntent.putExtra(ActionConstants.INTENT_SOURCE, source);

    startActivity(mainIntent);
    // Finishing removes the splash screen from the back stack.
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stops the logo animation when the activity is destroyed, including when it closes before the
    // animation ends.
    logoGroup.clearAnimation();
    logoGroup.stop();
  }
}
