/*
 * Abstract activity base that uses the layout's Toolbar as action bar, shows its title and a back
 * arrow that finishes the activity, and manages one ProgressDialog at a time. showLoading and
 * showProgressLoading cancel any existing dialog before creating a new one, updateProgressLoading
 * adjusts a determinate one, and cancelLoading dismisses it. Each does nothing once the activity
 * is finishing and swallows any error the dialog throws. Subclasses supply their layout through
 * getLayoutId.
 */
package com.sydeto.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.calbenia.R;

/**
 * 带Toolbar和Loading对话框的Activity基类。
 */
public abstract class BaseActivity extends NoToolBarActivity {

    protected Toolbar mToolbar;
    /**
     * The single dialog shared by every loading method; null when none has been created or after a
     * dismiss.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout set up during super.onCreate needs a Toolbar with id toolbar, since showTitle
        // and showNavigationIcon call getSupportActionBar right after this.
        super.onCreate(savedInstanceState);
        //初始化Toolbar
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        showTitle(true);
        showNavigationIcon(true);
    }

    /**
     * 返回按钮
     */
    protected void showNavigationIcon(boolean canBack) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(canBack);
        // The click listener is installed only when back navigation is enabled, and a tap simply
        // finishes the activity.
        if (canBack) {
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 显示标题
     *
     * @param isShow true
     */
    protected void showTitle(boolean isShow) {
        getSupportActionBar().setDisplayShowTitleEnabled(isShow);
    }

    /**
     * 显示拥有进度条的Loading
     *
     * @param text 显示到字符信息
     * @param max  最大进度
     */
    public void showProgressLoading(String text, int max) {
        // A dialog cannot be shown for a finishing activity, so nothing is created then.
        if (!isFinishing()) {
            try {
                // Cancels the previous dialog first, so at most one loading dialog is live.
                if (mProgressDialog != null) {
                    mProgressDialog.cancel();
                    mProgressDialog = null;
                }

                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setTitle(text);
                mProgressDialog.setMax(max);
                // Not cancelable, so the back key cannot close it; only cancelLoading or a later
                // show call removes it.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.show();
            } catch (Throwable ignore) {
            }
        }
    }

    public void updateProgressLoading(int max, int progress) {
        if (!isFinishing() && mProgressDialog != null) {
            try {
                // Setters are called only on change: with max 100 unchanged and progress moving
                // from 40 to 55, only setProgress runs.
                if (mProgressDialog.getMax() != max) {
                    mProgressDialog.setMax(max);
                }
                if (mProgressDialog.getProgress() != progress) {
                    mProgressDialog.setProgress(progress);
                }
            } catch (Throwable ignore) {
            }
        }
    }

    public void cancelLoading() {
        if (mProgressDialog != null && !isFinishing()) {
            try {
                //当前还在显示loading 进度框
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            } catch (Throwable ignore) {
            }
        }
    }


    public void showLoading(String text, boolean canCancel) {
        if (!isFinishing()) {
            try {
                if (mProgressDialog != null) {
                    mProgressDialog.cancel();
                    mProgressDialog = null;
                }
                // Shows an indeterminate spinner with no title; canCancel decides whether the back
                // key may close it.
                mProgressDialog = ProgressDialog.show(this, null, text, true, canCancel);
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Resolves the string resource, then uses the same path as the text overload.
     */
    public void showLoading(@StringRes int textRes, boolean canCancel) {
        String text = getResources().getString(textRes);
        showLoading(text, canCancel);
    }

    /**
     * Subclasses return the layout resource used by this screen.
     */
    @Override
    protected abstract int getLayoutId();
}
