package com.meldalio.joyn.calls.dialer.util;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.widget.TextView;

import com.brasavik.rcs.utils.PhoneUtils;
import com.meldalio.joyn.common.IntentLauncher;

/**
 * Phone number formatter helper class.
 */
public final class PhoneFormatHelper {
    /**
     * An asynchronous task to create the {@link PhoneNumberFormattingWatcher}.
     */
    private static final class FormatterTask extends AsyncTask<Void, Void, PhoneNumberFormattingWatcher> {

        private final String countryCode;
        private final TextView view;

        /**
         *
         * @param countryCode the country code.
         * @param editText a text view to be formatted.
         */
        public FormatterTask(final String countryCode, final TextView editText) {
            this.countryCode = countryCode;
            this.view = editText;
        }

        @Override
        @TargetApi(21)
        protected final PhoneNumberFormattingWatcher doInBackground(final Void... params) {
            // Before Lollipop the country code is ignored and the default locale's country is
            // used.
            if(IntentLauncher.isBeforeLollipop()) {
                return new PhoneNumberFormattingWatcher();
            }
            return new PhoneNumberFormattingWatcher(countryCode);
        }

        @Override
        protected final void onPostExecute(final PhoneNumberFormattingWatcher formater) {
            if(formater != null) {
                // A canceled task never attaches the watcher.
                if(isCancelled()) {
                    return;
                }
                this.view.addTextChangedListener(formater);
                // Formats text already in the view, since the listener only sees later edits.
                formater.afterTextChanged(this.view.getEditableText());
            }
        }
    }

    /**
     * Create a formatter for the given TextView and adds it as a text changed
     * listener.
     *
     * The formatter is created on an AsyncTask.
     *
     * @param view the TextView to attach the formatter to.
     */
    public static final void attachFormatter(TextView view) {
        // The country code is read on the calling thread when the formatter is attached.
        FormatterTask formatterTask = new FormatterTask(PhoneUtils.getCountryCode(), view);
        // The thread pool lets this task run alongside others instead of waiting on the serial
        // default executor.
        formatterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

}
