/*
 * Turns message text into link-preview fetches run on the app's scheduled executor. fetchMetadata
 * rejects blank text and queues a MetadataFetchTask; that task picks a fetcher and, if the fetcher
 * accepted any URL, queues the fetcher itself as a second task, whose run() enqueues the HTTP
 * calls.
 */
package com.meldalio.joyn.messaging.chat;

import android.util.Patterns;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.utils.StringUtils2;

import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import timber.log.Timber;

/**
 * Fetches metadata information from links.
 */
public final class MetadataFetchScheduler {

    /**
     * The data may be a single URL or free text containing URLs; historyId is passed through
     * unchanged to the fetcher.
     */
    public static void fetchMetadata(final HistoryId historyId, final String data) {
        if (StringUtils2.isBlank(data)) {
            Timber.w("Not possible execute metadata fetch request. Invalid data to fetch.");
            return;
        }

        final MetadataFetchTask fetchTask = new MetadataFetchTask(historyId, data);
        executeTask(fetchTask);
    }

    /**
     * Submits a task for execution.
     * @param task to be submited
     */
    static void submitTask(final Runnable task) {
        executeTask(task);
    }

    /**
     * Passes a task for execution by the executor
     */
    private static void executeTask(final Runnable task) {
        final Executor executorService = RcsApplication.getRcsComponent().getScheduledExecutor();
        executorService.execute(task);
    }

    private static final class MetadataFetchTask implements Runnable {

        final HistoryId historyId;

        final String url;

        MetadataFetchTask(final HistoryId historyId, final String url) {
            this.historyId = historyId;
            this.url = url;
        }

        @Override
        public final void run() {
            // First tries the whole text as one URL, so a message that is just a link is fetched
            // directly.
            final Matcher matcher = Patterns.WEB_URL.matcher(url);
            final LinkMetadataFetcher fetcher;
            if (matcher.matches()) {
                fetcher = new LinkMetadataFetcher(url, historyId);
            } else if (StringUtils2.isYouTubeUrl(url) &&
                    StringUtils2.extractYoutubeId(url) != null) {
                final String vID = StringUtils2.extractYoutubeId(url);
                fetcher = new YouTubeMetadataFetcher(historyId, vID);
            } else {
                // Scans the text for every URL occurrence, skipping exact duplicate strings so
                // each link is requested at most once.
                fetcher = new LinkMetadataFetcher(historyId);
                while (matcher.find()) {
                    final String extractedUrl = matcher.group();
                    if (!fetcher.containsUrl(extractedUrl)) {
                        fetcher.addUrl(extractedUrl, historyId);
                    }
                }
            }

            // Nothing is queued when no URL survived parsing and host resolution.
            if (fetcher.hasUrls()) {
                Timber.d("New fetch request: {id: %1$s, data: %2$s}", historyId, url);
                MetadataFetchScheduler.submitTask(fetcher);
            }
        }
    }

}
