package com.meldalio.joyn.common.ui.widget.list.indexed;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

/**
 * Draws the index bar of an IndexListView and the preview of the touched section, and scrolls the
 * list to the section under the finger.
 */
final class IndexListViewIndexer {
    private final IndexListView listView;
    private final IndexListViewBarController bar;
    private final IndexListViewPreviewController preview;

    private SectionIndexer sectionIndexer;
    private String[] sections;

    /**
     * The section under the finger, or -1 while the bar is not touched.
     */
    private int currentSection = -1;

    IndexListViewIndexer(final Context context, final IndexListView listView) {
        this.listView = listView;
        bar = new IndexListViewBarController(context);
        preview = new IndexListViewPreviewController(context);
        setAdapter(listView.getAdapter());
    }

    /**
     * Reads the sections of the adapter; an adapter that is no SectionIndexer leaves the bar empty.
     */
    void setAdapter(final ListAdapter adapter) {
        sectionIndexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
        readSections();
    }

    private void readSections() {
        sections = null;
        if (sectionIndexer != null && sectionIndexer.getSections() != null) {
            final Object[] objects = sectionIndexer.getSections();
            sections = new String[objects.length];
            for (int i = 0; i < objects.length; i++) {
                sections[i] = String.valueOf(objects[i]);
            }
        }
    }

    void setSize(final int width, final int height) {
        bar.updateBounds(width, height);
        preview.setPreviewSize(width, height);
    }

    void setTop(final int top) {
        bar.setTop(top);
    }

    /**
     * Reads the sections again and shows the bar.
     */
    void refresh() {
        readSections();
        bar.show();
        listView.invalidate();
    }

    /**
     * Ends a touch on the bar: the preview goes away.
     */
    void release() {
        currentSection = -1;
        preview.hide();
        listView.invalidate();
    }

    void draw(final Canvas canvas) {
        if (sections == null || bar.isHidden()) {
            return;
        }
        bar.drawIndex(canvas, sections);
        if (currentSection >= 0 && currentSection < sections.length) {
            preview.drawPreview(canvas, sections, currentSection);
        }
        final long delay = bar.nextDrawDelay();
        if (delay >= 0) {
            listView.postInvalidateDelayed(delay);
        }
    }

    /**
     * Takes the touches that start on the visible bar, and all that follow them until the finger
     * is lifted.
     */
    boolean onTouchEvent(final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (sections != null && !bar.isHidden() && bar.isTouchInside(event.getX(), event.getY())) {
                    scrollToSectionAt(event.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (currentSection >= 0) {
                    scrollToSectionAt(event.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentSection >= 0) {
                    release();
                    bar.show();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void scrollToSectionAt(final float y) {
        currentSection = bar.getSectionForY(sections.length, y);
        bar.show();
        preview.show();
        listView.setSelection(sectionIndexer.getPositionForSection(currentSection));
        listView.invalidate();
    }
}
