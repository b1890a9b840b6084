/*
 * Packs a terms request into a Bundle so it can be stored and later rebuilt as a dialog. An
 * integer action code picks the shape. Code 1 is a user confirmation request, shown as a
 * two-button terms dialog. Codes 2 (a confirmation acknowledgement) and 3 (a number request) are
 * both shown as a one-button info dialog. toBundle and show must agree on these keys and codes.
 */
package com.meldalio.joyn.terms;

import android.app.Activity;
import android.os.Bundle;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.dialogs.InfoDialog;
import com.meldalio.joyn.terms.ui.sip.SipTermsRequestDialog;
import com.meldalio.rcslib.core.request.NumberRequest;
import com.meldalio.rcslib.core.request.Request;
import com.meldalio.rcslib.core.request.UserConfirmationAckEvent;
import com.meldalio.rcslib.core.request.UserConfirmationRequestEvent;
import com.meldalio.rcslib.utils.StringUtils2;
import timber.log.Timber;

public final class TermsHelper {

    /**
     * These Bundle keys are shared by toBundle and show; renaming one stops show from reading
     * Bundles already written with the old key.
     */
    private static String actionKey = "termsAction";
    private static String subjectKey = "termsSubject";
    private static String idKey = "termsId";
    private static String typeKey = "termsType";
    private static String textKey = "termsText";
    private static String pinKey = "termsPin";
    private static String okLabelKey = "termsBtnLabelOK";
    private static String acceptLabelKey = "termsBtnLabelAccept";
    private static String rejectLabelKey = "termsBtnLabelReject";
    private static String timeoutKey = "termsTimeout";

    public static Bundle toBundle(Request request) {
        Bundle args = new Bundle();
        // Any other request type gives a Bundle with no action code, which show reads as -1 and
        // logs as unsupported.
        if (request instanceof UserConfirmationRequestEvent) {
            args.putInt(actionKey, 1);
            args.putString(subjectKey, request.subject);
            args.putString(idKey, ((UserConfirmationRequestEvent) request).id);
            args.putString(textKey, ((UserConfirmationRequestEvent) request).text);
            args.putBoolean(pinKey, ((UserConfirmationRequestEvent) request).pinRequired);
            args.putInt(timeoutKey, ((UserConfirmationRequestEvent) request).timeout);
            args.putString(typeKey, ((UserConfirmationRequestEvent) request).type);
            args.putString(acceptLabelKey, ((UserConfirmationRequestEvent) request).acceptLabel);
            args.putString(rejectLabelKey, ((UserConfirmationRequestEvent) request).rejectLabel);
        } else if (request instanceof UserConfirmationAckEvent) {
            args.putInt(actionKey, 2);
            args.putString(subjectKey, request.subject);
            args.putString(textKey, ((UserConfirmationAckEvent) request).text);
        } else if (request instanceof NumberRequest) {
            args.putInt(actionKey, 3);
            args.putString(subjectKey, request.subject);
            args.putString(textKey, ((NumberRequest) request).detail);
            // A number request's status is stored under the OK-label key, so it becomes the info
            // dialog's button label when it is not blank.
            args.putString(okLabelKey, ((NumberRequest) request).status);
        }
        return args;
    }

    public static void show(Activity activity, Bundle args) {
        int action = args.getInt(actionKey, -1);
        switch (action) {
            case 1:
                SipTermsRequestDialog.TermsDialogBuilder builder = new SipTermsRequestDialog.TermsDialogBuilder(activity);
                // The accept and reject labels may be null here; the terms dialog then falls back
                // to its own default accept and reject strings.
                builder.setTermsId(args.getString(idKey))
                        .setTermsType(args.getString(typeKey))
                        .setPinRequired(args.getBoolean(pinKey))
                        .setTitle(args.getString(subjectKey))
                        .setSubtitle(args.getString(textKey))
                        .setButtonOneText(
                                args.getString(acceptLabelKey))
                        .setButtonTwoText(
                                args.getString(rejectLabelKey))
                        .setAutoDismissDelay(args.getInt(timeoutKey))
                        .create().show();
                break;

            case 2:
            // Acknowledgements store no OK label, so only number requests can supply one, taken
            // from their status.
            case 3:
                InfoDialog.Builder ibuilder = new InfoDialog.Builder(activity);
                String label = args.getString(okLabelKey);
                if (!StringUtils2.isBlank(label)) {
                    ibuilder.setButtonLabel(label);
                } else {
                    ibuilder.setButtonLabelRes(R.string.terms_notification_accept);
                }
                ibuilder
                        .setTitleText(args.getString(subjectKey))
                        .setMessageText(args.getString(textKey))
                        .setGravityLeft()
                        .create().show();
                break;
            default:
                // Reached for Bundles not made by toBundle, or made from a request type it does
                // not recognize.
                Timber.w("Action not supported: %1$s", action);
        }
    }
}
