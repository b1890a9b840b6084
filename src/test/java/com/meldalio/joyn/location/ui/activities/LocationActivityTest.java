package com.meldalio.joyn.location.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.ViewModelProvider;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.meldalio.joyn.R;
import com.meldalio.joyn.ShowApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The location screen looks up the address of the phone's fix on the geocoding web service, shows it and sends it; its
 * search suggests the places whose name or address holds the text typed, and picking one moves the map there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class LocationActivityTest {

    /**
     * The screen's view model factory keeps the first application it is given in a static; one process on a phone has
     * one application, but the next test has another
     */
    @After
    public void forgetApplication() throws ReflectiveOperationException {
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    @Test
    public void showsTheAddressOfThePlaceNearestTheFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RcsSettings.getInstance().setServiceActivationState(true);
        // The phone's fix, a few streets from the Brandenburg Gate
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5190);
        fix.setLongitude(13.3740);
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);

        ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class).setup();
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(300);
        }
        TextView address = controller.get().findViewById(R.id.location_share_info_box_title);
        assertEquals("Pariser Platz, 10117 Berlin, Germany", address.getText().toString());
        // the phone has Play services: Send is enabled, and the location goes back to the chat that asked for it
        View send = controller.get().findViewById(R.id.fragment_location_send);
        assertTrue(send.isEnabled());
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the click's debouncer lets the next click through
        assertNotNull(shadowOf(controller.get()).getResultIntent().getParcelableExtra("chatLocation"));
        controller.pause().stop().destroy();
    }

    @Test
    public void searchSuggestsPlacesAndPickingOneMovesTheMap() throws Exception {
        RcsSettings.getInstance().setServiceActivationState(true);
        ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem search = ((Toolbar) controller.get().findViewById(R.id.ab_custom_toolbar))
                .getMenu().findItem(R.id.menu_item_search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        AutoCompleteTextView text = searchView.findViewById(R.id.search_src_text);
        ListAdapter suggestions = text.getAdapter();

        searchView.setQuery("Marien", false);
        for (int i = 0; i < 10 && suggestions.getCount() == 0; i++) {
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, suggestions.getCount());
        View row = suggestions.getView(0, null, new FrameLayout(controller.get()));
        assertEquals("Neues Rathaus", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Marienplatz 8, 80331 München, Germany", ((TextView) row.findViewById(R.id.tv_subtitle)).getText().toString());

        text.getOnItemClickListener().onItemClick(null, row, 0, 0);
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(300);
        }
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) controller.get().findViewById(R.id.fragment_location_map)).getMapAsync(ready -> map[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(48.137430, 11.575490), map[0].getCameraPosition().target);

        searchView.setQuery("Atlantis", false);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, suggestions.getCount());
        controller.pause().stop().destroy();
    }
}
