/*
 * Fetches preview metadata (title, image URL, domain) for the links of one message history entry
 * and publishes the combined result. URLs are registered first through addUrl, and each becomes a
 * GET request only if it parses and its host resolves; run() then enqueues every request on the
 * shared OkHttp client with this object as the callback. Each onResponse or onFailure marks its
 * entry done, and the callback that sees every entry done builds a WebLinkMetadataList, posts a
 * MetadataUpdateEvent on the default EventBus and stores the JSON. The entry list is read by
 * OkHttp callback threads, and only the done flag plus the completion check run under the lock.
 */
package com.meldalio.joyn.messaging.chat;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.provider.xms.SmsMetadata;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import com.meldalio.rcslib.utils.web.WebLinkMetadata;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import timber.log.Timber;

class LinkMetadataFetcher implements Callback, Runnable {

    /**
     * One entry per accepted URL in insertion order; only entries holding a built request are ever
     * stored.
     */
    @NonNull
    private List<FetchedUrlEntry> urlEntries;

    /**
     * Message the links belong to; it goes into the posted event and decides where the JSON is
     * stored.
     */
    @Nullable
    private HistoryId historyId;

    /**
     * Starts with no URLs; callers add them with addUrl before run() is executed.
     */
    LinkMetadataFetcher(@Nullable final HistoryId historyId) {
        this.urlEntries = new ArrayList<>();
        this.historyId = historyId;
    }

    /**
     * If the URL cannot become a request, it is dropped and hasUrls() stays false, so nothing is
     * fetched.
     */
    LinkMetadataFetcher(@NonNull final String url, @Nullable final HistoryId historyId) {
        this(historyId);
        addUrl(url, historyId);
    }


    @Override
    public final void onResponse(final Call _call, final Response _response) throws IOException {

        final HttpUrl request = _call.request().url();
        // The body is never read: the page is downloaded again with jsoup below, and this response
        // only supplies the status and final URL.
        _response.body().close();

        // Matched by the URL of the request OkHttp sent; a null result means the call was not
        // built from these entries.
        final FetchedUrlEntry urlEntry = findEntry(request);
        if (urlEntry == null) {
            Timber.d("Unable to check response: original request not found for %1$s", request);
            return;
        }

        Timber.d("onResponse:\n>> Request: %1$s\n>> Response (%2$s): %3$s", request, _response.code(), _response.request().url());

        // If OkHttp followed a redirect, the response's request URL differs from the original, so
        // matchesRequest fails and the entry finishes without metadata.
        if (_response.isSuccessful()
                && !_response.isRedirect()
                && matchesRequest(request, _response.request().url())) {

            try {
                // Second, independent fetch of the final URL through jsoup, parsed into a DOM; any
                // failure here lands in the catch blocks below.
                final org.jsoup.Connection responseStream = org.jsoup.helper.HttpConnection.connect(_response.request().url().url());
                responseStream.execute();
                final org.jsoup.nodes.Document doc = responseStream.response().parse();

                final String domain = request.url().getHost();

                // Remove extraneous www.
                final String lesserDomain = domain.startsWith("www.") ?
                        domain.substring(4)
                        : domain;

                String imageUrl = null;
                // The prefix selector also matches tags such as og:image:url; only the first
                // match's content attribute is used.
                final org.jsoup.select.Elements imageElements = org.jsoup.select.Selector.select("meta[property^=og:image]", doc);
                if (imageElements.size() > 0) {
                    imageUrl = imageElements.get(0).attr("content");
                }

                if (imageUrl != null) {
                    // Some sites use protocol-relative image URLs
                    // (e.g. "//www.domain.org/path/to/image.png"). Since they do not have
                    // the scheme component of the Url ("http://", "https://", or other) we
                    // need to prepend one.
                    if (imageUrl.startsWith("//")) {
                        imageUrl = String.format("%s:%s", request.scheme(), imageUrl);

                    } else if (imageUrl.startsWith("/")) {
                        imageUrl = request.resolve(imageUrl).toString();

                    }
                }

                // This is the normalized request URL, with the added scheme and without a trailing
                // slash.
                final String baseUrl = request.toString();
                String title = null;
                // Falls back to the text of the page's title element; title stays null when
                // neither exists.
                final org.jsoup.select.Elements titleProps = org.jsoup.select.Selector.select("meta[property^=og:title]", doc);
                if (titleProps.size() > 0) {
                    title = titleProps.get(0).attr("content");

                } else {
                    final org.jsoup.select.Elements pageTitle = org.jsoup.select.Selector.select("title", doc);
                    if (pageTitle.size() > 0) {
                        title = pageTitle.get(0).text();
                    }
                }

                // Metadata is only set on this path, so a failed fetch or parse leaves it null and
                // publishMetadata skips the entry.
                urlEntry.metadata = new WebLinkMetadata(baseUrl, title, imageUrl, lesserDomain);
                Timber.d("Metadata %1$s; message id=%2$s", new com.google.gson.Gson().toJson(urlEntry.metadata), historyId);

            } catch (final org.jsoup.HttpStatusException e) {
                Timber.w("Processing response failed. %s", e.getMessage());

            } catch (final Exception e) {
                Timber.d(e, "Processing response failed!");
            }

        }
        // Runs whether or not parsing succeeded, so a bad page still counts toward completing the
        // batch.
        if (markDone(urlEntry)) {
            publishMetadata();
        }
    }

    /**
     * Synchronized so that setting the flag and checking all entries happen as one step against
     * concurrent callbacks; the callback that marks the last open entry sees true.
     */
    private synchronized boolean markDone(final FetchedUrlEntry entry) {
        entry.done = true;
        return allCompleted();
    }

    /**
     * Collects the non-null metadata in insertion order; an empty list is still posted as an
     * event.
     */
    private void publishMetadata() {
        final int urlCount = urlEntries.size();
        final List<WebLinkMetadata> metaList = new ArrayList<>(urlCount);
        for (final FetchedUrlEntry entry : urlEntries) {
            if (entry.metadata != null) {
                metaList.add(entry.metadata);
            }
        }
        final WebLinkMetadataList metadataList = new WebLinkMetadataList(metaList);
        org.greenrobot.eventbus.EventBus.getDefault().post(new MetadataUpdateEvent(historyId, metadataList));
        final MessagingApi3 messagingApi = RcsApplication.getRcsComponent().getGroupChatApi();
        final String json = metadataList.toJson();
        // Only valid, storable ids are written: SMS entries go to the SMS store by record id,
        // others are mapped to a message id and written to the chat store.
        if (HistoryId.isValid(historyId) && !historyId.getType().isNotStorable()) {
            // SMS metadata is kept in the SMS store
            if (historyId.getType().isSms()) {
                SmsMetadata.setLinksMetadata(historyId.getRecordId(), json);
                return;
            }
            final String messageId = messagingApi.getMessageId(historyId);
            RichMessaging.getInstance().setChatMessageMetadata(messageId, json);
        }
    }


    /**
     * A network failure finishes the entry without metadata, the same way a rejected response
     * does.
     */
    @Override
    public final void onFailure(final Call call, final IOException e) {

        final HttpUrl url = call.request().url();
        Timber.d(e, "onFailure %1$s", url);

        final FetchedUrlEntry urlEntry = findEntry(url);
        if (urlEntry == null) {
            Timber.d("Unable to check response: original request not found for %1$s", url);
            return;
        }

        // Marks the entry done; if it was the last remaining entry, the batch is completed here.
        if (markDone(urlEntry)) {
            publishMetadata();
        }
    }

    /**
     * Linear search for the first entry whose built request URL equals the given one; returns null
     * when none does.
     */
    private FetchedUrlEntry findEntry(HttpUrl _requestUrl) {
        FetchedUrlEntry foundEntry = null;
        for (FetchedUrlEntry entry : urlEntries) {
            if (entry.request.url().equals(_requestUrl)) {
                foundEntry = entry;
                break;
            }
        }
        return foundEntry;
    }

    /**
     * Also returns true for an empty list.
     */
    private boolean allCompleted() {
        boolean completed = true;
        for (FetchedUrlEntry entry : urlEntries) {
            if (!entry.done) {
                completed = false;
                break;
            }
        }
        return completed;
    }

    /**
     * The entry is kept only when its constructor managed to build a request; otherwise the URL is
     * silently ignored.
     */
    final void addUrl(final String _url, final HistoryId smsId) {
        final FetchedUrlEntry entry = new FetchedUrlEntry(_url, smsId);
        if (entry.request != null) {
            urlEntries.add(entry);
        }
    }

    final boolean hasUrls() {
        return !urlEntries.isEmpty();
    }

    /**
     * Hook for subclasses; the base rule needs the response URL to equal the request URL exactly.
     */
    protected boolean matchesRequest(final HttpUrl req, final HttpUrl res) {
        return req != null && req.equals(res);
    }

    final boolean containsUrl(final String _url) {
        FetchedUrlEntry found = null;
        for (FetchedUrlEntry entry : urlEntries) {
            if (entry.url.equals(_url)) {
                found = entry;
                break;
            }
        }
        return found != null;
    }

    /**
     * Does nothing without URLs; otherwise it returns at once and results arrive later through the
     * callbacks.
     */
    @Override
    public void run() {
        if (hasUrls()) {
            /* Get the OK HTTP Client */
            final OkHttpClient client = RcsApplication.getRcsComponent().getApiClient();

            for (FetchedUrlEntry entry : urlEntries) {
                client.newCall(entry.request).enqueue(this);
            }
        }
    }


    private static final class FetchedUrlEntry {

        @NonNull
        String url;

        @Nullable
        Request request;

        @Nullable
        WebLinkMetadata metadata;

        @Nullable
        HistoryId historyId;

        boolean done;

        FetchedUrlEntry(@NonNull final String _url, @Nullable final HistoryId historyId) {
            url = _url;
            this.historyId = historyId;
            String urlString = _url;
            try {
                if (!urlString.toLowerCase().startsWith("http")) {
                    urlString = "http://" + urlString;
                }

                if (urlString.toLowerCase().endsWith("/")) {
                    urlString = urlString.substring(0, urlString.length() - 1);
                }

                final HttpUrl requestUrl = HttpUrl.parse(urlString);
                // This DNS lookup blocks the calling thread; an unknown host or an unparsable URL
                // (null from parse) leaves request null.
                final InetAddress in = InetAddress.getByName(requestUrl.host());
                if (requestUrl.scheme() != null && in != null) {
                    request = new Request.Builder()
                            .url(urlString)
                            .get()
                            .build();
                }

            } catch (final NullPointerException e) {
                Timber.d(e, "Error preparing URL: %1$s", urlString);
            } catch (final UnknownHostException e) {
                Timber.d(e, "Unknown URL host: %1$s", urlString);
            }
        }

    }
}
