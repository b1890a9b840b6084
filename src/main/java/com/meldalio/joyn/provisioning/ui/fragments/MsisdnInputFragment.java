/*
 * Screen for entering an MSISDN during provisioning, backed by a view model scoped to the host
 * activity. onCreate injects the notification manager, starts the view model's timeout and
 * observes both submission and timeout, and either one closes the activity. onViewCreated wires
 * the submit click listener and MsisdnTextWatcher, which enables the button only for text the view
 * model accepts. Views are looked up once and then served from a per-view cache.
 */
package com.meldalio.joyn.provisioning.ui.fragments;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.ResourceIds;
import com.meldalio.joyn.notifications.ChatNotificationManager;
import com.meldalio.joyn.provisioning.ui.models.ProvisioningMsisdnInputViewModel;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.HashMap;

import javax.inject.Inject;

public final class MsisdnInputFragment extends Fragment {

    @Inject
    public ChatNotificationManager notifications;

    private ProvisioningMsisdnInputViewModel viewModel;
    private HashMap viewCache;

    /**
     * Static accessor that lets the helper listeners in this package reach the private view model.
     */
    public static final ProvisioningMsisdnInputViewModel getViewModel(MsisdnInputFragment fragment) {
        return fragment.viewModel;
    }

    /**
     * Returns null, without caching, before the view exists. Otherwise it looks the id up once and
     * serves later calls from the map. A lookup that found nothing is stored as null, so it is
     * retried on the next call.
     */
    public final View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view;
        if ((view = (View)this.viewCache.get(id)) == null) {
            View root;
            if ((root = this.getView()) == null) {
                return null;
            } else {
                view = root.findViewById(id);
                this.viewCache.put(id, view);
                return view;
            }
        } else {
            return view;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before startTimeout below, which receives the injected notification
        // manager.
        RcsApplication.getRcsComponent().inject(this);

        FragmentActivity activity = getActivity();
        // Scoping to the activity means the same instance survives configuration changes and is
        // shared with anything else in that activity that asks for this class.
        ViewModel providedModel = ViewModelProviders.of(activity).get(ProvisioningMsisdnInputViewModel.class);
        viewModel = (ProvisioningMsisdnInputViewModel) providedModel;

        ProvisioningMsisdnInputViewModel model = viewModel;

        model.startTimeout(notifications);
        // The observers are tied to this fragment's lifecycle, so their callbacks stop once the
        // fragment is destroyed.
        model.getSubmitted().observe((LifecycleOwner) this, new MsisdnCompletedObserver<>(this));
        model.getTimeoutState().observe((LifecycleOwner) this, new MsisdnErrorObserver<>(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_provisioning_msisdn_input, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.viewCache != null) {
            // Cleared because the cached views belong to the destroyed hierarchy; after that,
            // findCachedView looks ids up in the new one.
            this.viewCache.clear();
        }
    }

    @Override
    public void onPause() {
        ViewUtils.hideKeyboard((EditText) this.findCachedView(ResourceIds.ViewIds.provisioningMsisdnInput));
        // Runs before super.onPause() on every pause, so the view model's cancel check happens
        // each time the screen leaves the foreground.
        viewModel.cancelIfNotSubmitted();
        super.onPause();
    }

    @Override
    public void onResume() {
        viewModel.finishInput();
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((Button) this.findCachedView(ResourceIds.ViewIds.provisioningMsisdnSubmit)).setOnClickListener((View.OnClickListener)(new MsisdnSubmitClickListener(this)));
        Button button = (Button) this.findCachedView(ResourceIds.ViewIds.provisioningMsisdnSubmit);
        // Starts disabled; MsisdnTextWatcher enables it once the text passes isValidMsisdn.
        button.setEnabled(false);
        ((EditText) this.findCachedView(ResourceIds.ViewIds.provisioningMsisdnInput)).addTextChangedListener((TextWatcher)(new MsisdnTextWatcher(this)));
    }
}
