/*
 * Shows one sticker set as a four-column grid and reports the tapped sticker's Uri to a listener
 * shared by all instances. newInstance packs the set's folder, array resource and a recent-set
 * flag into the arguments. onCreateView reads them back to choose where the Uris come from. Only
 * the recent set listens on the event bus: it redraws its grid when a MenuSpacer event arrives and
 * unregisters when its view is destroyed.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.rcs.StickerUtils;
import com.meldalio.joyn.messaging.sharemenu.MediaUriListener;
import com.meldalio.joyn.messaging.sharemenu.StickerSetOption;
import com.meldalio.rcslib.ui.mediamenu.EmojiManager;
import com.meldalio.rcslib.ui.mediamenu.item.MenuSpacer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class StickersFragment extends Fragment {
    /**
     * Static, so one listener serves every instance; it is set through setStickerListener and read
     * by StickerClickListener.
     */
    static MediaUriListener listener;
    private String folder;
    private int resourceId;
    private StickersAdapter adapter;
    private boolean recent;

    public static StickersFragment newInstance(StickerSetOption opt) {
        Bundle args = new Bundle();
        args.putString("stickersFolder", opt.getAssetSetName());
        args.putInt("stickersAssetsResourceId", opt.getArrayRes());
        // The recent flag is true only for the RECENT_STICKERS option, and it overrides the source
        // chosen in onCreateView.
        args.putBoolean("recentStickers", opt.equals(StickerSetOption.RECENT_STICKERS));

        StickersFragment fragment = new StickersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static void setStickerListener(MediaUriListener listenerIn) {
        listener = listenerIn;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container.
        View ret = inflater.inflate(R.layout.fragment_stickers_list, null, false);
        this.folder = this.getArguments().getString("stickersFolder");
        this.resourceId = this.getArguments().getInt("stickersAssetsResourceId");
        this.recent = this.getArguments().getBoolean("recentStickers");
        RecyclerView list = (RecyclerView) ret.findViewById(R.id.stickers_list_rv);
        list.setLayoutManager(new GridLayoutManager(this.getContext(), 4));
        // Source choice: resourceId 5 and not recent loads from assets; recent uses EmojiManager's
        // recent list whatever the resourceId; resourceId 0 and not recent lists the files in the
        // folder.
        this.adapter = new StickersFragment.StickersAdapter(this.resourceId > 0 && !this.recent ? StickerUtils.loadAssetStickers(this.folder, this.resourceId, this.getContext()) : (this.recent ? EmojiManager.getRecentStickers() : StickerUtils.listStickerFiles(this.folder)));
        list.setAdapter(adapter);

        // Only the recent grid can change while shown, so only it subscribes.
        if (recent) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
        return ret;
    }

    final class StickersAdapter extends RecyclerView.Adapter {
        /**
         * The adapter keeps the list it was given and never replaces it; notifyDataSetChanged
         * redraws from this same list.
         */
        private List<Uri> uris;
        /**
         * Captured in onCreateViewHolder, which RecyclerView calls before any bind, so Glide has a
         * context in onBindViewHolder.
         */
        private Context context;

        StickersAdapter(List<Uri> uris) {
            this.uris = uris;
        }

        @Override
        public final int getItemCount() {
            return this.uris.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StickerViewHolder viewHolder = (StickerViewHolder) holder;
            Uri uri = uris.get(position);
            Glide.with(this.context).load(uri).into(viewHolder.image);
            // A new listener is created on every bind so that a reused cell carries the Uri of its
            // current position.
            viewHolder.root.setOnClickListener(new StickerClickListener(this, uri));
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            this.context = parent.getContext();
            View ret = LayoutInflater.from(parent.getContext()).inflate(R.layout.stickers_list_item, parent, false);
            return new StickerViewHolder(ret);
        }

        final class StickerViewHolder extends RecyclerView.ViewHolder {
            View root;
            ImageView image;

            StickerViewHolder(View itemView) {
                super(itemView);
                root = itemView;
                image = (ImageView) itemView.findViewById(R.id.stickers_list_item_image);
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Guarded because only instances for the recent set registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The event is used only as a signal; nothing is read from it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onRecentStickersUpdated(MenuSpacer event) {
        this.adapter.notifyDataSetChanged();
    }
}
