/*
 * Background task that turns the version name and the about text from HTML into styled text with
 * links, then appends each one to the license screen's text view on the UI thread. The scroll bar
 * is turned off before the task runs and turned back on after it ends.
 */
package com.meldalio.joyn.start.ui.activities;

import android.os.AsyncTask;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.util.Linkify;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.rcslib.utils.SpanUtils;

final class LicenseTextLoadTask extends AsyncTask<Void, Spanned, Void> {

    final LicenseAgreementActivity activity;

    LicenseTextLoadTask(LicenseAgreementActivity activity) {
        this.activity = activity;
    }

    /**
     * Parses the HTML, copies it into a mutable spannable so that Linkify can add web URL links,
     * then lets SpanUtils replace the URL spans.
     */
    private static Spannable htmlToSpannable(String html) {
        Spanned spanned = Html.fromHtml(html);
        Spannable buffer = new SpannableString(spanned);
        Linkify.addLinks(buffer, Linkify.WEB_URLS);
        SpanUtils.replaceUrlSpans(buffer);
        return buffer;
    }

    @Override
    protected final Void doInBackground(Void... voids) {
        // The two publishProgress calls are made in this order, so the version text is appended
        // before the about text.
        publishProgress(htmlToSpannable(IntentLauncher.getVersionName(activity)));
        publishProgress(htmlToSpannable(activity.getString(R.string.html_about_text)));
        return null;
    }

    @Override
    protected final void onPreExecute() {
        activity.scrollView.setVerticalScrollBarEnabled(false);
    }

    @Override
    protected final void onProgressUpdate(Spanned... progress) {
        // Each publishProgress call passes exactly one item, so only index 0 is read.
        activity.view.append(progress[0]);
    }

    @Override
    protected final void onPostExecute(Void result) {
        activity.scrollView.setVerticalScrollBarEnabled(true);
    }

}
