/*
 * Wraps the two kinds of views in the shared media list as RecyclerView holders: a ShareMediaRow
 * of gallery cells and a section header. The private constructor leaves these static factories as
 * the only way to build one.
 */
package com.meldalio.joyn.messaging.sharedmedia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meldalio.joyn.R;

public final class ShareMediaViewHolder extends RecyclerView.ViewHolder {
    private ShareMediaViewHolder(View v) {
        super(v);
    }

    public static ShareMediaViewHolder createRow(Context context, int itemCount) {
        // A row built without attributes has no cells until setItemCount creates them, and it does
        // so only for counts above zero.
        ShareMediaRow row = new ShareMediaRow(context);
        row.setItemCount(itemCount);
        return new ShareMediaViewHolder(row);
    }

    public static ShareMediaViewHolder createHeader(Context context, boolean black) {
        TextView header = (TextView) LayoutInflater.from(context).inflate(R.layout.item_shared_media_header, null);
        // White text is used when the flag is set; otherwise the layout's own color stays.
        if (black) {
            header.setTextColor(Color.WHITE);
        }

        return new ShareMediaViewHolder(header);
    }
}
