/*
 * Builds the fragment shown for each share menu page. The pager adapter passes in a menu option,
 * and createFragment compares it with equals against the known ShareOption and MediaMenuOption
 * values in a fixed order, returning a new fragment on each call. An option that matches nothing
 * gets a plain empty Fragment, so the method never returns null.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.support.v4.app.Fragment;

import com.meldalio.joyn.malmal.ui.fragments.QuickMalmalFragment;
import com.meldalio.joyn.messaging.sharemenu.MediaMenuOption;
import com.meldalio.joyn.messaging.sharemenu.MenuOption;
import com.meldalio.joyn.messaging.sharemenu.ShareOption;
import com.meldalio.joyn.messaging.sharemenu.ui.adapters.ShareMenuPagerAdapter;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.ContactShareFragment;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.EmojiMenuFragment;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.GalleryFragment;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.GifMenuFragment;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.QuickCameraFragment;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.ShareMenuLocationFragment;
import com.meldalio.joyn.messaging.sharemenu.ui.fragments.StickersMenuFragment;

final class ShareMenuFragmentProvider implements ShareMenuPagerAdapter.FragmentFactory {
    final BaseChatActivity activity;

    ShareMenuFragmentProvider(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final Fragment createFragment(MenuOption menuOption) {
        // Share options are checked first: camera, gallery, location, paint and contacts. The
        // camera, gallery, paint and contacts fragments come from static newInstance methods,
        // while location uses a plain constructor.
        if (ShareOption.CAMERA.equals(menuOption)) {
            return QuickCameraFragment.newInstance();
        } else if (ShareOption.GALLERY.equals(menuOption)) {
            return GalleryFragment.newInstance();
        } else {
            if (ShareOption.LOCATION.equals(menuOption)) {
                return new ShareMenuLocationFragment();
            } else {
                if (ShareOption.PAINT.equals(menuOption)) {
                    return QuickMalmalFragment.newInstance();
                } else {
                    if (ShareOption.CONTACTS.equals(menuOption)) {
                        return ContactShareFragment.newInstance();
                    } else {
                        // Media menu options (GIF, emoji and stickers) are checked only after
                        // every share option has failed to match, and each is created with a plain
                        // constructor.
                        if (MediaMenuOption.GIF.equals(menuOption)) {
                            return new GifMenuFragment();
                        }
                        if (MediaMenuOption.EMOJI.equals(menuOption)) {
                            return new EmojiMenuFragment();
                        }
                        if (MediaMenuOption.STICKERS.equals(menuOption)) {
                            return new StickersMenuFragment();
                        }
                        // This blank fallback page means the pager adapter always receives a
                        // fragment, even for an option with no mapping here.
                        return new Fragment();
                    }
                }
            }
        }
    }
}
