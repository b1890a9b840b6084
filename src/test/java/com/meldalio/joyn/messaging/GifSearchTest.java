/*
 * Drives a one-to-one chat screen under Robolectric through the media menu's GIF page, a word
 * search and a tap on the first result, then reads the buddy's newest history row to check the GIF
 * went out as a file. The service is switched on and the buddy's capabilities are stored before
 * the screen is built. After each step the static idle helper waits, since loading and sending run
 * off the main thread. The After hook clears a static field so the next test's application is not
 * mixed with this one's.
 */
package com.meldalio.joyn.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.brasavik.rcs.provider.messaging.RichMessagingData;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.ShowApp;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.joyn.messaging.sharemenu.MediaMenuOption;
import com.meldalio.joyn.messaging.sharemenu.ui.adapters.ShareMenuPagerAdapter;
import com.meldalio.rcslib.core.api.messaging.ChatMessageType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * A GIF searched by a word on the media menu's GIF page of a one-to-one chat is found on the GIF search web service
 * and goes out in that chat as a file transfer of the GIF.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShowApp.Phone.class)
public class GifSearchTest {

    /**
     * The buddy's number, which is also the chat id the history query filters on below.
     */
    private static final String BUDDY = "+4915166666666";

    /**
     * Runs three rounds, each draining the main looper over two seconds of simulated time and then
     * sleeping 300 ms of real time, so results that background threads post back are run in the
     * next round; each call costs about 900 ms of real time.
     */
    private static void idle() throws InterruptedException {
        // The GIF loader and the file task work on their own threads
        for (int i = 0; i < 3; i++) {
            // idleFor also advances the looper's clock, so posts delayed by up to two seconds run
            // as well as those already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(300);
        }
    }

    /**
     * The chat's view model factory keeps the first application it is given in a static; one process on a phone has
     * one application, but the next test has another
     */
    @After
    public void forgetApplication() throws ReflectiveOperationException {
        // The private static is reached by its name; getDeclaredField throws NoSuchFieldException
        // if the field is not there, and then the hook fails.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        // The receiver is null because the field is static; with the field cleared, the factory is
        // built again for the next test's application.
        factory.set(null, null);
    }

    @Test
    public void gifSearchedByWordIsSentAsFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The settings and capabilities are written before the screen is built, so they are in
        // place when setup runs its lifecycle.
        RcsSettings.getInstance().setServiceActivationState(true);
        Capabilities capabilities = new Capabilities();
        capabilities.setImSessionSupport(true);
        capabilities.setFileTransferSupport(true);
        capabilities.setTimestamp(System.currentTimeMillis());
        ContactsManager.getInstance().setContactCapabilities(BUDDY, capabilities);
        Intent intent = ChatIntents.createOne2OneChatIntent(app, BUDDY, true);
        // buildActivity needs a Class, so the class the intent names is loaded and narrowed;
        // asSubclass throws ClassCastException if it is not an AppCompatActivity. setup takes the
        // screen through create, start and resume until it is visible.
        ActivityController<? extends AppCompatActivity> screen = Robolectric.buildActivity(Class.forName(
                intent.getComponent().getClassName()).asSubclass(AppCompatActivity.class), intent).setup();
        AppCompatActivity chat = screen.get();
        idle();

        // The pager is looked up only after this click, once the media menu is open.
        chat.findViewById(R.id.chat_input_button_media).performClick();
        ViewPager pager = chat.findViewById(R.id.media_menu_view_pager);
        // Every page is checked for the GIF option rather than relying on a fixed index, so a
        // change in page order does not break the test.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (((ShareMenuPagerAdapter) pager.getAdapter()).getOption(i) == MediaMenuOption.GIF) {
                // false switches pages at once, without a smooth scroll.
                pager.setCurrentItem(i, false);
            }
        }
        idle();

        EditText search = chat.findViewById(R.id.chat_input_search_view);
        search.setText("cat");
        // The search runs on the IME search action, not on the text change.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        RecyclerView results = chat.findViewById(R.id.gif_recycler_view);
        // The search for the word is expected to return exactly two GIFs.
        assertEquals(2, results.getAdapter().getItemCount());

        // a tap on the first GIF
        View gif = results.getChildAt(0);
        // Both events share the same down time and the up comes 50 ms later, so together they
        // count as a tap.
        long now = SystemClock.uptimeMillis();
        // getX and getY are relative to the RecyclerView, which is the view receiving the events,
        // so the point lies 5 px inside the first child's top-left corner.
        results.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, gif.getX() + 5, gif.getY() + 5, 0));
        results.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, gif.getX() + 5, gif.getY() + 5, 0));
        idle();

        // Sorting by _id DESC puts the newest row of the buddy's chat first.
        Cursor row = app.getContentResolver().query(RichMessagingData.CONTENT_URI, new String[] {"type", "_data"},
                "chat_id = ?", new String[] {BUDDY}, "_id DESC");
        assertTrue(row.moveToFirst());
        assertEquals(ChatMessageType.CHAT_MESSAGE_FT_OUT.getCode(), row.getInt(0));
        // The path doubles as the failure message, so a failed check shows it.
        assertTrue(row.getString(1), row.getString(1).endsWith("cat.gif"));
        // A length above zero shows the GIF's bytes were written; File.length also returns 0 for a
        // missing file.
        assertTrue(new File(row.getString(1)).length() > 0);
        row.close();
        // Takes the screen down in lifecycle order.
        screen.pause().stop().destroy();
    }
}
