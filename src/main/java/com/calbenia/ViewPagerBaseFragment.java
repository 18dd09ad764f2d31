package com.calbenia;

/**
 * A fragment shown as a page, with the title of that page.
 */
public abstract class ViewPagerBaseFragment extends BaseFragment {

    public abstract CharSequence getTittle();
}
