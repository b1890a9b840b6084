package com.meldalio.joyn.preferences.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;

import com.meldalio.joyn.R;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.messaging.chat.ui.widget.ChatTextFormatter;
import com.meldalio.joyn.preferences.JoynPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Personalisation: the text size and the chat wallpaper picked in their sections are stored for the chats.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class PersonalizationPreferencesActivityTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Closes the screens, so the process lifecycle counts none of them in the next test */
    @After
    public void close() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop();
        }
    }

    @Test
    public void pickedTextSizeAndWallpaperAreStored() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<PersonalizationPreferencesActivity> screen = Robolectric.buildActivity(
                PersonalizationPreferencesActivity.class, PersonalizationPreferencesActivity.createIntent(context)).setup();
        screens.add(screen);
        PersonalizationPreferencesActivity activity = screen.get();
        ExpandableListView list = activity.findViewById(android.R.id.list);
        list.expandGroup(1);
        list.expandGroup(2);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);

        // The text size section lists small, medium and large; the wallpaper grid starts with the create and
        // the (hidden) own wallpaper tiles, then the stock wallpapers from 1 on
        ((RadioGroup) list.findViewById(R.id.personalizationRadioGroup)).getChildAt(2).performClick();
        ((ViewGroup) list.findViewById(R.id.personalizationFramesGrid)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ChatTextFormatter.FontSize.LARGE,
                ChatTextFormatter.FontSize.fromLabel(JoynPreferences.getTextSize(context)));
        assertEquals(2, JoynPreferences.getChatBackground(context));
    }
}
