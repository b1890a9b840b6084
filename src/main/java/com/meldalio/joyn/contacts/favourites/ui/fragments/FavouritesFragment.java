/*
 * Shows the favourite contacts in a horizontal list, loads them through the loader manager, and
 * reloads them when a contact-list event arrives on the EventBus. onCreateView builds the store,
 * the adapter and the list, then starts the loader; FavouritesLoaderCallbacks reads this
 * fragment's store, adapter and views, so they must exist first. A tap on a row reaches
 * onFavouriteMoved, which opens the profile, offers a number dialog, or calls the single number.
 * EventBus registration lasts from onResume to onPause, and onDestroyView tears down the loader,
 * the store and the bindings.
 */
package com.meldalio.joyn.contacts.favourites.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.CallHelper;
import com.meldalio.joyn.common.ui.dialogs.ListDialog;
import com.meldalio.joyn.common.ui.fragments.BasePermissionFragment;
import com.meldalio.joyn.calls.precall.PreCallLauncher;
import com.meldalio.joyn.contacts.ContactIdGroups;
import com.meldalio.joyn.contacts.favourites.ui.adapters.FavouritesAdapter;
import com.meldalio.joyn.contacts.favourites.ui.widget.FavouritesRecyclerView;
import com.meldalio.joyn.contacts.profile.ui.activities.ContactProfileActivity;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.contacts.favorites.Favourite;
import com.meldalio.rcslib.core.api.contacts.favorites.FavouritesStore;
import com.meldalio.rcslib.core.api.contacts.favorites.FavouritesStoreFactory;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import timber.log.Timber;

/**
 * <p>
 * The favourites fragment displays the favourite contacts.
 * <p>
 * If {@link #directCallMode} is disabled or no call can be placed, tapping on an item launches a
 * {@link ContactProfileActivity}. Otherwise a call is launched.
 * </p>
 */
public class FavouritesFragment extends BasePermissionFragment implements FavouritesRecyclerView.OnFavouriteDragListener {
    /**
     * Created in the constructor so that it exists before onCreateView starts the loader.
     */
    private FavouritesLoaderCallbacks loaderCallbacks;
    /**
     * Set by FavouritesFragment_MembersInjector through the inject call in onCreateView.
     */
    ContactsApi2 contactService;
    /** Launch a direct call instead of Contact Profile. */
    protected boolean directCallMode = false;
    @BindView(R.id.rv_favourites)
    FavouritesRecyclerView favouritesList;
    @BindView(R.id.tv_favourites_title)
    TextView favouritesTitle;
    private Unbinder unbinder;
    FavouritesAdapter adapter;
    FavouritesStore favouritesStore;

    /**
     * The time in ms of the last accepted tap, used to ignore taps less than a second apart.
     */
    private long lastClickTime;

    public FavouritesFragment() {
        super();
        loaderCallbacks = new FavouritesLoaderCallbacks(this);
    }

    public final void reloadFavourites() {
        // restartLoader drops any running load and builds a new loader through onCreateLoader.
        getLoaderManager().restartLoader(R.id.loader_fragment_call_log_favs, null, loaderCallbacks);
    }


    @Override
    public final void onFavouriteMoved(final Favourite favourite, final boolean withVideo) {
        // A tap within 1000 ms of the last accepted one is ignored: after an accepted tap at 5000,
        // a tap at 5800 gives 800 and is dropped, while one at 6100 gives 1100 and is taken.
        if ((System.currentTimeMillis() - lastClickTime) > 1000) {
            lastClickTime = System.currentTimeMillis();
            // The profile opens when direct-call mode is off or the device cannot place a call; a
            // call is attempted only otherwise.
            if (!directCallMode || !CallHelper.canPlaceCall(getActivity())) {
                startActivity(ContactProfileActivity.createIntent(getActivity(), favourite.getPrimaryNumberString()));

            } else if (favourite != null) {

                if (favourite.getPhoneCount() == 0) {
                    return;
                }

                // With several numbers, the user picks one from a dialog; the item ids are the
                // phone indices, which ContactItemClickListener uses to find the number.
                if (favourite.getPhoneCount() > 1) {
                    ListDialog.Builder builder = new ListDialog.Builder(getContext())
                            .setTitle(favourite.getPreferredName(JoynPreferences.isContactsOrderLastName(getContext())))
                            .setOnItemClickListener(new ContactItemClickListener(this, favourite, withVideo));
                    for (int i = 0; i < favourite.getPhones().length; i++) {

                        Contact.Phone phone = favourite.getPhones()[i];
                        // Each entry reads as the phone type label, a colon and the number, with
                        // an IM indicator icon when the number is IM capable and no icon
                        // otherwise.
                        builder.addItem((String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                                getResources(), phone.getType(), null)
                                + ": "
                                + phone.getNumber(),
                                i, true, false, ContactsApi2.isImCapable(phone.getNumber()) ?
                                        R.drawable.ic_contact_list_im_indicator : 0);
                    }
                    Dialog dialog = builder
                            .create();
                    dialog.show();

                } else {
                    // A single number is called directly if it is valid; otherwise only a debug
                    // line is logged.
                    PhoneNumber number = favourite.getPrimaryPhoneNumber();
                    if (number.isValid()) {
                        new PreCallLauncher.Builder(number)
                                .setUsePreCall(withVideo)
                                .setActivity(getActivity())
                                .build()
                                .startCall();
                    } else {
                        Timber.d("Contact don't have a primary phone. %1$s", favourite);
                    }
                }
            }
        }
    }

    public final void filterFavourites(String query) {
        // The adapter exists only after onCreateView has run.
        adapter.search(query);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_favourites;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        RcsApplication.getRcsComponent().inject(this);

        // Created before initLoader, because onCreateLoader passes this store to the loader.
        favouritesStore = FavouritesStoreFactory.create(getActivity());

        favouritesTitle.setText(directCallMode ? R.string.direct_call_title : R.string.favourite_title);
        adapter = new FavouritesAdapter(getContext(), this);
        // The title doubles as the count view: getItemCount rewrites it with the shown count.
        adapter.setCountView(favouritesTitle, directCallMode ? R.string.direct_call_title_count : R.string.favourite_title_count);
        favouritesList.setAdapter(adapter);
        favouritesList.setHasFixedSize(true);
        favouritesList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                false));
        favouritesList.setItemAnimator(new DefaultItemAnimator());
        favouritesList.setClipChildren(true);
        ViewCompat.setNestedScrollingEnabled(favouritesList, isNestedScrollingContentEnabled());

        // The same store receives the reordered positions from the adapter.
        adapter.setOrderListener(favouritesStore);

        // initLoader reuses an existing loader with this id if there is one, and otherwise creates
        // it.
        getLoaderManager().initLoader(R.id.loader_fragment_call_log_favs, null, loaderCallbacks);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader is destroyed before the store it reads is closed.
        getLoaderManager().destroyLoader(R.id.loader_fragment_call_log_favs);
        favouritesStore.close();
        // unbind nulls the bound views, and a second call throws.
        unbinder.unbind();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventContactList(ContactIdGroups update) {
        // No reload happens while the user drags, so the list is not replaced during the drag.
        if (favouritesList.isDragging()) {
            return;
        }
        getLoaderManager().restartLoader(R.id.loader_fragment_call_log_favs, null, loaderCallbacks);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Events are received only between onResume and onPause.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume, so a name-order setting changed elsewhere shows when the user
        // returns.
        adapter.setPreferFullName(JoynPreferences.isContactsOrderLastName(getContext()));
        // EventBus rejects registering the same subscriber twice, so this check prevents a second
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
