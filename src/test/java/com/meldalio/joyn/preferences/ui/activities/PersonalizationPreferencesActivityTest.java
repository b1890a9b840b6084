package com.meldalio.joyn.preferences.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.meldalio.joyn.R;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.messaging.chat.ui.widget.ChatTextFormatter;
import com.meldalio.joyn.preferences.JoynPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

/**
 * Personalisation: the text size and the chat wallpaper picked in their sections are stored for the chats.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class PersonalizationPreferencesActivityTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** The app adds its saved wallpaper to the media store by its file, which Robolectric's media provider refuses */
    @BeforeClass
    public static void legacyMediaStore() {
        System.setProperty("robolectric.installFakeMediaProvider", "false");
    }

    @AfterClass
    public static void restoreMediaStore() {
        System.clearProperty("robolectric.installFakeMediaProvider");
    }

    /** Closes the screens, so the process lifecycle counts none of them in the next test */
    @After
    public void close() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop();
        }
    }

    /** Opens the screen with the given sections expanded, laid out whole */
    private PersonalizationPreferencesActivity open(int... groups) {
        ActivityController<PersonalizationPreferencesActivity> screen = Robolectric.buildActivity(
                PersonalizationPreferencesActivity.class,
                PersonalizationPreferencesActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        screens.add(screen);
        ExpandableListView list = screen.get().findViewById(android.R.id.list);
        for (int group : groups) {
            list.expandGroup(group);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return screen.get();
    }

    @Test
    public void pickedTextSizeAndWallpaperAreStored() {
        Context context = RuntimeEnvironment.getApplication();
        ExpandableListView list = open(1, 2).findViewById(android.R.id.list);

        // The text size section lists small, medium and large; the wallpaper grid starts with the create and
        // the (hidden) own wallpaper tiles, then the stock wallpapers from 1 on
        ((RadioGroup) list.findViewById(R.id.personalizationRadioGroup)).getChildAt(2).performClick();
        ((ViewGroup) list.findViewById(R.id.personalizationFramesGrid)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ChatTextFormatter.FontSize.LARGE,
                ChatTextFormatter.FontSize.fromLabel(JoynPreferences.getTextSize(context)));
        assertEquals(2, JoynPreferences.getChatBackground(context));
    }

    @Test
    public void photoTakenForANewWallpaperIsStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PersonalizationPreferencesActivity activity = open(1);
        ExpandableListView list = activity.findViewById(android.R.id.list);

        // The create tile asks for a picture or a photo; the camera takes the photo into the media store's new row, whose
        // file the phone's media store tells
        ((ViewGroup) list.findViewById(R.id.personalizationFramesGrid)).getChildAt(0).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        options.performItemClick(null, 1, options.getAdapter().getItemId(1));
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File taken = new File(context.getCacheDir(), "taken.jpg");
        try (OutputStream out = new FileOutputStream(taken)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][] {{taken.getPath()}});
        shadowOf(context.getContentResolver()).setCursor((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), row);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        for (int i = 0; i < 10 && JoynPreferences.getUserChatBackground(context) == null; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }

        assertEquals(0, JoynPreferences.getChatBackground(context));
        assertTrue(new File(JoynPreferences.getUserChatBackground(context)).length() > 0);
    }
}
