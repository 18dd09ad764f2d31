/*
 * Base for the header and footer providers. It turns any caller view into a full-width
 * RecyclerView row by placing it inside a fresh RelativeLayout. createViewHolder first detaches
 * the view from any earlier parent. It then forces the view's width to MATCH_PARENT and converts
 * its layout params to RelativeLayout form before adding it.
 */
package com.sydeto.ui.multitype.provider;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sydeto.ui.multitype.ItemViewProvider;

abstract class HeadFootProvider<T, H extends RecyclerView.ViewHolder> extends ItemViewProvider<T, H> {

    /**
     * Margins are kept when the source params carry them; otherwise only width and height are
     * copied.
     */
    public static RelativeLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof ViewGroup.MarginLayoutParams
                ? new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) p)
                : new RelativeLayout.LayoutParams(p);
    }

    View createViewHolder(Context context, View view) {
        // A view can have only one parent, so it is taken off its old container first; this lets
        // the same view be wrapped again whenever a new holder is created.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // The wrapper needs RecyclerView params so the row spans the list width and its height
        // follows its content.
        relativeLayout.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams lp;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // Width is set on the caller's own params object, so the original view's params change
            // too.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
                //不是RelativeLayout.LayoutParams需要重新构建LayoutParams，
                // 比如FrameLayout.LayoutParams这样的LayoutParams是不适合的
                lp = generateLayoutParams(layoutParams);
            } else {
                lp = (RelativeLayout.LayoutParams) layoutParams;
            }
        }
        relativeLayout.addView(view, lp);
        return relativeLayout;
    }
}
