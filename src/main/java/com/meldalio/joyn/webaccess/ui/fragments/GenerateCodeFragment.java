/*
 * Shows the token login screen. The generate button asks the web access service for a connection
 * code, and a ConnectionCode event later delivers the result, which is shown with a countdown to
 * its 120-second expiry. EventBus and a connectivity broadcast receiver are registered in onStart
 * and dropped in onStop, so results posted while stopped do not reach this fragment.
 * countDownTimer is replaced for each new code and cancelled on reset and on stop. Back, from the
 * key or the toolbar arrow, returns to the QR scan screen.
 */
package com.meldalio.joyn.webaccess.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.ui.BackPressListener;
import com.meldalio.joyn.common.ui.fragments.BasePermissionFragment;
import com.meldalio.joyn.common.ui.widget.LoadingWheelView;
import com.meldalio.joyn.common.ui.widget.actionbar.CustomToolBar;
import com.meldalio.joyn.webaccess.ConnectionCode;
import com.meldalio.joyn.webaccess.ui.WebAccessNavigator;
import com.meldalio.rcslib.chatsession.WebAccessManager;
import com.meldalio.rcslib.utils.SpanUtils;
import com.meldalio.rcslib.utils.StringUtils2;

import timber.log.Timber;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GenerateCodeFragment extends BasePermissionFragment implements BackPressListener {

    /**
     * Injected in onCreateView; both generateCode and the code result handler read it.
     */
    WebAccessManager service;

    @BindView(R.id.ab_custom_toolbar)
    CustomToolBar toolBar;
    @BindView(R.id.generate)
    Button generateButton;
    @BindView(R.id.go_to)
    TextView gotoView;
    @BindView(R.id.code)
    TextView codeView;
    @BindView(R.id.status)
    TextView statusView;
    @BindView(R.id.loading)
    LoadingWheelView loadingWheelView;

    private BroadcastReceiver connectivityReceiver;

    boolean firstRequest = true;

    CountDownTimer countDownTimer;

    private Unbinder unbinder;

    public static GenerateCodeFragment newInstance() {
        return new GenerateCodeFragment();
    }

    /**
     * Shows the remaining time as minutes and seconds, two digits each. For example, 95,500 ms
     * truncates to 95 s, giving 1 minute and 35 seconds, shown as 01 and 35. Nothing changes while
     * the fragment is not resumed.
     */
    final void showCountdown(long millisUntilFinished) {
        if(!isResumed()) {
            return;
        }

        long secondsAmount = millisUntilFinished / 1000;

        long minutes = secondsAmount / 60;
        long seconds = secondsAmount % 60;

        statusView.setText(getString(R.string.web_access_generate_code_validity_countdown,
                String.format(Locale.getDefault(), "%02d", minutes), String.format(Locale.getDefault(), "%02d", seconds)));
    }

    /**
     * Cancels and clears the timer, then queues ResetStatusRunnable on the root view so it runs on
     * the UI thread after the current message. When there is no view, nothing is queued.
     */
    final void resetCountdown() {
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if(getView() != null) {
            getView().post(new ResetStatusRunnable(this));
        }
    }

    /**
     * Hides the code, status and button and shows the loading wheel until
     * onEventWebRequestCodeResult answers. If the service refuses the request and reports invalid
     * parameters, the service is restarted instead.
     */
    @OnClick(R.id.generate)
    protected void generateCode() {
        generateButton.setVisibility(View.GONE);
        codeView.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        loadingWheelView.setVisibility(View.VISIBLE);
        if (service.requestCode()) {
            Timber.d("New code requested!");
        } else if (!service.hasValidParameters()) {
            Timber.d("Not possible use web access.");
            service.restart();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_web_access_generate_code;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells WebAccessActivity the key was used. Under any other host it returns
        // false, and the default back action runs.
        if(getActivity() instanceof WebAccessNavigator) {
            ((WebAccessNavigator) getActivity()).showQrCodeLogin();
            return true;
        }

        return false;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = super.onCreateView(inflater, container, savedInstanceState);
        // Injection runs before binding, so service is set before a click can reach generateCode.
        RcsApplication.getWebAccessComponent().injectGenerateCodeFragment(this);
        unbinder = ButterKnife.bind(this, mRootView);

        toolBar.setTitle(R.string.web_access_generate_code_title);
        toolBar.setNavigationOnClickListener(new GenerateCodeBackClickListener(this));

        // The go-to text is parsed from HTML, then web URLs are linkified, and last the app font
        // spans are applied to the resulting text.
        gotoView.setText(Html.fromHtml(getString(R.string.web_access_generate_code_goto)));
        gotoView.setMovementMethod(ScrollingMovementMethod.getInstance());
        Linkify.addLinks(gotoView, Linkify.WEB_URLS);
        SpanUtils.applyFontFamily(getContext(), (Spannable) gotoView.getText());

        return mRootView;
    }

    @Override
    public void onDestroy() {
        // unbinder is null when onCreateView never ran. The views stay bound until this point, not
        // just until the view is destroyed.
        if(unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventWebRequestCodeResult(ConnectionCode connectionCode) {
        // The wheel is hidden on both success and failure.
        loadingWheelView.setVisibility(View.GONE);

        // Success needs the event's success flag and a non-blank code in the event. The code shown
        // and its request time are then read back from the service.
        if(connectionCode.isSuccess() && !StringUtils2.isBlank(connectionCode.getCode())) {
            String code = service.getLastCode();
            long requestTime = service.getLastCodeTimestamp();

            long requestStartedTime = requestTime;
            long curTime = System.currentTimeMillis();
            long allSteps = 120_000;
            // Remaining validity is 120,000 ms minus the code's age. A code requested 30,000 ms
            // ago leaves 90,000 ms, shown as 01:30; a code 120 s old or more leaves zero or less,
            // and the screen is reset.
            long timerToShow = allSteps - (curTime - requestStartedTime);

            if(!StringUtils2.isBlank(code) && timerToShow > 0) {
                loadingWheelView.setVisibility(View.GONE);
                generateButton.setVisibility(View.GONE);

                statusView.setVisibility(View.VISIBLE);
                codeView.setVisibility(View.VISIBLE);

                codeView.setText(code);
                showCountdown(timerToShow);

                // Any running timer is cancelled first, so only one timer ticks for this screen.
                if(countDownTimer != null) {
                    countDownTimer.cancel();
                }

                countDownTimer = new CodeExpiryTimer(this, timerToShow).start();

            } else {
                resetCountdown();
            }

        } else {
            resetCountdown();

            // On failure, the error message is formatted with -1 as its argument.
            Toast.makeText(getContext(), getString(R.string.web_access_error_login, -1), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        connectivityReceiver = new ConnectivityReceiver(this);
        // The receiver gets only CONNECTIVITY_ACTION broadcasts, and a new instance is created on
        // every start.
        getActivity().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops ticks while stopped. The field keeps the cancelled timer, and the next code result
        // cancels it again before replacing it.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }

        if(connectivityReceiver != null) {
            try {
                getActivity().unregisterReceiver(connectivityReceiver);
            } catch (IllegalArgumentException e) {
                Timber.d("Receiver not registered");
            }
        }

        // After this, ConnectionCode events do not reach the fragment until the next onStart.
        EventBus.getDefault().unregister(this);
    }

}
