package com.calbenia;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sydeto.base.BaseActivity;

/**
 * Forwards loading-dialog calls to the host activity.
 */
public class BaseFragment extends Fragment {

    /**
     * Null while the fragment is detached. A host that is not a BaseActivity throws
     * ClassCastException.
     */
    @Nullable
    public BaseActivity getBaseActivity() {
        FragmentActivity activity = getActivity() == null ? null : (BaseActivity) getActivity();
        return (BaseActivity) activity;
    }


    /**
     * This and the other loading helpers do nothing when there is no host activity.
     */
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
