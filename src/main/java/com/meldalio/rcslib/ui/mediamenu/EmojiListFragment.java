/*
 * Shows one emoji category as a six-column grid and owns the tones popup state that
 * EmojiItemCallback and EmojiTouchListener share through its package fields. A long press on an
 * emoji with children shows the popup and switches touches to EmojiTouchListener; choosing a tone
 * or dismissing switches them back. The recent page reloads its items on start and, while started,
 * on each MenuDivider event posted to the default EventBus.
 */
package com.meldalio.rcslib.ui.mediamenu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldalio.rcslib.R;

import com.meldalio.rcslib.ui.mediamenu.item.MenuDivider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class EmojiListFragment extends Fragment {

    public interface EmojiSelectionListener {
        void onTextSelected(Spanned text);
    }

    public interface EmojiListenerProvider {
        EmojiSelectionListener getEmojiListener();
    }

    private EmojiCategory page;
    /**
     * True when the category name is "recent"; selections on that page are not added to the recent
     * list again.
     */
    boolean recentPage;
    EmojiTonesPopup tonesPopup;

    private EmojiRecyclerView contentView;
    private EmojiGridAdapter adapter;

    /**
     * Set while the tones popup is attached; EmojiTouchListener checks it to decide whether a
     * touch belongs to the popup.
     */
    boolean popupShowing;
    private View.OnTouchListener touchListener = new EmojiTouchListener(this);

    /**
     * Taken from the host activity in onCreateView; stays null if the activity is not an
     * EmojiListenerProvider, and clicks are then only logged.
     */
    EmojiSelectionListener listener;

    interface TouchBlocker {
        void setTouchListener(boolean blockTouch, View.OnTouchListener listener);
    }

    /**
     * The category is stored under "extra_page", which onCreateView reads back, so the fragment
     * has to be created here.
     */
    public static EmojiListFragment newInstance(EmojiCategory page) {
        EmojiListFragment fragment = new EmojiListFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_page", page);
        fragment.setArguments(args);
        return fragment;
    }

    final void dismissTonesPopup() {
        ((ViewGroup) tonesPopup.getRootView()).removeView(tonesPopup);
        popupShowing = false;
    }

    /**
     * Shared by every instance; it must be set before any long press reaches setTouchBlocking.
     */
    private static TouchBlocker touchBlockerFactory;

    public static void setTouchBlockerFactory(TouchBlocker blocker) {
        touchBlockerFactory = blocker;
    }

    /**
     * Passing true enables scrolling and removes the touch listener; false disables scrolling and
     * sends every grid touch to EmojiTouchListener.
     */
    void updateTouchHandling(boolean block) {
        contentView.setScrollEnabled(block);
        contentView.setOnTouchListener(block ? null : touchListener);
        contentView.setTouchListener(block ? null : touchListener);
    }

    final void setTouchBlocking(boolean block) {
        touchBlockerFactory.setTouchListener(block, block ? null : touchListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_emoji_list, container, false);

        // Inflated without a parent; it is attached to the window root only while shown.
        tonesPopup = (EmojiTonesPopup) inflater.inflate(R.layout.emoji_tone_popup, null);

        page = (EmojiCategory) getArguments().getSerializable("extra_page");
        recentPage = TextUtils.equals(page.getName(), "recent");
        contentView = (EmojiRecyclerView) root.findViewById(R.id.rv_content);
        adapter = new EmojiGridAdapter(
                EmojiManager.getEmojisForCategory(page.getName()),
                new EmojiItemCallback(this),
                EmojiManager.getPicasso(getContext()));
        contentView.setAdapter(adapter);
        contentView.setLayoutManager(new GridLayoutManager(getContext(), 6));

        if (getActivity() instanceof EmojiListenerProvider) {
            listener = ((EmojiListenerProvider) getActivity()).getEmojiListener();
        }
        return root;
    }

    /**
     * Reloads the category's items on the main thread whenever a MenuDivider event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecentEmojiUpdated(MenuDivider event) {
        adapter.setItems(EmojiManager.getEmojisForCategory(page.getName()));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (recentPage) {
            adapter.setItems(EmojiManager.getEmojisForCategory(page.getName()));

            // EventBus rejects registering the same subscriber twice, so the check keeps repeated
            // onStart calls from failing.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (recentPage) {
            // Only the recent page registered in onStart, so only it unregisters.
            EventBus.getDefault().unregister(this);
        }
    }


}
