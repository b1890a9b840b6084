/*
 * Adds the panorama processing fragment to a recording host activity and checks two things: its
 * bound view fields are the very views of its inflated layout, and its buttons reach the host. The
 * host's list keeps each listener call in order, so the test sees both which callbacks ran and
 * their sequence.
 */
package com.meldalio.joyn.panorama.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v4.app.FragmentActivity;

import com.meldalio.joyn.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The panorama processing screen inflates its layout, binds every view it names and reaches its
 * host through them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PanoramaProcessingLayoutTest {

    /** Host the fragment requires; records what the screen asks of it. */
    public static class Host extends FragmentActivity implements PanoramaProcessingFragment.ProcessingListener {
        /**
         * Entries are added in the order the fragment invokes the listener, and the test compares
         * the whole list.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void startProcessing() { calls.add("start"); }
        @Override public void cancelProcessing() { calls.add("cancel"); }
        @Override public void goBack() { calls.add("back"); }
    }

    @Test
    public void layoutBindsTheScreensViews() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        PanoramaProcessingFragment fragment = PanoramaProcessingFragment.newInstance();
        // commitNow attaches the fragment and creates its view synchronously, so getView and the
        // bound fields are set before the assertions run.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // assertSame requires the identical view object from the layout, not merely an equal one.
        assertSame(fragment.getView().findViewById(R.id.pano_process_progress), fragment.processingProgress);
        assertSame(fragment.getView().findViewById(R.id.pano_processing_preview), fragment.processingPreview);
        assertSame(fragment.getView().findViewById(R.id.camera_capture), fragment.cameraButton);
        fragment.cancelButton.performClick();
        fragment.backButton.performClick();
        // The expected list opens with start although no start control is clicked, so attaching
        // the fragment must itself call startProcessing before the two clicks add cancel and back.
        assertEquals(List.of("start", "cancel", "back"), host.calls);
    }
}
