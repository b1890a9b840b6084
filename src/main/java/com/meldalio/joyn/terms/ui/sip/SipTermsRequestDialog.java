/*
 * Confirm dialog for one terms request that carries the terms id, type and PIN flag and fills in
 * default accept and reject labels. Unless another listener is already set, it sends the user's
 * answer through a background task. It receives its API by injection in onCreate and logs start
 * and stop to analytics. Instances come only from TermsDialogBuilder.create.
 */
package com.meldalio.joyn.terms.ui.sip;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.AnalyticsLogger;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.rcslib.core.api.terms.TermsApi;
import com.meldalio.rcslib.utils.StringUtils2;
import timber.log.Timber;

public final class SipTermsRequestDialog extends ConfirmDialog {

    /**
     * Filled by injection during onCreate, so it is null before then.
     */
    TermsApi api;

    /**
     * Package-visible so the response task can read it when sending the answer.
     */
    String termsId;
    private String termsType;

    private boolean pinRequired;

    @Override
    public void dismiss() {
        Timber.v("SipTermsRequestDialog: dismiss");
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RcsApplication.getRcsComponent().inject(this);

        // The button group may be null, so it is enabled only when present.
        if (buttons != null) {
            buttons.setEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsLogger.logStart(getContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsLogger.logStop(getContext());
    }

    private SipTermsRequestDialog(TermsDialogBuilder builder) {
        super(builder);

        setOwnerActivity(builder.activity);

        // An existing listener is kept; only when none is set does the dialog use the one that
        // sends the answer in the background.
        if (listener == null) {
            listener = new com.meldalio.joyn.terms.ui.sip.DialogButtonListener(this);
        }

        // Blank or missing labels fall back to the terms accept and reject strings.
        if (StringUtils2.isBlank(buttonOne)) {
            buttonOne = getContext().getResources().getText(R.string.terms_accept).toString();
        }

        if (StringUtils2.isBlank(buttonTwo)) {
            buttonTwo = getContext().getResources().getText(R.string.terms_reject).toString();
        }

        termsId = builder.termsId;
        pinRequired = builder.pinRequired;
        termsType = builder.termsType;
    }

    public final static class TermsDialogBuilder extends Builder {

        private Activity activity;

        public TermsDialogBuilder(Activity context) {
            super(context);
            this.activity = context;
        }

        private boolean pinRequired;

        public TermsDialogBuilder setPinRequired(boolean pinRequired) {
            this.pinRequired = pinRequired;
            return this;
        }

        private String termsType;

        public TermsDialogBuilder setTermsType(String termsType) {
            this.termsType = termsType;
            return this;
        }

        private String termsId;

        public TermsDialogBuilder setTermsId(String id) {
            this.termsId = id;
            return this;
        }

        @Override
        public Dialog create() {
            return new SipTermsRequestDialog(this);
        }

    }
}
