/*
 * Lays out a 3-column grid of nine 40 px cells with ProxyItemDecoration at 8 px both ways, then
 * records every rect the decoration draws over it. For each cell it checks the bottom inset the
 * layout gives and that a strip of that height is drawn right under the cell.
 */
package com.sydeto.widget;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProxyItemDecorationTest {

    @Test
    public void everyCellOfAFullLastRowGetsTheFullBottomInsetAndStrip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView grid = new RecyclerView(activity);
        // Three columns and nine items make three full rows.
        GridLayoutManager layout = new GridLayoutManager(activity, 3);
        grid.setLayoutManager(layout);
        ProxyItemDecoration decoration = new ProxyItemDecoration().setHorizontalSize(8).setVerticalSize(8);
        grid.addItemDecoration(decoration);
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View cell = new View(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 9;
            }
        });
        activity.setContentView(grid);
        // Idles so the RecyclerView lays out before offsets and positions are read.
        Phone.idle(Duration.ofMillis(100));

        final List<Rect> strips = new ArrayList<>();
        // A Canvas subclass that keeps a copy of each drawRect rect, so the list holds the values
        // as they were at each call.
        decoration.onDrawOver(new Canvas() {
            @Override
            public void drawRect(Rect rect, Paint paint) {
                strips.add(new Rect(rect));
            }
        }, grid, new RecyclerView.State());
        for (int position = 0; position < 9; position++) {
            View cell = layout.findViewByPosition(position);
            // Rows 0 and 1 get half the vertical size, 4; cells 6, 7 and 8 form the last row and
            // get the full 8.
            int bottom = position >= 6 ? 8 : 4;
            assertEquals("cell " + position, bottom, layout.getBottomDecorationHeight(cell));
            boolean drawn = false;
            for (Rect strip : strips) {
                // A strip matches when it starts at the cell bottom and is as tall as the inset,
                // e.g. for cell 0 from bottom to bottom + 4.
                drawn |= strip.top == cell.getBottom() && strip.bottom == cell.getBottom() + bottom;
            }
            assertTrue("cell " + position, drawn);
        }
    }
}
