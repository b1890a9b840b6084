/*
 * Builds a RecyclerView driven by GreedoLayoutManager, with an adapter that supplies item aspect
 * ratios through the RatioProvider interface, and lays it out at a fixed 900 by 600 px. The test
 * then reads row assignment and item sizes back from the manager's StaggeredSizeCalculator and
 * checks the attached children's positions and the scrolling state.
 */
package com.meldalio.joyn.common.ui.widget.list.staggered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The gallery's staggered layout puts items in rows of one height that fill the width, by their
 * aspect ratios, attaches only what is on screen and scrolls only while expanded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GreedoLayoutManagerTest {

    /** Ratios of the items; positions past the end get 1, as the gallery adapter does. */
    static final class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements StaggeredSizeCalculator.RatioProvider {
        /**
         * The array is kept as passed, and getItemCount reports its length, so the calculator and
         * RecyclerView agree on the item count.
         */
        final double[] ratios;

        Adapter(double... ratios) {
            this.ratios = ratios;
        }

        @Override
        public double getItemRatio(int position) {
            return position < ratios.length ? ratios[position] : 1.0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps a bare View whose
            // bounds come only from the layout manager.
            return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
        }

        /**
         * Binding does nothing because the test checks only geometry, never content.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return ratios.length;
        }
    }

    @Test
    public void laysOutRowsThatFillTheWidth() {
        // The ratios repeat 2.0, 0.5, 0.5 (a wide item wherever i % 3 == 0), so items 0, 3, 6 and
        // so on are wide.
        double[] ratios = new double[40];
        for (int i = 0; i < ratios.length; i++) {
            ratios[i] = i % 3 == 0 ? 2.0 : 0.5;
        }
        Adapter adapter = new Adapter(ratios);
        GreedoLayoutManager layoutManager = new GreedoLayoutManager(adapter);
        // The test expects a row to keep taking items while its height at the full width would
        // stay above this cap.
        layoutManager.setMaxRowHeight(250);
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        // Exact measure specs fix the width at 900 px without a parent, so row heights follow from
        // 900 divided by the row's ratio sum.
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 600);

        // 2.0 + 0.5 + 0.5 = 3.0 would need 300 px; with the next 2.0 the row fills 900 px at 180.
        StaggeredSizeCalculator sizes = layoutManager.getLayoutCallback();
        assertEquals(0, sizes.getRowForPosition(3));
        assertEquals(1, sizes.getRowForPosition(4));
        assertEquals(180, sizes.getItemSize(0).getHeight());
        // A 180 px row height times the ratio of 2.0 gives 360.
        assertEquals(360, sizes.getItemSize(0).getWidth());
        // The widths 360 + 90 + 90 + 360 add up exactly to 900, so rounding leaves no gap at the
        // row's end.
        assertEquals(900, sizes.getItemSize(0).getWidth() + sizes.getItemSize(1).getWidth()
                + sizes.getItemSize(2).getWidth() + sizes.getItemSize(3).getWidth());

        View fourth = list.getChildAt(3);
        // The fourth child starts after 360 + 90 + 90 = 540 px of earlier items in row 0.
        assertEquals(540, fourth.getLeft());
        assertEquals(900, fourth.getRight());
        // At 180 px per row, 600 px shows only a few rows, so far fewer than the 40 items get a
        // view.
        assertTrue(list.getChildCount() < ratios.length);
        // A direction of 1 asks about scrolling down; the rows below the fold make this true while
        // the list is expanded.
        assertTrue(list.canScrollVertically(1));

        // Collapsing is checked on the layout manager itself, which stops allowing vertical
        // scrolling.
        layoutManager.setExpanded(false);
        assertFalse(layoutManager.canScrollVertically());
    }
}
