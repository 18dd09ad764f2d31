/*
 * Puts white gaps between and around the cells of a RecyclerView laid out by a GridLayoutManager.
 * getItemOffsets reserves the space: edges of the grid get the full horizontalSize or verticalSize
 * and inner edges get half, so two neighbouring cells add up to about one full gap. onDrawOver
 * then fills those same reserved strips around each visible child with a white ColorDrawable. Both
 * sizes start at 0, meaning no gap, until the chained setters are called.
 */
package com.sydeto.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ProxyItemDecoration extends RecyclerView.ItemDecoration {
    private int horizontalSize;
    private int verticalSize;
    private Drawable mDivider = new ColorDrawable(Color.WHITE);

    /**
     * Returns this so both sizes can be set in one chained call; values are in pixels, as passed
     * to outRect and setBounds.
     */
    public ProxyItemDecoration setHorizontalSize(int horizontalSize) {
        this.horizontalSize = horizontalSize;
        return this;
    }

    public ProxyItemDecoration setVerticalSize(int verticalSize) {
        this.verticalSize = verticalSize;
        return this;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            // The casts require a GridLayoutManager and its LayoutParams; any other layout manager
            // throws ClassCastException.
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) child.getLayoutParams();
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            int count = parent.getAdapter().getItemCount();
            int position = layoutParams.getViewAdapterPosition();
            int spanIndex = layoutParams.getSpanIndex();
            int spanCount = layoutManager.getSpanCount();
            boolean isFirstRow, isLastRow;
            // Row is position / spanCount. With spanCount 3 and 7 items, position 6 is row 2, and
            // the last row is (7 - 1) / 3 = 2, so it is the last row; position 3 is row 1, neither
            // first nor last.
            isFirstRow = (position / spanCount) == 0;
            isLastRow = (position / spanCount) == ((count - 1) / spanCount);
            // Top and bottom strips extend into the side gaps so the corners between cells are
            // also filled; left and right strips cover only the child's height.
            drawTop(isFirstRow, spanIndex == 0, spanIndex == spanCount - 1, c, child);
            drawLeft(spanIndex == 0, c, child);
            drawRight(spanIndex == spanCount - 1, c, child);
            drawBottom(isLastRow, spanIndex == 0, spanIndex == spanCount - 1, c, child);
        }
    }


    private void drawTop(boolean isFirstRow, boolean isFirstIndex, boolean isLastIndex, Canvas canvas, final View childView) {

        int left = childView.getLeft() - (isFirstIndex ? horizontalSize : horizontalSize / 2);
        int right = childView.getRight() + (isLastIndex ? horizontalSize : horizontalSize / 2);
        int top = childView.getTop() - (isFirstRow ? verticalSize : verticalSize / 2);
        int bottom = childView.getTop();
        mDivider.setBounds(left, top, right, bottom);
        mDivider.draw(canvas);
    }

    private void drawLeft(boolean isFirstIndex, Canvas canvas, final View childView) {
        int left = childView.getLeft() - (isFirstIndex ? horizontalSize : horizontalSize / 2);
        int right = childView.getLeft();
        int top = childView.getTop();
        int bottom = childView.getTop() + childView.getHeight();
        mDivider.setBounds(left, top, right, bottom);
        mDivider.draw(canvas);
    }

    private void drawRight(boolean isLastIndex, Canvas canvas, final View childView) {
        int left = childView.getRight();
        int right = childView.getRight() + (isLastIndex ? horizontalSize : horizontalSize / 2);
        int top = childView.getTop();
        int bottom = childView.getTop() + childView.getHeight();
        mDivider.setBounds(left, top, right, bottom);
        mDivider.draw(canvas);
    }

    private void drawBottom(boolean isLastRow, boolean isFirstIndex, boolean isLastIndex, Canvas canvas, final View childView) {

        int left = childView.getLeft() - (isFirstIndex ? horizontalSize : horizontalSize / 2);
        int right = childView.getRight() + (isLastIndex ? horizontalSize : horizontalSize / 2);
        int top = childView.getBottom();
        int bottom = childView.getBottom() + (isLastRow ? verticalSize : verticalSize / 2);
        mDivider.setBounds(left, top, right, bottom);
        mDivider.draw(canvas);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int count = parent.getAdapter().getItemCount();
        // Can be -1 (NO_POSITION) while an item is being removed. -1 / spanCount is 0 in Java, so that
        // cell counts as first row.
        int position = layoutParams.getViewAdapterPosition();
        int spanIndex = layoutParams.getSpanIndex();
        int spanCount = layoutManager.getSpanCount();
        boolean isFirstRow, isLastRow;
        isFirstRow = (position / spanCount) == 0;
        isLastRow = (position / spanCount) == ((count - 1) / spanCount);

        // With horizontalSize 20, the first column gets 20 left and 10 right, a middle column 10
        // and 10, and the last column 10 left and 20 right, so every gap between columns is 20. An
        // odd size such as 15 gives halves of 7, so inner gaps are 14.
        if (spanIndex == 0) {
            // With spanCount 1 this branch is taken, so the single column gets a half-size right
            // inset.
            outRect.set(horizontalSize, isFirstRow ? verticalSize : verticalSize / 2, horizontalSize / 2, isLastRow ? verticalSize : verticalSize / 2);
        } else if (spanIndex == spanCount - 1) {
            outRect.set(horizontalSize / 2, isFirstRow ? verticalSize : verticalSize / 2, horizontalSize, isLastRow ? verticalSize : verticalSize / 2);
        } else {
            outRect.set(horizontalSize / 2, isFirstRow ? verticalSize : verticalSize / 2, horizontalSize / 2, isLastRow ? verticalSize : verticalSize / 2);
        }
    }
}
