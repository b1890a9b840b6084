package com.meldalio.joyn.common.ui.widget.list.indexed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.meldalio.joyn.ThemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The contact list's index bar: touching a letter on the bar scrolls the list to the first item
 * of that letter; a hidden bar lets the touch through to the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IndexListViewTest {

    /** Five items per letter, keyed by their letter. */
    static final class LetterAdapter extends IndexListViewAdapter {
        LetterAdapter(Context context) {
            super(context);
        }

        @Override
        protected String getSectionKey(int position) {
            return String.valueOf((char) ('A' + position / 5));
        }

        @Override
        public int getCount() {
            return 26 * 5;
        }

        @Override
        public Object getItem(int position) {
            return getSectionKey(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            view.setText(getSectionKey(position));
            return view;
        }
    }

    private static void layout(IndexListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2700, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2700);
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void touchOnTheBarScrollsToTheLetter() {
        // The bar takes its colours from the app theme.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), ThemeUtils.getTheme(4));
        IndexListView list = new IndexListView(context);
        list.setAdapter(new LetterAdapter(context));
        list.setFastScrollEnabled(true);
        layout(list);

        // The bar is hidden until the list refreshes its index, so the touch is the list's own.
        assertFalse(list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1075, 1350)));
        list.onTouchEvent(touch(MotionEvent.ACTION_UP, 1075, 1350));
        assertEquals(0, list.getFirstVisiblePosition());

        // 27 sections ("#", A to Z) over 2700 px: y 1350 is section 13, the letter M.
        list.refreshIndexer();
        list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1075, 1350));
        list.onTouchEvent(touch(MotionEvent.ACTION_UP, 1075, 1350));
        layout(list);
        assertEquals(12 * 5, list.getFirstVisiblePosition());
    }
}
