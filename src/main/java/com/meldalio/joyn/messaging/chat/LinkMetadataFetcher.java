package com.meldalio.joyn.messaging.chat;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import c.aa;
import c.ae;
import c.ai;
import c.w;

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

/**
 * Sends one asynchronous request per URL with this object as the callback, builds metadata from og
 * tags or the page title, and when every entry is done posts a MetadataUpdateEvent and stores the
 * JSON for the message.
 */
class LinkMetadataFetcher implements c.g, Runnable {

    @NonNull
    private List<FetchedUrlEntry> urlEntries;

    @Nullable
    private HistoryId historyId;

    LinkMetadataFetcher(@Nullable final HistoryId historyId) {
        this.urlEntries = new ArrayList<>();
        this.historyId = historyId;
    }

    LinkMetadataFetcher(@NonNull final String url, @Nullable final HistoryId historyId) {
        this(historyId);
        addUrl(url, historyId);
    }


    @Override
    public final void a(final c.f_2 _call, final ai _response) throws IOException {

        final w request = _call.a().a();

        // Entries are matched by request URL; a reply for a URL that is not in the list is
        // ignored.
        final FetchedUrlEntry urlEntry = findEntry(request);
        if (urlEntry == null) {
            Timber.d("Unable to check response: original request not found for %1$s", request);
            return;
        }

        Timber.d("onResponse:\n>> Request: %1$s\n>> Response (%2$s): %3$s", request, _response.b(), _response.a().a());

        // Metadata is read only when both response checks pass and matchesRequest accepts the URL
        // pair; otherwise the entry is still marked done, just without metadata.
        if (_response.c()
                && !_response.i()
                && matchesRequest(request, _response.a().a())) {

            try {
                final org.jsoup.a_2 responseStream = org.jsoup.a.b_2.b(_response.a().a().a());
                responseStream.a();
                final org.jsoup.nodes.f_2 doc = responseStream.b();

                final String domain = request.b().getHost();

                // Remove extraneous www.
                final String lesserDomain = domain.startsWith("www.") ?
                        domain.substring(4)
                        : domain;

                String imageUrl = null;
                final org.jsoup.c.c_2 imageElements = org.jsoup.c.h.a("meta[property^=og:image", doc);
                // Only the first matching element is used; later image tags are ignored.
                if (imageElements.size() > 0) {
                    imageUrl = imageElements.get(0).b("content");
                }

                if (imageUrl != null) {
                    // Some sites use protocol-relative image URLs
                    // (e.g. "//www.domain.org/path/to/image.png"). Since they do not have
                    // the scheme component of the Url ("http://", "https://", or other) we
                    // need to prepend one.
                    if (imageUrl.startsWith("//")) {
                        imageUrl = String.format("%s:%s", request.c(), imageUrl);

                    } else if (imageUrl.startsWith("/")) {
                        imageUrl = String.format("%s%s", request.a().toString(), imageUrl);

                    }
                }

                final String baseUrl = request.toString();
                String title = null;
                // Title precedence: og:title first, then the page title element; if neither is
                // present the title stays null.
                final org.jsoup.c.c_2 titleProps = org.jsoup.c.h.a("meta[property^=og:title", doc);
                if (titleProps.size() > 0) {
                    title = titleProps.get(0).b("content");

                } else {
                    final org.jsoup.c.c_2 pageTitle = org.jsoup.c.h.a("title", doc);
                    if (pageTitle.size() > 0) {
                        title = pageTitle.get(0).q();
                    }
                }

                // Set only when parsing succeeds; on a caught exception the entry keeps null
                // metadata and still counts as done below.
                urlEntry.metadata = new WebLinkMetadata(baseUrl, title, imageUrl, lesserDomain);
                Timber.d("Metadata %1$s; message id=%2$s", new com.google.b.j().a(urlEntry.metadata), historyId);

            } catch (final org.jsoup.d_2 e) {
                Timber.w("Processing response failed. %s", e.getMessage());

            } catch (final Exception e) {
                Timber.d(e, "Processing response failed!");
            }

        }
        // Reached after both accepted and rejected responses, so every answered entry counts
        // toward completion.
        urlEntry.done = true;
        // Entries without metadata are left out, so the published list can be empty.
        if (allCompleted()) {
            final int urlCount = urlEntries.size();
            final List<WebLinkMetadata> metaList = new ArrayList<>(urlCount);
            for (final FetchedUrlEntry entry : urlEntries) {
                if (entry.metadata != null) {
                    metaList.add(entry.metadata);
                }
            }
            final WebLinkMetadataList metadataList = new WebLinkMetadataList(metaList);
            org.greenrobot.eventbus.c_2.a().d(new MetadataUpdateEvent(historyId, metadataList));
            final MessagingApi3 messagingApi = RcsApplication.getRcsComponent().messageRepository();
            final String json = metadataList.toJson();
            // Invalid ids and non-storable sources get no stored JSON, but the event above has
            // already been posted.
            if (HistoryId.isValid(historyId) && !historyId.getSource().isNotStorable()) {
                // SMS metadata is kept in the SMS store
                if (historyId.getSource().isSms()) {
                    SmsMetadata.setLinksMetadata(historyId.getId(), json);
                    // SMS metadata goes to the SMS store only; returning skips the chat message
                    // store.
                    return;
                }
                final String messageId = messagingApi.getMessageId(historyId);
                RichMessaging.getInstance().setChatMessageMetadata(messageId, json);
            }
        }
    }


    @Override
    public final void a(final c.f_2 call, final IOException e) {

        final w url = call.a().a();
        Timber.d(e, "onFailure %1$s", url);

        final FetchedUrlEntry urlEntry = findEntry(url);
        if (urlEntry == null) {
            Timber.d("Unable to check response: original request not found for %1$s", url);
            return;
        }

        // Marks the entry done so the response of the last remaining entry can complete the batch.
        urlEntry.done = true;
    }

    /**
     * Linear search; returns the first entry whose request URL equals the given one, or null.
     */
    private FetchedUrlEntry findEntry(w _requestUrl) {
        FetchedUrlEntry foundEntry = null;
        for (FetchedUrlEntry entry : urlEntries) {
            if (entry.request.a().equals(_requestUrl)) {
                foundEntry = entry;
                break;
            }
        }
        return foundEntry;
    }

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
     * An entry whose request could not be built is dropped, so hasUrls can still be false after
     * adding.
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
     * Default is exact URL equality; subclasses can relax it.
     */
    protected boolean matchesRequest(final w req, final w res) {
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

    @Override
    public void run() {
        // Requests are sent together; callbacks can arrive in any order and on other threads.
        if (hasUrls()) {
            /* Get the OK HTTP Client */
            final aa client = RcsApplication.getRcsComponent().httpClient();

            for (FetchedUrlEntry entry : urlEntries) {
                client.a(entry.request).a(this);
            }
        }
    }


    private static final class FetchedUrlEntry {

        @NonNull
        String url;

        @Nullable
        ae request;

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

                final w requestUrl = w.e(urlString);
                // A blocking DNS lookup; these constructors are called from the executor task in
                // MetadataFetchScheduler. An unknown host leaves request null.
                final InetAddress in = InetAddress.getByName(requestUrl.g());
                if (requestUrl.c() != null && in != null) {
                    request = new ae.a_2()
                            .a(urlString)
                            .a()
                            .b();
                }

            } catch (final NullPointerException e) {
                Timber.d(e, "Error preparing URL: %1$s", urlString);
            } catch (final UnknownHostException e) {
                Timber.d(e, "Unknown URL host: %1$s", urlString);
            }
        }

    }
}
