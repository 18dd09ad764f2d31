/*
 * Sets the subclass's layout right after the AppCompat setup in onCreate, so the views are
 * inflated once super.onCreate returns.
 */
package com.sydeto.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity base that shows the layout of getLayoutId().
 */
public abstract class NoToolBarActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    protected abstract int getLayoutId();
}
