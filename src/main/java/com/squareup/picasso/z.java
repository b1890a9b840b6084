package com.squareup.picasso;

import android.graphics.Bitmap;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;

final class z extends ai {
  private final r a;
  private final al b;

  public z(r downloader, al dispatcher) {
    this.a = downloader;
    this.b = dispatcher;
  }

  @Override final int a() {
    return 2;
  }

  /**
   * A null NetworkInfo counts as connected.
   */
  @Override boolean a(NetworkInfo info) {
    return info == null || info.isConnected();
  }

  @Override boolean b() {
    return true;
  }

  @Override public boolean a(ag data) {
    String scheme = data.d.getScheme();
    return ("http".equals(scheme) || "https".equals(scheme));
  }

  @Override public ai.a_2 b(ag request) throws IOException {
    r.a_2 response =
        this.a.a(request.d, request.c);

    // The response's c flag marks a cached response, which is reported as DISK.
    Picasso.c_2 loadedFrom = (response.c) ? Picasso.c_2.DISK : Picasso.c_2.NETWORK;

    Bitmap bitmap = response.b;
    if (bitmap != null) {
      return new ai.a_2(bitmap, loadedFrom);
    }

    InputStream is = response.a;
    if (is == null) {
      // Null is returned when the response has neither a bitmap nor a stream.
      return null;
    }
    // A cached response with zero content length is treated as an error.
    if (loadedFrom == Picasso.c_2.DISK && response.d == 0) {
      // The stream goes to as.a before throwing, because the caller never receives it.
      as.a(is);
      throw new a_2("Received response with 0 content-length header.");
    }
    // Zero or negative lengths are not reported, and cached bytes never are.
    if (loadedFrom == Picasso.c_2.NETWORK && response.d > 0) {
      // Report the downloaded byte count.
      this.b.c.sendMessage(this.b.c.obtainMessage(4, Long.valueOf(response.d)));
    }
    return new ai.a_2(is, loadedFrom);
  }

  /**
   * Thrown only for a cached response whose content length is zero.
   */
  static final class a_2 extends IOException {
    public a_2(String message) {
      super(message);
    }
  }
}
