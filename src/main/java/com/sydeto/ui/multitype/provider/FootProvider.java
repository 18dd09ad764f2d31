/*
 * Shows one caller-supplied footer view as a list row. addFooter stores the view, and each holder
 * creation wraps it through the shared createViewHolder. addFooter must be called before the list
 * creates a holder, because createViewHolder reads the view's parent and cannot work on null.
 */
package com.sydeto.ui.multitype.provider;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydeto.ui.multitype.model.Foot;

public class FootProvider extends HeadFootProvider<Foot, FootProvider.FooterHolder> {

    private View footer;

    @NonNull
    @Override
    protected FooterHolder onCreateViewHolder(
            @NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        return new FooterHolder(createViewHolder(parent.getContext(), footer));
    }

    /**
     * Left empty: Foot carries no data, so the stored view is shown as it is.
     */
    @Override
    protected void onBindViewHolder(@NonNull FooterHolder holder, @NonNull Foot foot) {

    }

    /**
     * Replacing the view affects only holders created after this call.
     */
    public void addFooter(View footer) {
        this.footer = footer;
    }


    public static class FooterHolder extends RecyclerView.ViewHolder {

        FooterHolder(View itemView) {
            super(itemView);
        }
    }

}
