package com.meldalio.joyn.common.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.meldalio.joyn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The gallery cell layout inflates and its ButterKnife binding finds every view it binds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GalleryItemLayoutTest {

    @Test
    public void galleryItemBindsItsViews() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);

        GalleryItemViewHolder holder = new GalleryItemViewHolder(item);

        assertSame(item.findViewById(R.id.gallery_item_image), holder.imageView);
        assertSame(item.findViewById(R.id.gallery_item_overlay), holder.overlay);
        assertSame(item.findViewById(R.id.gallery_item_selected_icon), holder.selectedIcon);
        assertEquals(View.GONE, holder.selectedIcon.getVisibility());
    }
}
