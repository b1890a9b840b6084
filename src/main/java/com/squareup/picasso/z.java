/*
 * Handles http and https URIs by delegating the download to the Downloader. A decoded bitmap from
 * the response is returned directly; otherwise the response stream is returned. Results are marked
 * DISK when cached, else NETWORK. The handler allows two retries and supports replay. Zero-length
 * cached responses raise an error, and positive network byte counts go to Stats.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;

final class z extends RequestHandler {
  private final Downloader a;
  private final Stats b;

  public z(Downloader downloader, Stats dispatcher) {
    this.a = downloader;
    this.b = dispatcher;
  }

  @Override final int getRetryCount() {
    return 2;
  }

  /**
   * Retry is allowed when there is no NetworkInfo or it reports connected; airplaneMode is not
   * consulted.
   */
  @Override boolean shouldRetry(boolean airplaneMode, NetworkInfo info) {
    return info == null || info.isConnected();
  }

  @Override boolean supportsReplay() {
    return true;
  }

  @Override public boolean canHandleRequest(Request data) {
    String scheme = data.uri.getScheme();
    return ("http".equals(scheme) || "https".equals(scheme));
  }

  @Override public RequestHandler.Result load(Request request, int networkPolicy) throws IOException {
    Downloader.Response response =
        this.a.load(request.uri, request.networkPolicy);

    // A response served from the Downloader's cache counts as a disk load.
    Picasso.LoadedFrom loadedFrom = (response.cached) ? Picasso.LoadedFrom.DISK : Picasso.LoadedFrom.NETWORK;

    Bitmap bitmap = response.bitmap;
    if (bitmap != null) {
      return new RequestHandler.Result(bitmap, loadedFrom);
    }

    InputStream is = response.stream;
    // Returning null means neither a bitmap nor a stream was produced.
    if (is == null) {
      return null;
    }
    // A cached response with zero content length is treated as an error.
    if (loadedFrom == Picasso.LoadedFrom.DISK && response.contentLength == 0) {
      // The stream goes to Utils.closeQuietly before throwing, because the caller never receives it.
      Utils.closeQuietly(is);
      throw new a_2("Received response with 0 content-length header.");
    }
    if (loadedFrom == Picasso.LoadedFrom.NETWORK && response.contentLength > 0) {
      // Report the downloaded byte count.
      this.b.handler.sendMessage(this.b.handler.obtainMessage(4, Long.valueOf(response.contentLength)));
    }
    return new RequestHandler.Result(is, loadedFrom);
  }

  /**
   * IOException subtype that load throws for a cached response with a zero content length.
   */
  static final class a_2 extends IOException {
    public a_2(String message) {
      super(message);
    }
  }
}
