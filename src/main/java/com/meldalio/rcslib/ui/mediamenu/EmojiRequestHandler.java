/*
 * Picasso request handler for URIs with authority "emoji" and path "id/<resource id>". buildUri
 * creates them, canHandleRequest matches them, and load draws the resource as a vector drawable
 * into a square bitmap of the emoji size, falling back to decoding it as a plain bitmap.
 */
package com.meldalio.rcslib.ui.mediamenu;

import android.content.Context;
import android.content.UriMatcher;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.graphics.drawable.VectorDrawableCompat;

import com.meldalio.rcslib.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

final class EmojiRequestHandler extends RequestHandler
{
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static
	{
		// Matches get code 1 and everything else gets NO_MATCH (-1), which is why canHandleRequest
		// tests for a value above zero.
		URI_MATCHER.addURI("emoji", "id/*", 1);
	}

	private Context context;
	private int size;

	EmojiRequestHandler (Context context)
	{
		this.context = context;
		size = context.getResources().getDimensionPixelSize(R.dimen.emoji_menu_emoji_size);
	}

	static Uri buildUri(@DrawableRes int resId)
	{
		Uri.Builder builder = new Uri.Builder();

		return builder.authority("emoji")
																							.appendPath("id")
																							.appendEncodedPath(String.valueOf(resId))
																							.build();

	}

	@Override public final boolean canHandleRequest(Request data)
	{
		return URI_MATCHER.match(data.uri) > 0;
	}

	@Override public final RequestHandler.Result load(Request data, int networkPolicy)
																																																							throws IOException
	{
		// Segment 0 is "id" and segment 1 is the number written by buildUri.
		int id = Integer.parseInt(data.uri.getPathSegments().get(1));

		Bitmap bitmap;
		try
		{
			// render the vector drawable into a bitmap of the emoji size
			Drawable drawable = VectorDrawableCompat.create(context.getResources(), id, null);
			bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas();
			canvas.setBitmap(bitmap);
			drawable.setBounds(0, 0, size, size);
			drawable.draw(canvas);
		}
		catch (Exception e)
		{
			// If creating or drawing the vector fails, the resource is decoded as an ordinary
			// bitmap at its own size.
			bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		}
		return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
	}

	final int getBitmapByteCount()
	{
		// ARGB_8888 takes 4 bytes per pixel, so a 48-pixel emoji needs 48 * 48 * 4 = 9216 bytes.
		return size * size * 4;
	}
}
