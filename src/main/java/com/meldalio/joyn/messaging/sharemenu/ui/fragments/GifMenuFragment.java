/*
 * Shows a two-column grid of GIFs loaded by a GiphyLoader and lets the user search for and send
 * them through the host activity. The loader starts in onCreateView and is restarted under the
 * same id whenever the search tag changes, either from the keyboard's search action or from a
 * share-menu event. onCreateLoader reads the current tag and shows the progress bar, and
 * onLoadFinished copies the results into the list the adapter holds. EventBus events reach this
 * fragment only between onResume and onPause, and every call to the host is skipped unless the
 * activity implements GifMenuHost.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.fragments.BasePermissionFragment;
import com.meldalio.joyn.common.ui.widget.SwipeTouchListener;
import com.meldalio.joyn.messaging.chat.ui.widget.ChatCustomEditText;
import com.meldalio.joyn.messaging.sharemenu.GifItem;
import com.meldalio.joyn.messaging.sharemenu.GiphyLoader;
import com.meldalio.joyn.messaging.sharemenu.MediaMenuOption;
import com.meldalio.joyn.messaging.sharemenu.MenuOptionState;
import com.meldalio.joyn.messaging.sharemenu.ShareMenuDefaults;
import com.meldalio.joyn.messaging.sharemenu.ui.adapters.GifGridAdapter;
import com.meldalio.rcslib.utils.ViewUtils;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GifMenuFragment extends BasePermissionFragment implements LoaderManager.LoaderCallbacks,
        TextView.OnEditorActionListener, SwipeTouchListener.SwipeCallback, ChatCustomEditText.EditTextListener {

    @BindView(R.id.gif_recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.gif_progress_bar)
    ProgressBar progressBar;

    private Unbinder unbinder;

    /**
     * initLoader and restartLoader both use this id, so a restart replaces the single GIF loader
     * instead of adding another.
     */
    private static final int GIF_LOADER_ID = 1;
    private GifGridAdapter gridAdapter;
    /**
     * Package visible so that GifSearchClickListener can reach the host. It is captured in
     * onCreateView.
     */
    Activity activity;
    /**
     * Query passed to each new GiphyLoader. It is kept across state saves under the key
     * gifSearchTag.
     */
    private String searchTag;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_gif_menu;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View contentView = super.onCreateView(inflater, container, savedInstanceState);

        if (contentView != null) {
            unbinder = ButterKnife.bind(this, contentView);
        }

        activity = getActivity();

        StaggeredGridLayoutManager manager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The adapter holds the same items list that onLoadFinished refills, so new results appear
        // after notifyDataSetChanged without a new adapter. items is already set here because
        // field initializers run before onCreateView.
        gridAdapter = new GifGridAdapter(items);
        recyclerView.setAdapter(gridAdapter);

        SwipeTouchListener swipeTouchListener = new SwipeTouchListener(activity, this);
        recyclerView.addOnItemTouchListener(swipeTouchListener);

        // Without a GifMenuHost activity, the search field and the search button are never wired,
        // so no search can start.
        if (activity instanceof GifMenuHost) {
            ChatCustomEditText chatCustomEditText = ((GifMenuHost) activity).getSearchField();
            chatCustomEditText.setOnEditorActionListener(this);
            chatCustomEditText.setCallback(this);
            chatCustomEditText.setHint(R.string.gif_search_hint);
            ((GifMenuHost) activity).getSearchButton().setOnClickListener(searchClickListener);
        }

        // initLoader keeps an existing loader with this id instead of creating a new one, so a
        // changed tag takes effect only through restartLoader.
        getLoaderManager().initLoader(GIF_LOADER_ID, null, this);
        return contentView;
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy", new Object[0]);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Timber.d("onDestroyView", new Object[0]);
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onDetach() {
        Timber.d("onDetach", new Object[0]);
        super.onDetach();
    }

    @Override
    public Loader<List<GifItem>> onCreateLoader(int id, Bundle args) {
        // Hides the grid while a load runs; onLoadFinished reverses this.
        ViewUtils.setVisibilityIfChanged(progressBar, View.VISIBLE);
        ViewUtils.setVisibilityIfChanged(recyclerView, View.INVISIBLE);
        return new GiphyLoader(getContext(), searchTag);
    }

    private List<GifItem> items = new ArrayList<>();
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Results replace the list instead of being appended, so each search shows only its own
        // GIFs.
        items.clear();
        items.addAll((List<GifItem>)data);
        gridAdapter.notifyDataSetChanged();
        ViewUtils.setVisibilityIfChanged(progressBar, View.INVISIBLE);
        ViewUtils.setVisibilityIfChanged(recyclerView, View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        ViewUtils.setVisibilityIfChanged(progressBar, View.VISIBLE);
        ViewUtils.setVisibilityIfChanged(recyclerView, View.INVISIBLE);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action starts a query, and returning true consumes it. Any
        // other action returns false, so the field handles it as usual.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchTag = v.getText().toString();
            // Restarting discards the old loader, so onCreateLoader runs again with the new
            // searchTag.
            getLoaderManager().restartLoader(GIF_LOADER_ID, null, this);
            if (activity instanceof GifMenuHost) {
                ((GifMenuHost)activity).setSearching(true);
            }
            return true;
        }
        return false;
    }

    /**
     * Sticky, so the last posted state is delivered as soon as onResume registers. GIF with SHOW
     * opens the menu, and any other option or state closes it, except SEARCH, which leaves it
     * unchanged. For example, STICKERS with SHOW closes this menu, while GIF with SEARCH or
     * STICKERS with SEARCH changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMediaMenuUiChange(MenuOptionState menuOptionState) {
        if (activity instanceof GifMenuHost) {
            if (menuOptionState.getOption().compareTo(MediaMenuOption.GIF) == 0
                    && menuOptionState.getState() == MenuOptionState.Visibility.SHOW) {
                ((GifMenuHost)activity).setMenuVisible(true, false);
            } else if (menuOptionState.getState() != MenuOptionState.Visibility.SEARCH) {
                ((GifMenuHost)activity).setMenuVisible(false, false);
            }
        } 
    }

    /**
     * Acts only while the search field is visible: it closes the menu, clears the tag and reloads
     * the grid with the cleared tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventShareMenuFTStarted(ShareMenuDefaults shareMenuDefaults) {
        if (activity instanceof GifMenuHost &&
                ((GifMenuHost)activity).getSearchField().getVisibility() == View.VISIBLE) {
            ((GifMenuHost)activity).setMenuVisible(false, false);
            searchTag = "";
            getLoaderManager().restartLoader(GIF_LOADER_ID, null, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus rejects a second registration of the same subscriber, so registration is
        // checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("gifSearchTag", searchTag);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the tag saved in onSaveInstanceState, so any loader created after this
            // point uses the earlier query.
            searchTag = savedInstanceState.getString("gifSearchTag");
        }    
    }

    /**
     * Long presses and swipe moves are ignored, and isSwipeEnabled reports swiping as off.
     */
    @Override
    public void onItemLongPress(View view, int position) {}
    @Override
    public void onSwipeCancelled() {}
    @Override
    public boolean isSwipeEnabled() { return false; }
    @Override
    public boolean onSwipeMove(MotionEvent eventInitial, MotionEvent eventCurrent, View view, int position, float vX, float vY) { return false; }
    @Override
    public void onSwipeCompleted(MotionEvent event, View view, int position) {
        // Sends the URL of the item at the reported position. The empty and null checks skip the
        // call when nothing is loaded or the slot is null.
        if (activity instanceof GifMenuHost && !items.isEmpty() && items.get(position) != null) {
            ((GifMenuHost)activity).sendGif(items.get(position).getUrl());
        }
    }

    @Override
    public void onTextEdited() {
        if (activity instanceof GifMenuHost) {
            ((GifMenuHost) activity).setSearching(false);
        }
    }

    @Override
    public void onTextLayoutChanged() {
    }

    /**
     * The search field simply stops at its limit.
     */
    @Override
    public void onLengthExceeded(int maxLength) {
    }

    /**
     * Back on the keyboard ends the search.
     */
    @Override
    public void onBackPressed2() {
        if (activity instanceof GifMenuHost) {
            ((GifMenuHost) activity).setSearching(false);
        }
    }

    /**
     * The search field took the input: the host shows the search.
     */
    final void onSearchStarted() {
        // Called by GifSearchClickListener after it has closed the menu.
        if (activity instanceof GifMenuHost) {
            ((GifMenuHost) activity).setSearching(true);
        }
    }

    @Override
    public void onImageSent(Uri uri) {
    }

    @Override
    public void onImageInserted(Uri uri) {
    }

    /**
     * Created with this fragment at construction and attached to the host's search button in
     * onCreateView.
     */
    private View.OnClickListener searchClickListener = new GifSearchClickListener(this);

    /**
     * Contract the hosting activity implements for sending GIFs and searching. Callers pass
     * setMenuVisible flags of (true, false) when an event shows the GIF menu, (false, false) when
     * an event closes it, and (false, true) from the search button.
     */
    public interface GifMenuHost {
        void sendGif(String url);
        void setSearching(boolean isSearching);
        void setMenuVisible(boolean isMenuVisible, boolean isKeyboardVisible);
        ChatCustomEditText getSearchField();
        View getSearchButton();
    }
}
