/*
 * Shows one caller-supplied header view as a list row. addHead stores the view, and each holder
 * creation wraps it through the shared createViewHolder. addHead must run before the list creates
 * a holder, since createViewHolder reads the stored view's parent.
 */
package com.sydeto.ui.multitype.provider;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydeto.ui.multitype.model.Head;

public class HeadProvider extends HeadFootProvider<Head, HeadProvider.HeaderHolder> {

    private View headerView;

    @NonNull
    @Override
    protected HeaderHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                              @NonNull ViewGroup parent) {
        return new HeaderHolder(createViewHolder(parent.getContext(), headerView));
    }

    /**
     * Left empty: Head carries no data, so the stored view is shown unchanged.
     */
    @Override
    protected void onBindViewHolder(@NonNull HeaderHolder holder, @NonNull Head head) {

    }

    public void addHead(View headerView) {
        this.headerView = headerView;
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {

        HeaderHolder(View itemView) {
            super(itemView);
        }
    }
}
