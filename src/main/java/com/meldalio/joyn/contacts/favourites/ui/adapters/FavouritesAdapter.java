/*
 * Supplies the horizontal favourites row from two lists, the full list and a filtered one; the
 * filtering flag picks which list every count, id, bind and position check reads. search hands the
 * query to FavouriteFilter, which later fills filteredFavourites and sets the flag. Drag
 * reordering edits the full list through moveItem, then updatePositions writes the changed 1-based
 * positions to the FavouritesStore. Each Holder reports taps to the drag listener and starts a
 * drag on long press when no filter is active.
 */
package com.meldalio.joyn.contacts.favourites.ui.adapters;

import android.content.ClipData;
import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.precall.PreCallLauncher;
import com.meldalio.joyn.contacts.favourites.ui.widget.FavouritesRecyclerView;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;
import com.meldalio.rcslib.core.api.contacts.favorites.Favourite;
import com.meldalio.rcslib.core.api.contacts.favorites.FavouritesStore;
import com.meldalio.rcslib.utils.SpanUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FavouritesAdapter extends RecyclerView.Adapter {
    private TextView countView;
    private Context context;
    private int countFormatRes;
    private FavouritesRecyclerView.OnFavouriteDragListener listener;

    /**
     * True only while a non-blank query has published results; FavouriteFilter.publishResults sets
     * it.
     */
    boolean filtering;
    private Filter filter = new FavouriteFilter(this);
    /** Set of items displayed in case of a match. */
    List<Favourite> filteredFavourites = Collections.emptyList();
    /** Non-filtered items. */
    List<Favourite> favourites = Collections.emptyList();
    private LayoutInflater inflater;
    private FavouritesStore orderListener;
    /**
     * The last query passed to search, reused to highlight matches in the bound names.
     */
    private String searchQuery;
    /**
     * Passed to getPreferredName to choose the form of the name; changing it rebinds every row.
     */
    private boolean preferFullName;

    public FavouritesAdapter(final Context context, FavouritesRecyclerView.OnFavouriteDragListener listener) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.listener = listener;
        filtering = false;
        // The stable ids come from getItemId, which uses each favourite's id.
        setHasStableIds(true);
    }

    /**
     * Moves the favourite from {@code from} index to {@code to} index.
     *
     * @param from Index of the element to be moved.
     * @param to Index of the element after the move.
     */
    public final void moveItem(int from, int to) {
        // Move the entry at new position
        final Favourite favourite = favourites.remove(from);
        // Works on the unfiltered list only: for [A, B, C] with from 0 and to 2, removing A gives
        // [B, C], and inserting at 2 gives [B, C, A].
        favourites.add(to, favourite);

        // Notify the change
        notifyItemMoved(from, to);
    }

    /**
     * countFormatRes must be a format string that takes one argument, because getItemCount fills
     * the item count into it.
     */
    public final void setCountView(TextView countView, @StringRes int countFormatRes) {
        this.countView = countView;
        this.countFormatRes = countFormatRes;
    }

    public final void setOrderListener(FavouritesStore favouritesStore) {
        this.orderListener = favouritesStore;
    }

    public final void search(String query) {
        searchQuery = query;
        if (filter != null) {
            // Filtering runs in the background, so the list changes only when publishResults runs
            // later.
            filter.filter(searchQuery);
        }
    }

    public final void updateFavourites(List<Favourite> newFavourites) {
        // Passing a list equal to the current one causes no redraw.
        if (!favourites.equals(newFavourites)) {
            favourites = newFavourites;
            notifyDataSetChanged();
        }
    }

    public final void setPreferFullName(boolean preferFullName) {
        if (this.preferFullName != preferFullName) {
            this.preferFullName = preferFullName;
            notifyDataSetChanged();
        }
    }

    public final boolean isPositionValid(int position) {
        // Bounds are checked against the list being shown, so the same position can be valid in
        // one mode and invalid in the other.
        return filtering ? position >= 0 && position < filteredFavourites.size() : position >= 0 && position < favourites.size();
    }

    public final void updatePositions(int from, int to) {
        // Without a store, positions are neither renumbered nor saved.
        if (this.orderListener == null) {
            return;
        }

        // The span between the two indices, with both ends included, covers every slot a move can
        // shift.
        int toReordernFrom = Math.min(from, to);
        int toReorderUntil = Math.max(from, to);

        if (toReordernFrom < 0 || toReorderUntil > favourites.size()) {
            return;
        }

        List<Favourite> favouritesToUpdate = new ArrayList<>();

        // Stored positions are 1-based: after moving index 0 to 2, indices 0, 1 and 2 get
        // positions 1, 2 and 3, and only favourites whose stored position differs are collected
        // and saved.
        for (int i = toReordernFrom; i < toReorderUntil + 1; i++) {
            Favourite favourite = favourites.get(i);
            final int newPosition = i + 1;
            if (favourite.getPosition() != newPosition) {
                favourite.setPosition(newPosition);
                favouritesToUpdate.add(favourite);
            }
        }

        orderListener.saveOrder(favouritesToUpdate);
    }

    @Override
    public final int getItemCount() {
        // Each call also rewrites the text of the count view, so the title follows the shown count
        // whenever RecyclerView asks for it.
        int itemCount = filtering ? filteredFavourites.size() : favourites.size();
        if (countView != null) {
            countView.setText(context.getString(countFormatRes, itemCount));
        }
        return itemCount;
    }

    @Override
    public final long getItemId(int position) {
        if (filtering) {
            if (isPositionValid(position)) {
                return filteredFavourites.get(position).getId();
            }

        } else {
            if (isPositionValid(position)) {
                return favourites.get(position).getId();
            }
        }

        // Returned for any position outside the list being shown.
        return RecyclerView.NO_ID;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Holder favHolder = (Holder) holder;
        final Favourite favourite = filtering ? filteredFavourites.get(position) : favourites.get(position);
        final String displayName = favourite.getPreferredName(preferFullName);

        favHolder.profilePhoto.loadContactPicture(favourite.getId());
        // While filtering, the name is shown with the query highlighted; otherwise it is shown
        // trimmed.
        favHolder.displayName.setText(filtering ? SpanUtils.highlight(displayName, searchQuery) : displayName.trim());
        // The holder keeps the favourite so that its click handler can pass it to the listener.
        favHolder.setFavourite(favourite);

        boolean canEnrichCall = false;
        // The enrich-call button is shown if at least one number supports the call composer; the
        // loop stops at the first such number.
        for (int i = 0; i < favourite.getPhoneCount(); i++) {
            if (PreCallLauncher.supportsCallComposer(favourite.getPhones()[i].getNumber())) {
                canEnrichCall = true;
                break;
            }
        }
        favHolder.enrichCallButton.setVisibility(canEnrichCall? View.VISIBLE: View.GONE);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.call_log_favourite_item, parent, false));
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        @SuppressWarnings("WeakerAccess")
        @BindView(R.id.call_log_favourite_item_photo)
        ContactImageView profilePhoto;
        @SuppressWarnings("WeakerAccess")
        @BindView(R.id.call_log_favourite_item_enrich_call)
        View enrichCallButton;
        @SuppressWarnings("WeakerAccess")
        @BindView(R.id.call_log_favourite_item_display_name)
        TextView displayName;

        private Favourite favourite;

        @OnClick({R.id.call_log_favourite_item_enrich_call, R.id.ll_root})
        void onClick(View view) {
            // The boolean tells the listener whether the enrich-call button was tapped rather than
            // the row.
            listener.onFavouriteMoved(favourite, view.getId() == R.id.call_log_favourite_item_enrich_call);
        }

        @OnTouch(R.id.call_log_favourite_item_enrich_call)
        boolean disallowEvent(View view, MotionEvent event) {
            // Stops the parent, such as the scrolling list, from taking over the gesture on this
            // button; returning false lets the click still be handled.
            view.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }

        @Override
        public boolean onLongClick(final View v) {
            // Dragging is off while a filter is active, because moveItem and updatePositions index
            // the unfiltered list.
            if (!filtering) {
                // The row is hidden in place while its shadow is dragged; the string passed as
                // local state marks the drag as a favourite drag.
                v.setVisibility(View.INVISIBLE);
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                v.startDrag(data, shadowBuilder, "com.meldalio.joyn.FAVOURITE", 0);
            }
            // Always consumes the long press, even when no drag starts.
            return true;
        }

        public Holder(View inflate) {
            super(inflate);
            // The long press is caught on the whole row view; ButterKnife.bind attaches the click
            // and touch handlers.
            inflate.setOnLongClickListener(this);
            ButterKnife.bind(this, inflate);
        }

        final void setFavourite(Favourite favourite) {
            this.favourite = favourite;
        }
    }

}
