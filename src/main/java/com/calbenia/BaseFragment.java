/*
 * Base for fragments that forward loading-indicator requests to the hosting BaseActivity.
 * getBaseActivity casts getActivity, so the host must be a BaseActivity, and it returns null when
 * the fragment is not attached. Each of the four forwarding methods checks for null and then does
 * nothing, so calls made while detached are dropped.
 */
package com.calbenia;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.sydeto.base.BaseActivity;

public class BaseFragment extends Fragment {

    @Nullable
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }


    public void showLoading(String keyTip, boolean cancelable) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.showLoading(keyTip, cancelable);
        }
    }

    public void showProgressLoading(String keyTip, int max) {
        BaseActivity activity = getBaseActivity();
        if (null != activity) {
            activity.showProgressLoading(keyTip, max);
        }
    }

    public void updateProgressLoading(int max, int progress) {
        BaseActivity activity = getBaseActivity();
        if (null != activity) {
            activity.updateProgressLoading(max, progress);
        }
    }

    public void cancelLoading() {
        BaseActivity activity = getBaseActivity();
        if (null != activity) {
            activity.cancelLoading();
        }
    }

}
