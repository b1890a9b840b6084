/*
 * Keeps the launcher's dynamic shortcuts pointing at recent contacts for chats, calls and video
 * calls. load() creates one CursorLoader per source, registers this object with each under its own
 * id, and starts them once contacts are loaded. A contacts update event restarts all three. Each
 * finished load turns its rows into ShortcutInfo objects and replaces only the shortcuts of its
 * own type, so the three groups refresh independently.
 */
package com.meldalio.joyn.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.ipcall.IPCallData;
import com.brasavik.rcs.provider.threads.RichMessagingThreads;
import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ImageUtils;
import com.meldalio.joyn.contacts.ContactIdGroups;
import com.meldalio.joyn.contacts.profile.ui.AvatarBitmapBuilder;
import com.meldalio.joyn.contacts.profile.ui.ContactAvatarDrawable;
import com.meldalio.joyn.ipcall.IpCallIntents;
import com.meldalio.joyn.messaging.chat.ChatIntents;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.contacts.ContactUtils;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import timber.log.Timber;

@RequiresApi(android.os.Build.VERSION_CODES.N_MR1)
public final class DynamicShortcutManager implements Loader.OnLoadCompleteListener {
    private ContactsApi2 contactsApi;
    private Context context;

    private CursorLoader threadsLoader;

    private CursorLoader callsLoader;

    private CursorLoader ipCallLoader;

    public DynamicShortcutManager(Context context, ContactsApi2 contactsApi) {
        this.context = context;
        this.contactsApi = contactsApi;
    }

    private ShortcutInfo createShortcut(PhoneNumber number, ShortcutType type) {
        // The display name serves as both labels and is also given to the avatar builder.
        String name = contactsApi.getDisplayName(number);
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.round_profile_view_large_icon_size);
        Bitmap contactPhoto = null;
        Contact contact = contactsApi.getContact(number);
        // Without a matching contact no photo is loaded, and the avatar is built from the name,
        // the placeholder and a color derived from the number, so one number always gets the same
        // color.
        if (contact != null) {
            contactPhoto = ContactUtils.loadContactPhoto(context, contact.getId(), iconSize, iconSize);
        }
        Bitmap shortcutIconBitmap = AvatarBitmapBuilder.create(context)
                .setName(name)
                .setPhoto(contactPhoto)
                .setPlaceholder(R.drawable.ic_profile_unknown)
                .setSize(iconSize, iconSize)
                .setBackgroundColor(ContactAvatarDrawable.colorFor(number.getNumber()))
                .resetTextColor()
                .setTextSizeRes(R.dimen.round_profile_view_textSize_large)
                .build();
        Bitmap resultBitmap = ImageUtils.toCircularBitmap(shortcutIconBitmap, iconSize, iconSize);

        // The id is the type prefix plus the number: "chat_" and "+4912345" give "chat_+4912345".
        // One contact can therefore hold one shortcut of each type.
        ShortcutInfo.Builder shortcutBuilder = new ShortcutInfo.Builder(context, type.getShortcutId(number))
            .setShortLabel(name)
            .setLongLabel(name)
            .setIcon(Icon.createWithBitmap(resultBitmap))
            .setActivity(new ComponentName(context, type.getActivityName()));

        Intent intent;
        // CHAT and any unexpected type both open a one-to-one chat. CALL dials straight away with
        // ACTION_CALL, which needs the call phone permission when the shortcut is used.
        switch (type) {
            case CALL:
                intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number.getNumber()));
                break;
            case VIDEO_CALL:
                intent = IpCallIntents.createVideoCallIntent(context, number);
                break;
            case CHAT:
            default:
                intent = ChatIntents.createOne2OneChatIntent(context, number.getNumber(), true).setAction(Intent.ACTION_VIEW);
                break;
        }

        shortcutBuilder.setIntent(intent);

        return shortcutBuilder.build();
    }

    private void createCallShortcuts(@NonNull Cursor result) {
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        // An empty cursor yields an empty list, which still removes the old call shortcuts in
        // publishShortcuts.
        if (result.moveToFirst()) {
            do {
                PhoneNumber number = PhoneNumber.parse(result.getString(result.getColumnIndex("number")));
                ShortcutInfo shortcut = createShortcut(number, ShortcutType.CALL);
                shortcuts.add(shortcut);
            } while (result.moveToNext());
        }
        publishShortcuts(shortcuts, ShortcutType.CALL);
    }

    private void publishShortcuts(List<ShortcutInfo> shortcuts, ShortcutType type) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        // Only old shortcuts whose id starts with this type's prefix are removed, so publishing
        // chat shortcuts leaves call and video call shortcuts untouched.
        List<ShortcutInfo> oldShortcuts = shortcutManager.getDynamicShortcuts();
        List<String> oldShortcutIds = new ArrayList<>();
        for (ShortcutInfo info : oldShortcuts) {
            if (info.getId().startsWith(type.prefix)) oldShortcutIds.add(info.getId());
        }
        // Removal and addition share one try block, so if adding fails after the removal, this
        // type has no shortcuts until the next load.
        try {
            if (!CollectionUtils.isEmpty(oldShortcutIds)) shortcutManager.removeDynamicShortcuts(oldShortcutIds);
            shortcutManager.addDynamicShortcuts(shortcuts);
        } catch (Exception e) {
            Timber.d(e, "Problem creating dynamic shortcuts");
        }
    }

    private void createVideoCallShortcuts(@NonNull Cursor cursor) {
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                ShortcutInfo shortcut = createShortcut(PhoneNumber.parse(cursor.getString(cursor.getColumnIndex("contact"))), ShortcutType.VIDEO_CALL);
                shortcuts.add(shortcut);
            } while (cursor.moveToNext());
        }
        publishShortcuts(shortcuts, ShortcutType.VIDEO_CALL);
    }

    public void load() {
        // This query takes threads with th_type 1, newest first. The LIMIT 3 appended to each sort
        // order caps each query at three rows.
        threadsLoader = new CursorLoader(
                context,
                RichMessagingThreads.CONTENT_URI,
                new String[] { "msg_from"},
                "th_type=?",
                new String[] { "1"},
                "msg_date DESC LIMIT 3");
        threadsLoader.registerListener(1, this);
        // Call log groups whose number is "-1" are excluded.
        callsLoader = new CursorLoader(
                context,
                EnrichedCallLog.Calls.CONTENT_URI_GROUP,
                new String[]{ "number"},
                "number!= ?",
                new String[]{ "-1"},
                "date DESC LIMIT 3");
        callsLoader.registerListener(2, this);

        // This query takes distinct contacts from the IP call data, newest first.
        ipCallLoader = new CursorLoader(
                context,
                IPCallData.getContentDistinctUri(context),
                new String[]{ "contact"},
                null,
                null,
                "_date DESC LIMIT 3");

        ipCallLoader.registerListener(3, this);

        // Before contacts finish loading nothing starts; onContactsUpdated starts all three later,
        // so names and photos come from loaded contacts.
        if (contactsApi.isContactsLoaded()) {
            threadsLoader.startLoading();
            callsLoader.startLoading();
            ipCallLoader.startLoading();
        }


        // The check keeps a repeated load() from registering twice with EventBus, which throws on
        // a duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread, like the loader callbacks. It is only reached after load() has
     * registered this object, so the loaders already exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactsUpdated(ContactIdGroups groups) {
        Timber.v("Contacts updated, reloading", new Object[0]);
        threadsLoader.startLoading();
        callsLoader.startLoading();
        ipCallLoader.startLoading();
    }

    @Override
    public void onLoadComplete(Loader loader, Object data) {
        Cursor result = (Cursor) data;
        // These ids match the ones passed to registerListener in load(): 1 is chat threads, 2 is
        // calls and 3 is video calls.
        switch (loader.getId()) {
            case 1:
                List<ShortcutInfo> shortcuts = new ArrayList<>();
                if (result.moveToFirst()) {
                    do {
                        PhoneNumber number = PhoneNumber.parse(result.getString(result.getColumnIndex("msg_from")));
                        ShortcutInfo shortcut = createShortcut(number, ShortcutType.CHAT);
                        shortcuts.add(shortcut);
                    } while (result.moveToNext());
                }
                publishShortcuts(shortcuts, ShortcutType.CHAT);
                break;
            case 2:
                createCallShortcuts(result);
                break;
            case 3:
                createVideoCallShortcuts(result);
        }
    }

    enum ShortcutType {
        CHAT("chat_", "com.meldalio.joyn.JoynSplashChatActivity"),
        CALL("call_", "com.meldalio.joyn.JoynSplashCallActivity"),
        VIDEO_CALL("video_call_", "com.meldalio.joyn.JoynSplashVideoCallActivity");

        /**
         * Besides forming ids, the prefix selects which old shortcuts publishShortcuts removes, so
         * no prefix may be the start of another; "call_" is not the start of "video_call_".
         */
        private String prefix;

        private String activityName;

        ShortcutType(String prefix, String activityName) {
            this.prefix = prefix;
            this.activityName = activityName;
        }

        String getShortcutId(PhoneNumber number) {
            return prefix + number.getNumber();
        }

        String getActivityName() {
            return this.activityName;
        }

    }
}
