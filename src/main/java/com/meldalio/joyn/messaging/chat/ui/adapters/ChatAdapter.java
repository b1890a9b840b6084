/*
 * Binds a list of chat items from a ChatItemList to RecyclerView rows, with separate binding for
 * text, link, file, image, video, audio, sticker, web video and panorama rows. onBindViewHolder
 * passes each row to bindViewHolder. That method resets a recycled holder, places the date header
 * and calls bindItemView for the type-specific content. It then sets bubble tails, widths and
 * spacing from the neighbouring items. Clicks on row views come back to onClick, which reads the
 * adapter position stored in a view tag and then opens, plays or previews the item. Shared state
 * includes the single PlaybackHelper, the PanoramaManager, the word searcher's matches, the
 * selection flag and the highlighted new-messages anchor, and setItemStore must be called before
 * any count or bind.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import static com.meldalio.rcslib.utils.ViewUtils.setAlphaClamped;
import static com.meldalio.rcslib.utils.ViewUtils.setSwitcherImage;
import static com.meldalio.rcslib.utils.ViewUtils.setSwitcherText;
import static com.meldalio.rcslib.utils.ViewUtils.setVisibilityIfChanged;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageSwitcher;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.ImageResizeUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.AnalyticsLogger;
import com.meldalio.joyn.common.DateTimeUtils;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.ui.animation.AnimatorSetBuilder;
import com.meldalio.joyn.common.ui.animation.FlipAnimations;
import com.meldalio.joyn.camera.ui.PlaybackHelper;
import com.meldalio.joyn.contacts.profile.ui.BaseAvatarDrawable;
import com.meldalio.joyn.contacts.profile.ui.ContactPictureHandler;
import com.meldalio.joyn.contacts.profile.ui.VCardPictureHandler;
import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.ChatItemList;
import com.meldalio.joyn.messaging.chat.ui.ChatWordSearcher;
import com.meldalio.joyn.messaging.chat.ui.ImagePanoramaInfo;
import com.meldalio.joyn.messaging.chat.ui.SharingItem;
import com.meldalio.joyn.messaging.chat.ui.StickerItem;
import com.meldalio.joyn.messaging.chat.ui.TextItem;
import com.meldalio.joyn.messaging.chat.ui.fragments.MessageDialogFragment;
import com.meldalio.joyn.messaging.chat.ui.widget.BubbleView;
import com.meldalio.joyn.messaging.chat.ui.widget.ChatViewHolder;
import com.meldalio.joyn.messaging.chat.ui.widget.ChatViewHolderFactory;
import com.meldalio.joyn.messaging.chat.ui.widget.LinkMessageViewHolder;
import com.meldalio.joyn.messaging.chat.ui.widget.MessageBubbleView;
import com.meldalio.joyn.messaging.chat.ui.widget.MessageViewHolder;
import com.meldalio.joyn.messaging.chat.ui.widget.PanoramaManager;
import com.meldalio.joyn.messaging.chat.ui.widget.PanoramaMessageViewHolder;
import com.meldalio.joyn.messaging.chat.ui.widget.StickerMessageViewHolder;
import com.meldalio.joyn.messaging.chat.ui.widget.StickerView;
import com.meldalio.joyn.messaging.chat.ui.widget.TextMessageViewHolder;
import com.meldalio.joyn.messaging.chat.ui.widget.TintingProgressBar;
import com.meldalio.joyn.messaging.chat.ui.widget.WebVideoViewHolder;
import com.meldalio.joyn.panorama.ui.activities.PanoramaViewerActivity;
import com.meldalio.rcslib.core.api.contacts.ContactUtils;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.GeolocParser;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.ui.mediamenu.EmojiSpannableBuilder;
import com.meldalio.rcslib.ui.widget.TintImageView;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.media.MediaUtils;
import com.meldalio.rcslib.utils.web.WebLinkMetadata;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.inject.Inject;
import timber.log.Timber;

/**
 * It renders a collection of {@link ChatItem} that are added and removed by index.
 * The data source needs to be updated through {@link #setItemStore(ChatItemList)}.
 * <p>
 * To bind item's fields to it's visual representation {@link #onCreateViewHolder(android.view.ViewGroup, int)}
 * and {@link #onBindViewHolder(RecyclerView.ViewHolder, int)} are used.
 * <li> {@link #onCreateViewHolder(android.view.ViewGroup, int)} inflates the base item's visual component layout.
 * <li> {@link #onBindViewHolder(RecyclerView.ViewHolder, int)} populates the view with the details of {@link ChatItem}.
 */
public class ChatAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Used for resources, strings, the fragment manager and the intents that open viewers; the
     * constructor also takes its layout inflater for the holder factory.
     */
    protected Activity activity;

    /**
     * Source of every position, count and id lookup. It is null until setItemStore is called, and
     * getItemCount, getItem and the id lookups use it without checking.
     */
    private ChatItemList itemStore;

    /**
     * Set by injection in the constructor. It is only used to get the display name shown on
     * incoming location rows that have no label of their own.
     */
    @Inject
	ContactsApi2 contactHelper;

    /**
     * Builds a holder for each view type, and maps each item to the view type that bindItemView
     * later switches on.
     */
    ChatViewHolderFactory viewHolderFactory;

    /**
     * One shared instance that fades from half to no opacity over 250 ms and keeps the end value.
     * It is started on the overlay when a transfer in state 5 or 14 has just changed.
     */
    Animation fadeOutAnimation;

    /**
     * While true, onClick ignores every click, toggleItemSelection takes effect, and unselected
     * bubbles are dimmed to 0.9 alpha.
     */
    private boolean selectionMode;

    /**
     * Receives dismiss, retry, answer and scroll requests from the rows. The static helpers skip
     * their call when it is null.
     */
    ChatItemListener listener;

    /**
     * Loads still images, video thumbnails, vCard pictures, web video thumbnails and link
     * previews. All but link previews carry the chat tag, so bindTimestampAll can cancel them
     * together.
     */
    @Inject
	Picasso picasso;

    /**
     * Set by injection. previewItemById calls it when it stops the active media of a text item,
     * and only logs an IllegalStateException from it.
     */
    @Inject
	com.google.android.youtube.player.c_2 youtubePlayer;

    /**
     * Set through setScrollPending. The first bind of the trigger position reads it, calls
     * onScrollPending once and clears it.
     */
    private boolean scrollPending;
    /**
     * Word search state built around this adapter. While it reports matches, text rows are
     * highlighted, and every row is either numbered or dimmed by its match position.
     */
    private ChatWordSearcher counterHelper;
    /**
     * A single player shared by all audio and video rows. Binding compares each item with its
     * current item to decide whether the row shows live progress or a reset state.
     */
    private PlaybackHelper playbackHelper;
    /**
     * Panorama views are attached to their items on bind and detached on recycle. The screen
     * stops, resumes or releases them all through it.
     */
    private PanoramaManager mediaController;

    /**
     * History id of the new-messages anchor, set by findAndMarkNewest. The row with this id shows
     * the new-messages header while showNewMessagesHeader is true.
     */
    private HistoryId highlightedId;
    private final int maxHeaderCount = 5;

    /**
     * Cached id of the timestamp anchor view, taken from the last outgoing row. 0 means not yet
     * found, so the lookup repeats on each last-row bind until a row provides it.
     */
    private int headerViewId = 0;
	/**
	 * Starts true and is cleared once by clearNewMessagesHeader. After that findAndMarkNewest
	 * returns -1 and no row shows the new-messages header.
	 */
	private boolean showNewMessagesHeader = true;
	/**
	 * When true, a text bubble gets a minimum width equal to the widest text in its group of
	 * earlier messages. disableBubbleMeasure turns it off and nothing turns it back on.
	 */
	private boolean bubbleWidthMeasure = true;
	/**
	 * Fixed at construction. When false, the delivery channel label is hidden on every row that
	 * reaches the channel step.
	 */
	private boolean deliveryChannelVisible;

    /**
     * Actions the rows hand to the screen.
     */
    public interface ChatItemListener {
        /** Remove the item: delete a failed item, or cancel its transfer. */
        void onItemDismissed(ChatItem item);
        /** Send a failed item again. */
        void onItemRetried(ChatItem item);
        /** The user answered an offered file. */
        void onTransferAnswered(ChatItem item, boolean accepted);
        /** The rows asked to scroll once the list is laid out (see setScrollPending). */
        void onScrollPending();
    }

    /**
     * Injection runs first, so contactHelper, picasso and youtubePlayer are set before any bind.
     * The word searcher is given this adapter, so it can only be built once the adapter itself
     * exists.
     */
    public ChatAdapter(Activity activity, ChatItemListener listener, boolean deliveryChannelVisible) {
        RcsApplication.getRcsComponent().inject(this);
        this.activity = activity;
        this.listener = listener;
        this.viewHolderFactory = new ChatViewHolderFactory(activity.getLayoutInflater());
        this.playbackHelper = new PlaybackHelper(this.activity);
        this.mediaController = new PanoramaManager();
        this.counterHelper = new ChatWordSearcher(this);

        // The fade is built once and reused by every overlay; fill-after keeps the overlay
        // transparent after the animation ends instead of jumping back to half opacity.
        final LinearInterpolator interpolator = new LinearInterpolator();
        fadeOutAnimation = new AlphaAnimation(0.5f, 0.0f);
        fadeOutAnimation.setDuration(250);
        fadeOutAnimation.setFillEnabled(true);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setInterpolator(interpolator);
        this.deliveryChannelVisible = deliveryChannelVisible;
    }

    /**
     * Stores the holder's current adapter position in the tag that onClick reads back. With a null
     * listener the tag becomes -1 and the click handler is removed, so a disabled view carries no
     * usable position.
     */
    private static void bindClickListener(final View clickView, ChatViewHolder h, final View.OnClickListener listener) {
        clickView.setTag(R.id.item_position_tag, listener != null ? h.getAdapterPosition() : -1);
        clickView.setOnClickListener(listener);
    }

    /**
     * Uses this adapter as click handler only when accept is true; otherwise bindClickListener
     * clears both the handler and the position.
     */
    private void bindClickListenerIf(final View clickView, ChatViewHolder h, boolean accept) {
        bindClickListener(clickView, h, accept ? this : null);
    }

    /**
     * Used for video rows. The callback is built with the adapter, the view to update and the
     * item, and unlike the audio listener it is not kept in a view tag.
     */
    private void registerPlaybackListener(ChatItem item, View viewToUpdate) {
        playbackHelper.setListener(new PlaybackCallback(this, viewToUpdate, item));
    }

    /**
     * Used for audio rows. The listener goes to the shared player and is also stored on the view
     * under the playback tag, so a later bind of the same view for another item can find it and
     * remove it from the player.
     */
    private void bindAudioPlaybackListener(ChatItem item, View viewToUpdate,
    		ImageSwitcher bubbleToUpdate, TextSwitcher durationToUpdate,
            TintingProgressBar progressToUpdate) {
        PlaybackHelper.PlaybackListener listener = new AudioPlaybackListener(this,
               bubbleToUpdate, durationToUpdate, item, progressToUpdate);
        playbackHelper.setListener(listener);
        viewToUpdate.setTag(R.id.ChatPlaybackListenerIdTag, listener);
    }

    /**
     * The inline data bytes become a placeholder while the file loads. GIF files go through Glide
     * so they animate. Other files go through Picasso: resized to the chat image size, never
     * enlarged, and turned by the file's clockwise rotation. The bubble is clickable only when
     * there is a file with a non-blank path and the item is not deleted.
     */
    private void bindImageItem(ChatItem item, MessageViewHolder h) {

    	// The new flag is cleared before the entry animation is scheduled, so a later rebind does
    	// not play it again.
    	if (item.isNew()) {
            item.setNew(false);
			((BubbleView)h.bubbleView).scheduleEntryAnimation();
    	}

        BitmapDrawable thumbnail = null;

        // The inline bytes are decoded as a bitmap. A missing thumbnail is logged, except for MMS
        // parts.
        if (item.hasMediaContent() && item.getData() != null) {
            thumbnail = new BitmapDrawable(activity.getResources(),
                BitmapFactory .decodeByteArray(item.getData(), 0, item.getData().length));

        } else if (!item.isMmsPart()) {
        	Timber.w("Thumbnail not found for [%1$s]", item.getContent());
        }

        final File contentFile = item.getFile();

        // dontAnimate turns off Glide's transition from the placeholder, and the thumbnail is
        // passed as placeholder even when none was decoded.
        if (MimeType.fromFile(contentFile).isGif()) {
            final com.bumptech.glide.request.RequestOptions gifOptions = new com.bumptech.glide.request.RequestOptions()
                    .placeholder(thumbnail)
                    .dontAnimate();
            com.bumptech.glide.Glide.with(activity).asGif()
                    .load(contentFile)
                    .apply(gifOptions)
                    .into(h.thumbnailView);
        }
        else
        {
            // A null file gets rotation 0. For example, a file that reports 90 is drawn a quarter
            // turn clockwise so it appears upright in the bubble.
            int rotationClockwise = contentFile == null ? 0 : ImageResizeUtils.getClockwiseRotation(contentFile.getPath());
            RequestCreator request = picasso.load(contentFile);
            if (thumbnail != null) {
                request.placeholder(thumbnail);
            }
            // onlyScaleDown keeps images smaller than the target at their own size. The shared tag
            // lets bindTimestampAll cancel every chat load at once.
            request.resizeDimen(R.dimen.chat_item_image_width, R.dimen.chat_item_image_height)
                    .onlyScaleDown()
                    .rotate((float) rotationClockwise)
                    .centerInside()
                    .tag("picasso.chat")
                    .into(h.thumbnailView);
        }

        bindClickListenerIf(h.bubbleView, h, contentFile != null
                && !StringUtils2.isBlank(contentFile.getPath()) && !item.isDeleted());

        bindTimestamp(item, h);
        bindMediaStatus(item, h);
	}

	/**
	 * Shows the play and fullscreen controls of a media row. Going forward, both are made visible
	 * and flip in, and the flip-end listeners built with this adapter and holder handle the end.
	 * Otherwise both are enabled at once, the play icon stays hidden while this item is playing,
	 * and the click listeners are bound straight away.
	 */
	private void animateMediaBubble(ChatItem item, MessageViewHolder h, boolean forward) {

		if (forward) {
			setVisibilityIfChanged(h.playIcon, View.VISIBLE);
			h.playIcon.startAnimation(FlipAnimations.flipIn(activity,
					new EnableFirstOnEndListener(this, h)));
			setVisibilityIfChanged(h.fullscreenButton, View.VISIBLE);
            h.fullscreenButton.startAnimation(FlipAnimations.flipIn(activity,
					new EnableSecondOnEndListener(this, h)));
        } else {
			h.playIcon.setEnabled(true);
			h.fullscreenButton.setEnabled(true);
			setVisibilityIfChanged(h.playIcon,
					playbackHelper.isItemPlaying(item) ? View.GONE : View.VISIBLE);
			setVisibilityIfChanged(h.fullscreenButton, View.VISIBLE);
			bindMediaClickListeners(h);
		}
	}

    /**
     * A new sticker has its content set, loads its GIF with true and schedules its entry
     * animation, with the flag cleared first. Otherwise the GIF is reloaded with false only when
     * setContent returns true, so rebinding an unchanged sticker does not reload it.
     */
    private void bindFileItem(ChatItem item, StickerMessageViewHolder sh) {
        if (item.isNew()) {
            sh.stickerView.setContent(item.getContent());
			sh.stickerView.loadGif(true);
        	item.setNew(false);
        	((BubbleView)sh.bubbleView).scheduleEntryAnimation();
        } else {
			if (sh.stickerView.setContent(item.getContent())) {
				sh.stickerView.loadGif(false);
            }
        }
        // Clicks go to onClick, which loads the GIF with true; long clicks are turned off on the
        // sticker view.
        bindClickListener(sh.stickerView, sh, this);
        sh.stickerView.setLongClickable(false);
    }

    /**
     * Rows without a timestamp view are logged and skipped; otherwise the item's timestamp text is
     * shown and made visible.
     */
    private static void bindTimestamp(ChatItem item, ChatViewHolder holder) {
        if (holder.timestampView == null) {
            Timber.w("Timestamp view not found");
            return;
        }

        holder.timestampView.setText(item.getTimestampText());
        setVisibilityIfChanged(holder.timestampView, View.VISIBLE);
    }

    /**
     * Package-level static entry points that give callers holding an adapter access to the private
     * click binders.
     */
    static void enableClickListener(ChatAdapter adapter, View clickView, ChatViewHolder holder) {
        adapter.bindClickListenerIf(clickView, holder, true);
    }

    static void rebindMediaClickListeners(ChatAdapter adapter, MessageViewHolder holder) {
        adapter.bindMediaClickListeners(holder);
    }

    /**
     * Rows with neither a retry button nor a progress bar do nothing. Unless skipAnimation is set
     * or the bubble is missing, the bubble fades and shrinks to nothing over 200 ms and the end
     * listener receives the item. Otherwise onItemDismissed runs at once. Nothing happens without
     * a listener.
     */
    static void dismissItem(ChatAdapter adapter, MessageViewHolder holder, ChatItem item, boolean skipAnimation) {
        if (adapter.listener != null) {
            if (holder.retryButton == null && holder.progressBar == null) {
                return;
            }
            if (!skipAnimation && holder.bubbleView != null) {
                // Animate the bubble out before notifying the listener
                AnimatorSet animatorSet = new AnimatorSetBuilder().setDuration(200)
                        .fadeAlpha(holder.bubbleView, 1f, 0f)
                        .scale(holder.bubbleView, 1f, 0f)
                        .build();
                animatorSet.addListener(new AnimationEndListener(adapter, item));
                animatorSet.start();
                return;
            }
            adapter.listener.onItemDismissed(item);
        }
    }

    /**
     * Like dismissItem, but for any holder type, without the retry and progress check, and with a
     * different end listener for the same 200 ms fade and shrink.
     */
    static void dismissItemById(ChatAdapter adapter, ChatViewHolder holder, ChatItem item, boolean skipAnimation) {
        if (adapter.listener != null) {
            if (!skipAnimation && holder.bubbleView != null) {
                // Animate the bubble out before notifying the listener
                AnimatorSet animatorSet = new AnimatorSetBuilder().setDuration(200)
                        .fadeAlpha(holder.bubbleView, 1f, 0f)
                        .scale(holder.bubbleView, 1f, 0f)
                        .build();
                animatorSet.addListener(new ItemAnimatorListener(adapter, item));
                animatorSet.start();
                return;
            }
            adapter.listener.onItemDismissed(item);
        }
    }

    /**
     * The retry controls of a failed item: send it again, or remove it.
     */
    static void handleRetryAction(ChatAdapter adapter, MessageViewHolder holder, ChatItem item, boolean retry) {
        // Declining goes through the animated dismissItem, so a row without retry button and
        // progress bar ignores the request.
        if (retry) {
            resendItem(adapter, item, holder);
        } else {
            dismissItem(adapter, holder, item, false);
        }
    }

    /**
     * Puts the retry controls away and hands the item to the screen to send it again.
     */
    static void resendItem(ChatAdapter adapter, ChatItem item, MessageViewHolder holder) {
        // The retry button is reset and hidden before the screen is told, so the row no longer
        // offers retry while the item is being sent again.
        if (holder.retryButton != null) {
            holder.retryButton.reset();
            setVisibilityIfChanged(holder.retryButton, View.GONE);
        }
        if (adapter.listener != null) {
            adapter.listener.onItemRetried(item);
        }
    }

    /**
     * The answer to an offered file. The controls go away either way; the screen accepts or
     * declines the transfer.
     */
    static void handleConfirmAction(ChatAdapter adapter, MessageViewHolder holder, ChatItem item, boolean accept) {
        // Hidden before the listener is called. The next bind shows it again only if the item is
        // still incoming and pending acceptance.
        setVisibilityIfChanged(holder.acceptButton, View.GONE);
        if (adapter.listener != null) {
            adapter.listener.onTransferAnswered(item, accept);
        }
    }

    /**
     * Routes clicks on both the fullscreen button and the bubble to onClick, each tagged with the
     * holder's current position.
     */
    private void bindMediaClickListeners(MessageViewHolder holder) {

		bindClickListener(holder.fullscreenButton , holder, this);
        bindClickListener(holder.bubbleView, holder, this);
    }

    /**
     * Sets the bubble tail and bottom padding for rows other than the text path from the next
     * item. The last row always gets a tail and the close margin. Any other row loses its tail
     * when the next item has the same direction and is at most 5 minutes later, and it gets the
     * spaced margin whenever the tail is on. Example: two outgoing items 3 minutes apart give the
     * first no tail and the close margin. If the next item is missing, the tail keeps its previous
     * state.
     */
    private void bindBubbleSpacing(ChatViewHolder holder, ChatItem item, int position) {

        int paddingValue = activity.getResources()
                .getDimensionPixelSize(R.dimen.chat_item_closer_margin_top);

        if (isLastPosition(position)) {
            // The last outgoing row caches the id of its timestamp anchor view; the text layout in
            // bindViewHolder reuses it.
            if (item.isOutgoing() && headerViewId == 0) {
                View timestamp = holder.itemView
                        .findViewById(R.id.chat_item_text_timestamp_hack);
                if (timestamp != null) {
                    headerViewId = timestamp.getId();
                }
            }
            ((BubbleView) holder.bubbleView).enableTail();
        } else {
            ChatItem nextItem = getItem(position + 1);

            if (nextItem != null) {
                long timestamp = getTimestampAt(position + 1);
                if (item.isOutgoing() == nextItem.isOutgoing()
                        && DateTimeUtils.minutesBetween(item.getServerTimestamp(), timestamp) <= 5) {

                    ((BubbleView) holder.bubbleView).disableTail();
                } else {
                    ((BubbleView) holder.bubbleView).enableTail();
                }
            }

            if (((BubbleView) holder.bubbleView).isTailEnabled()) {
                paddingValue = activity.getResources()
                        .getDimensionPixelSize(R.dimen.chat_item_spaced_margin_top);
            }
        }

        holder.itemView.setPadding(
                holder.itemView.getPaddingLeft(),
                holder.itemView.getPaddingTop(),
                holder.itemView.getPaddingRight(),
                paddingValue);
    }

    /**
     * Walks backwards from position - 1 over earlier messages. The walk goes on while each is a
     * plain text or non-group SMS with the same direction, at most 5 minutes before the one after
     * it. It returns the widest measured text and 0 when no earlier item qualifies.
     */
    private float getMaxBubbleWidth(ChatItem item, ChatViewHolder holder, int position) {

        float textSize = 0;

        long timestamp = item.getServerTimestamp();
        ChatItem nextItem = getItem(position - 1);
        int count = 1;

        // Each step compares against the previous step's timestamp, so a run can span more than 5
        // minutes in all. Example: items at 10:00, 10:04 and 10:08 before one at 10:09 are all
        // included.
        while (nextItem != null && ((nextItem.isSms() && !nextItem.isGroup()) || nextItem.isText())
                 && nextItem.isOutgoing() == item.isOutgoing() &&
                 DateTimeUtils.minutesBetween(nextItem.getServerTimestamp(),
                    timestamp) <= 5) {

            if (holder instanceof TextMessageViewHolder) {
                TextMessageViewHolder h = (TextMessageViewHolder)holder;

                if (h.messageView != null) {
                    // Measured with this row's text paint, so every text in the run uses the same
                    // font settings as the current message.
                    float measured = h.messageView.getPaint().measureText(nextItem.getContent());

                    if (textSize < measured) {
                        textSize = measured;
                    }
                    timestamp = nextItem.getServerTimestamp();
                    count++;
                    nextItem = getItem(position - count);
                    continue;
                }
            }
            // A holder that is not a text holder with a message view stops the walk, leaving the
            // width found so far.
            Timber.w("getMaxBubbleWidth() skipped. Invalid holder.");
            break;
        }
        return textSize;
    }

    /**
     * Drives the overlay, progress bar, accept and retry controls of a media row from the item
     * state; rows without a progress bar are left alone. Most branches use hasStateChanged to
     * choose between animating into the state and setting it directly. They then call
     * savePreviousState, so the next bind sees no change and does not replay the animation.
     */
    private void bindMediaStatus(final ChatItem item, MessageViewHolder holder) {
        if (holder == null || holder.progressBar == null) {
            return;
        }

        // The play icon starts hidden; only the branches that call animateMediaBubble bring it
        // back.
        setVisibilityIfChanged(holder.playIcon, View.GONE);

        // An incoming item awaiting acceptance, when auto-accept is off or the chat is a group,
        // gets a dimmed overlay and the accept control wired to ConfirmClickListener, and skips
        // the state switch.
        if (item.isIncoming() && item.isPendingAcceptance() && (!RcsSettings.getInstance().isFileTransferAutoAcceptEnabled() ||
                item.isGroup())) {

            setAlphaClamped(holder.overlayView, 0.6f);
            setVisibilityIfChanged(holder.overlayView, View.VISIBLE);

            if (holder.acceptButton != null) {
                holder.acceptButton.setListener(
                        new ConfirmClickListener(this, holder, item));
                setVisibilityIfChanged(holder.acceptButton, View.VISIBLE);
            }
            // The state is recorded before returning, so the next bind compares against it.
            item.savePreviousState();
            return;
        } else {
            setVisibilityIfChanged(holder.acceptButton, View.GONE);
        }
        int status = item.getState();
        switch (status) {

            // States 1 to 4 and 13 show a dimmed overlay and a bar in state 0 with the item's
            // current progress. The bar animates in only on the bind right after a change.
            case 1:
            case 2:
            case 3:
            case 4:
            case 13:
                setAlphaClamped(holder.overlayView, 0.6f);
                setVisibilityIfChanged(holder.overlayView, View.VISIBLE);
                holder.progressBar.setState(0);
                holder.progressBar.setProgress((float) item.getProgress());
                holder.progressBar.setListener(new DeliveredStatusListener(
                        this, holder, item));

                setAlphaClamped(holder.progressBar, 1f);
                setVisibilityIfChanged(holder.progressBar, View.VISIBLE);

                if (item.hasStateChanged()) {
                    holder.progressBar.animateIn();
                }
                item.savePreviousState();
                break;

            // States 5 and 14, on the bind after a change: the overlay starts at 0.5 and fades out
            // with the shared animation, and the bar is filled to 100. Incoming items then animate
            // the bar to state 2, outgoing non-videos to state 1, and outgoing videos hide the bar
            // and flip their controls in. On later binds the overlay is clear, the bar is
            // invisible, and video rows show their controls directly.
            case 5:
            case 14:
                if (item.hasStateChanged()) {
                    setAlphaClamped(holder.overlayView, 0.5f);
                    setVisibilityIfChanged(holder.overlayView, View.VISIBLE);
                    holder.progressBar.setState(0, new AnimatedStatusListener(
                            this, item, holder));
                    holder.progressBar.setProgress(100f);
                    setVisibilityIfChanged(holder.progressBar, View.VISIBLE);
                    if (item.isIncoming()){
                        holder.progressBar.animateToState(2);
                    } else if (item.isVideo()) {
                        setVisibilityIfChanged(holder.progressBar, View.INVISIBLE);
                        animateMediaBubble(item, holder, true);
                    } else {
                        holder.progressBar.animateToState(1);
                    }

                    if (holder.overlayView != null) {
                        holder.overlayView.startAnimation(fadeOutAnimation);
                    }
                } else {
                    setAlphaClamped(holder.overlayView, 0f);
                    setVisibilityIfChanged(holder.overlayView, View.VISIBLE);
                    setVisibilityIfChanged(holder.progressBar, View.INVISIBLE);
                    if (item.isVideo()) {
                        if (item.isIncoming()) {
                            animateMediaBubble(item, holder, false);
                        } else if (item.isOutgoing()) {
                            animateMediaBubble(item, holder, false);
                        }
                    }
                }
                item.savePreviousState();
                break;

            // States 6 to 9, 15 and 16 use a clear overlay and no bar. After a change the bar is
            // set to state 2 and animates in, except for outgoing videos, which show their
            // controls directly instead.
            case 6:
            case 7:
            case 8:
            case 9:
            case 15:
            case 16:
                setAlphaClamped(holder.overlayView, 0f);
                setVisibilityIfChanged(holder.overlayView, View.VISIBLE);
                setVisibilityIfChanged(holder.progressBar, View.INVISIBLE);

                if (!item.hasStateChanged()) {
                    if (item.isVideo()) {
                        animateMediaBubble(item, holder, false);
                    }
                } else {
                    holder.progressBar.setState(2,
                        new StatusChangeListener(this, item, holder));

                    if (!item.isOutgoing() || !item.isVideo()) {
                        setVisibilityIfChanged(holder.progressBar, View.VISIBLE);
                        holder.progressBar.animateIn();
                    } else {
                        animateMediaBubble(item, holder, false);
                    }
                }
                item.savePreviousState();
                break;

            // States 10 and 11 use a half overlay and bar state 3. Only outgoing items animate the
            // bar in after a change.
            case 10:
            case 11:
                setAlphaClamped(holder.overlayView, 0.5f);
                setVisibilityIfChanged(holder.overlayView, View.VISIBLE);
                holder.progressBar.setState(3);
                setVisibilityIfChanged(holder.progressBar, View.VISIBLE);

                if (item.isOutgoing() && item.hasStateChanged()) {
                    holder.progressBar.animateIn();
                }
                item.savePreviousState();
                break;

            // State 12 shows the retry control. A listener is attached only when the button has
            // none. After a change the bar animates from state 0 to 3 and the retry button stays
            // hidden, and the state is saved. Without a change the bar is gone and the retry
            // button is shown directly.
            case 12:
                setAlphaClamped(holder.overlayView, 0.5f);
                setVisibilityIfChanged(holder.overlayView, View.VISIBLE);

                if (!holder.retryButton.hasListener()) {
                    holder.retryButton.setListener(new RetryClickListener(this, holder,
                            item));
                }

                if (!item.hasStateChanged()) {
                    setVisibilityIfChanged(holder.progressBar, View.GONE);
                    setAlphaClamped(holder.retryButton, 1f);
                    setVisibilityIfChanged(holder.retryButton, View.VISIBLE);
                    holder.retryButton.show(false);
                } else {
                    holder.progressBar.clearAnimation();
                    holder.progressBar.setState(0, new FadeInStatusListener(
                            this, holder));

                    setVisibilityIfChanged(holder.progressBar, View.VISIBLE);
                    holder.progressBar.animateToState(3);
                    holder.retryButton.clearAnimation();
                    setAlphaClamped(holder.retryButton, 1f);
                    setVisibilityIfChanged(holder.retryButton, View.GONE);
                    item.savePreviousState();
                }
                break;

            // Any other state puts the bar in state -1; overlay and controls keep what earlier
            // steps set.
            default:
                holder.progressBar.setState(-1);
                break;
        }
    }

    /**
     * Maps the item state to a status label. Queued reads as queued only for SMS or when IM is
     * always on, and as sent otherwise. Sending shows only on outgoing items. Any state not listed
     * reads as sent. A blank label hides the state view.
     */
    private void bindMessageState(ChatItem item, ChatViewHolder h) {

        String state = "";

        switch (item.getState()) {

            case ChatItem.STATE_PENDING:
            case ChatItem.STATE_PAUSED:
                state = activity.getString(R.string.chat_item_state_pending);
                break;

            case ChatItem.STATE_QUEUED:
                if (item.isSms() || RcsSettings.getInstance().isImAlwaysOn())
                    state = activity.getString(R.string.chat_item_state_queued);
                else
                    state = activity.getString(R.string.chat_item_state_sent);
                break;

            case ChatItem.STATE_SENDING:
                if (item.isOutgoing()) {
                    state = activity.getString(R.string.chat_item_state_sending);
                }
                break;

            case ChatItem.STATE_DELIVERED:
            case ChatItem.STATE_SENT_AS_SMS:
            case ChatItem.STATE_SENT_AS_MMS:
                state = activity.getString(R.string.chat_item_state_delivered);
                break;
            case ChatItem.STATE_ALL_DELIVERED:
                state = activity.getString(R.string.chat_item_state_all_delivered);
                break;
            case ChatItem.STATE_DISPLAYED:
                state = activity.getString(R.string.chat_item_state_displayed);
                break;
            case ChatItem.STATE_ALL_DISPLAYED:
                state = activity.getString(R.string.chat_item_state_all_displayed);
                break;

            case ChatItem.STATE_FAILED:
            case ChatItem.STATE_FAILED_PROCESSING:
                state = activity.getString(R.string.chat_item_state_failed);
                break;

            default:
                state = activity.getString(R.string.chat_item_state_sent);
                break;
        }

        if (h.stateView != null) {
            if (!StringUtils2.isBlank(state)) {
                h.stateView.setText(state);
                h.stateView.setVisibility(View.VISIBLE);
                // For text and sticker items with a timestamp container, a runnable is posted on
                // the state view so it runs on a later main-thread pass, after the new text has
                // been set.
                if ((item instanceof TextItem || item instanceof StickerItem) && h.timestampContainer != null) {
                    h.stateView.post(new TextWidthRunnable(this, h, state));
                }

            } else {
                h.stateView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Logs the preview, opens the file viewer with the item in the chatMsg extra when a file
     * exists, and releases the shared player whether or not a file was found.
     */
    private void previewItem(ChatItem item) {
        AnalyticsLogger.sendLog("Preview in Chat");

        final File attachment = item.getFile();
        if (attachment != null) {
            Bundle previewExtras = new Bundle();
            previewExtras.putParcelable("chatMsg", item);
            IntentLauncher.openFileViewer(activity, attachment, previewExtras);
        }

        playbackHelper.release();
    }

    /**
     * Returns -1 when the position has no item; the header code takes that as having no previous
     * item.
     */
    private long getTimestampAt(int position) {
        final ChatItem item = getItem(position);
        if (item != null) {
            return item.getServerTimestamp();
        }
        return -1;
    }

    /**
     * An unknown id maps to position 0; getPositionOfId keeps -1 instead.
     */
    public final int getPositionOf(ChatItem item) {
        int position = itemStore.indexOfId(item.getHistoryId());
        if (position == -1) {
            position = 0;
        }
        return position;
    }

    /**
     * <p>Finds {@link ChatItem} in {@link #itemStore} by provided {@code id}
     * and returns it's position.</p>
     * <p> If item is not found {@code -1} will be returned.</p>
     *
     * @param id the {@link HistoryId} that was used to store chat log items
     * @return the position of the first item matched with provided {@link HistoryId}
     * or {@code -1} if not found
     */
    public final int getPositionOfId(HistoryId id) {
        return itemStore.indexOfId(id);
    }

    /**
     * Gets a {@code ChatItem} for an adapter position.
     */
    public ChatItem getItem(int position) {
        return itemStore.getItem(position);
	}

	/**
	 * One-way switch; nothing in the adapter turns width measuring back on.
	 */
	public final void disableBubbleMeasure() {
		bubbleWidthMeasure = false;
	}

	/**
	 * Fills the type-specific content of a row by switching on the holder's view type. Each case
	 * casts the holder to the class the factory builds for that type. After the switch, all
	 * handled types go through the shared steps: search or selection dimming, the one-time entry
	 * animation, and either the state label alone or timestamp, channel and state. Unknown types
	 * return early and skip those steps.
	 */
	protected void bindItemView(ChatItem item, final ChatViewHolder h, int type) {
        switch (type) {
			case 0:
			case 1: {
				TextMessageViewHolder th = (TextMessageViewHolder)h;

				if (th.messageView == null) {
					Timber.e("Unable to find text view to add message text.");
					break;
				}

				Spanned message;
				// While search matches exist, the text is highlighted for the searcher's current
				// word instead of using the plain styled text.
				if (!counterHelper.refreshMatches())
				{
					message = item.getStyledText();
				}
				else
				{
					message = item.highlightText(counterHelper.getCurrentWord());
				}
				th.messageView.setText(message, TextView.BufferType.SPANNABLE);

				// Emoji-styled text uses the bubble mask, is aligned to the sender's side and gets
				// double letter spacing on API 21 and later, the first level with
				// setLetterSpacing.
				if (message instanceof EmojiSpannableBuilder) {
					((MessageBubbleView)th.bubbleView).setUseMask(true);
					th.messageView.setGravity(item.isIncoming() ?
							Gravity.START :
							Gravity.END);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // setLetterSpacing is available only for 5.0+
						th.messageView.setLetterSpacing(th.messageView.getLetterSpacing() * 2.0f);
					}
				} else {
					th.messageView.setGravity(Gravity.START);
					((MessageBubbleView)th.bubbleView).setUseMask(false);
				}

				// The show-more button is hidden first; a runnable posted on the message view with
				// this adapter and holder runs after the text is set.
				th.showMoreButton.setVisibility(View.GONE);
				th.messageView.post(new ExpandTextRunnable(this, th));

                break;
			}

			case 2:
			case 3: {
				final MessageViewHolder msgHolder = (MessageViewHolder) h;

                // Location rows show their styled text. When it is blank, incoming items show a
                // label with the sender's display name and outgoing ones the own-location label.
                // The break skips bindMediaStatus for location rows.
                if (item.isLocation()) {
                    msgHolder.iconView.setImageResource(R.drawable.ic_location_bubble);
                    Spanned beautyfied = item.getStyledText();
                    if (StringUtils2.isBlank(beautyfied)) {
                        if (item.isIncoming()) {
                            beautyfied = new SpannableString(activity.getResources().getString(R.string.location_position_users_location_label, contactHelper.getDisplayName(item.getContact())));
                        } else {
                            beautyfied = new SpannableString(activity.getResources().getString(R.string.location_position_own_location_label));
                        }
                    }
                    msgHolder.labelView.setText(beautyfied, TextView.BufferType.SPANNABLE);

                    bindClickListener(msgHolder.bubbleView, msgHolder, this);
                    break;

                } else if (item.isVCard()) {

    				// The label prefers the styled text, then the decoded number, then the default
    				// vCard name.
    				String contactNumber = item.getDecodedText();
    				Spanned desc = item.getStyledText();

                    if (!StringUtils2.isBlank(desc)) {
                		msgHolder.labelView.setText(desc);

                	} else if (!StringUtils2.isBlank(contactNumber)) {
                		msgHolder.labelView.setText(contactNumber);

                	} else {
            			msgHolder.labelView.setText(R.string.chat_vcard_default_name);
                	}

                    if (msgHolder.iconView instanceof TintImageView) {
                        ((TintImageView) msgHolder.iconView).setTintEnabled(false);
                    }

            		// Load the VCard contact's picture, or the contact picture of the number
                	RequestCreator requestCreator;
                    final File contentFile = item.getFile();

                    // An incoming card with a file loads its picture from that card; otherwise the
                    // picture for the decoded number is requested. Both show the file icon while
                    // loading and pass through CircleTransformation.
                    if (item.isIncoming() && contentFile != null) {
                		requestCreator = picasso.load(
								VCardPictureHandler.buildUri(contentFile.getPath()));
                	} else {
                		requestCreator = picasso.load(ContactPictureHandler
                			.buildNumberUri(contactNumber, BaseAvatarDrawable.AvatarSize.NORMAL));
                	}
                	requestCreator
                			.placeholder(R.drawable.ic_chat_bubble_file)
						.transform(new CircleTransformation())
    				    .into(msgHolder.iconView);

    				// Outgoing cards, and incoming ones already downloaded, are clickable.
    				final boolean isEnabled = item.isOutgoing() || item.isDownloaded();
    	            bindClickListenerIf(msgHolder.bubbleView, msgHolder, isEnabled);
                } else if (item.isMms()) {
                    // MMS rows get a fixed label and go straight to the status binding before
                    // breaking.
                    msgHolder.iconView.setImageResource(R.drawable.ic_chat_mms_transfer);

                    msgHolder.labelView.setText("MMS");
                    bindMediaStatus(item, msgHolder);
                    break;
                } else {
                    msgHolder.iconView.setImageResource(R.drawable.ic_chat_bubble_file);

                    // The label is the last path segment of the content, so "a/b/report.pdf" gives
                    // "report.pdf". Otherwise it is the caption, then the unknown-content string.
                    // Only rows with content are clickable.
                    String label = !StringUtils2.isBlank(item.getContent())
                            ? item.getContent().substring(item.getContent().lastIndexOf('/') + 1)
                            : !StringUtils2.isBlank(item.getCaption()) ? item.getCaption()
                            : activity.getResources().getString(R.string.chat_unknown_content);
                    msgHolder.labelView.setText(label);

                    bindClickListenerIf(msgHolder.bubbleView, msgHolder, !StringUtils2.isBlank(item.getContent()));
                }

                bindMediaStatus(item, msgHolder);
				break;
			}

			case 4:
			case 5:
				bindImageItem(item, (MessageViewHolder) h);
				break;

			// Type 10 hides sticker and timestamp until the item is downloaded; the break still
			// runs the shared steps below the switch.
			case 10: {
				StickerMessageViewHolder bh = (StickerMessageViewHolder) h;

				// An incoming sticker stays hidden until it has arrived
				if (!item.isDownloaded()) {
					setVisibilityIfChanged(bh.stickerView, View.GONE);
					setVisibilityIfChanged(bh.timestampContainer, View.GONE);
					break;
				}

				setVisibilityIfChanged(bh.stickerView, View.VISIBLE);
				setVisibilityIfChanged(bh.timestampContainer, View.VISIBLE);
				bindTimestamp(item, bh);
				bindFileItem(item, bh);
				break;
			}

			case 11: {
				// Type 11 always shows the sticker and its timestamp.
				StickerMessageViewHolder bh = (StickerMessageViewHolder) h;
				setVisibilityIfChanged(bh.timestampContainer, View.VISIBLE);
				bindTimestamp(item, bh);
				bindFileItem(item, bh);
				break;
			}

			case 6:
			case 7: {
                final MessageViewHolder videoViewHolder = (MessageViewHolder) h;

                // If this item owns the shared player, an empty container gets the player's
                // preview and the play icon listener. A row for another item that still holds a
                // preview clears it and drops the player's listener.
                if (playbackHelper.isCurrentItem(item)) {

                    if (videoViewHolder.videoContainer.getChildCount() == 0) {
						// Player was replaced. Add player preview for current item
						videoViewHolder.videoContainer.addView(playbackHelper.getPreviewView());
                        registerPlaybackListener(item, videoViewHolder.playIcon);
					}

                } else {
                    if (videoViewHolder.videoContainer.getChildCount() > 0) {
						// Remove player from concealed view
						videoViewHolder.videoContainer.removeAllViews();
						playbackHelper.setListener(null);
					}
				}

                BitmapDrawable thumbnail = null;
                // The inline bytes are the placeholder while the video file's image loads at the
                // video size.
                if (item.getData() != null) {
                    thumbnail = new BitmapDrawable(activity.getResources(),
                            BitmapFactory.decodeByteArray(item.getData(), 0, item.getData().length));
                }
                final File contentFile = item.getFile();
                RequestCreator videoRequest = picasso.load(contentFile);
                if (thumbnail != null) {
                    videoRequest.placeholder(thumbnail);
                }
                videoRequest.resizeDimen(R.dimen.chat_item_video_width, R.dimen.chat_item_video_height)
                        .onlyScaleDown()
                        .centerInside()
                        .tag("picasso.chat")
                        .into(videoViewHolder.thumbnailView);

				// Handle message state
				bindMediaStatus(item, videoViewHolder);
				break;
			}

			case 8:
			case 9: {
                final MessageViewHolder audioHolder = (MessageViewHolder) h;

                if (item.isNew()) {
                	item.setNew(false);
                	((BubbleView)audioHolder.bubbleView).scheduleEntryAnimation();
                }
				// The audio button is clickable only for downloaded, non-deleted items.
				bindClickListenerIf(audioHolder.audioButton, audioHolder, item.isDownloaded() && !item.isDeleted());

                // For the current item, progress, play or pause icon and total duration come from
                // the player and a fresh listener is bound. Otherwise progress resets, any
                // listener left in the bubble tag is removed from the player, and the duration
                // text comes from the item's decoded text.
                if (playbackHelper.isCurrentItem(item)) {

                    final int duration = playbackHelper.getDuration();
					audioHolder.audioProgress.setMax(duration);
					audioHolder.audioProgress.setProgress((float) playbackHelper.getPosition());

					setSwitcherImage(audioHolder.audioButton,
							playbackHelper.isItemPlaying(item) ? R.drawable.ic_pause_audio : R.drawable.ic_play_audio,
							false);
					setSwitcherText(audioHolder.durationView, MediaUtils.formatDuration(duration), false);
					bindAudioPlaybackListener(item, audioHolder.bubbleView, audioHolder.audioButton,
                            audioHolder.durationView, audioHolder.audioProgress);

                } else {
					audioHolder.audioProgress.reset();
                    // Player was replaced. Remove the stale listener
					PlaybackHelper.PlaybackListener listener = (PlaybackHelper.PlaybackListener) audioHolder.bubbleView.getTag(
							R.id.ChatPlaybackListenerIdTag);
					if (listener != null) {
                        playbackHelper.removeListener(listener);
						audioHolder.bubbleView.setTag(R.id.ChatPlaybackListenerIdTag, null);
					}
					setSwitcherImage(audioHolder.audioButton, R.drawable.ic_play_audio, false);

					setSwitcherText(audioHolder.durationView, item.getDecodedText(), false);
				}
				bindMediaStatus(item, audioHolder);
				break;
			}

		  	case 14:
		  	case 15: {
				// Web video rows take their title from link metadata, or show it empty, and always
				// have an empty description. The thumbnail address wraps the item content in a
				// fixed prefix and suffix.
				final TextItem textItem = (TextItem) item;
				final WebVideoViewHolder videoHolder = (WebVideoViewHolder) h;

                if (item.isNew()) {
                    item.setNew(false);
                    ((BubbleView)videoHolder.bubbleView).scheduleEntryAnimation();
                }

				if (textItem.getLinkMetadata() != null) {
					videoHolder.titleView.setText(textItem.getLinkMetadata().getTitle());
				} else {
					videoHolder.titleView.setText("");
				}
				videoHolder.descriptionView.setText("");

				picasso.load(new StringBuilder("https://img.youtube.com/vi/")
							.append(textItem.getContent()).append("/0.jpg").toString())
                        .resizeDimen(R.dimen.chat_item_web_video_width, R.dimen.chat_item_web_video_height)
                        .onlyScaleDown()
                        .centerInside()
                        .tag("picasso.chat")
						.into(videoHolder.thumbnailView, new PicassoImageCallback(this, videoHolder));

				bindClickListenerIf(videoHolder.playIcon, videoHolder, true);

                // The play icon carries its holder in a tag, which onClick needs to find the
                // container for the video fragment.
                videoHolder.playIcon.setTag(R.id.item_content_tag, videoHolder);
				break;
		  	}

			case 12:
			case 13: {
				final TextItem item1 = (TextItem) item;

				LinkMessageViewHolder lh = (LinkMessageViewHolder) h;

				// A messages is a simple text
				if ((item1.getLinkMetadata() == null)
						|| item1.getLinkMetadata().isFailed()) {
					lh.messageView.setAutoLinkMask(Linkify.ALL);
					lh.messageView.setLinksClickable(true);
					lh.messageView.setText(item1.getContent());

					lh.previewImage.setVisibility(View.GONE);
					lh.urlView.setVisibility(View.GONE);
					break;
				}
				final WebLinkMetadata metadata = item1.getLinkMetadata();

				// Hide text view if all fields are blank
				if (StringUtils2.isBlank(metadata.getTitle())
						&& StringUtils2.isBlank(metadata.getDescription())) {
					lh.messageView.setVisibility(View.GONE);
				} else {
					lh.messageView.setAutoLinkMask(0);
					lh.messageView.setLinksClickable(false);
					lh.messageView.setText(
							!StringUtils2.isBlank(metadata.getTitle())
									? metadata.getTitle()
									: metadata.getDescription());
					lh.messageView.setVisibility(View.VISIBLE);
					bindClickListenerIf(lh.messageView, lh, true);
				}

				// The URL line and the preview image appear only when their metadata fields are
				// present.
				if (!StringUtils2.isBlank(metadata.getUrl())) {
					lh.urlView.setAutoLinkMask(Linkify.WEB_URLS);
					lh.urlView.setLinksClickable(false);
					lh.urlView.setText(metadata.getUrl());
					lh.urlView.setVisibility(View.VISIBLE);
					bindClickListenerIf(lh.urlView, lh, true);
				} else {
					 lh.urlView.setVisibility(View.GONE);
				}

				// No image available
				if (StringUtils2.isBlank(metadata.getImageUrl())) {
					lh.previewImage.setVisibility(View.GONE);

				} else {
					picasso.load(metadata.getImageUrl()).into(lh.previewImage);
					lh.previewImage.setVisibility(View.VISIBLE);
				}
				break;
			}

			case 16:
			case 17:
			case 18:
			case 19: {

				// Holders that are not panorama holders fall back to the plain image binding.
				if (!(h instanceof PanoramaMessageViewHolder)) {
					bindImageItem(item, (MessageViewHolder) h);
					break;
				}

				final PanoramaMessageViewHolder viewHolder = (PanoramaMessageViewHolder) h;

				if (item.isNew()) {
                    item.setNew(false);
                    ((BubbleView) viewHolder.bubbleView).scheduleEntryAnimation();
                }

                if (viewHolder.panoramaView != null) {
					// The panorama view is attached to this item; onViewRecycled detaches it
					// again.
					mediaController.attach(viewHolder.panoramaView, item);
                    final boolean isEnabled = item.getFile() != null
							&& !StringUtils2.isBlank(item.getFile().getPath())
							&& !item.isDeleted();
					bindClickListenerIf(viewHolder.bubbleView, viewHolder, isEnabled);
				}

				bindTimestamp(item, viewHolder);
				bindMediaStatus(item, viewHolder);
				break;
			}

			default:
				Timber.d("Type (%1$s) not supported.", type);
				return;
		}

		// During a search, rows with a match are fully opaque and show the counter string filled
		// with the pair's two values, and the rest are dimmed to 0.5. Outside a search, unselected
		// rows in selection mode are dimmed to 0.9.
		final float activeStateValue = 1f;
		final float semiTransparentStateValue = 0.5f;
		if (counterHelper.refreshMatches()) {
			final Pair<Integer, Integer> posInfo = counterHelper.findItemPosition(item);
			if (posInfo != null) {
				setAlphaClamped(h.bubbleView, activeStateValue);
				if (h.counterView != null){
					h.counterView.setText(activity.getString(R.string.chat_counter, posInfo.first, posInfo.second));
					h.counterView.setVisibility(View.VISIBLE);
				}

			} else {
				setVisibilityIfChanged(h.counterView, View.GONE);
				setAlphaClamped(h.bubbleView, semiTransparentStateValue);
			}
		} else {
			 if (selectionMode && !item.isSelected()) {
             	setVisibilityIfChanged(h.counterView, View.GONE);
             	setAlphaClamped(h.bubbleView, 0.9f);
             } else {
            	 setVisibilityIfChanged(h.counterView, View.GONE);
				 setAlphaClamped(h.bubbleView, activeStateValue);
             }
		}

		if (item.isNew() && h.bubbleView != null) {
			// Incoming animated content that has not arrived keeps its new flag here, so it animates
			// in once it is shown. The branches above clear the flag as soon as they animate, so
			// each item animates in at most once.
			if (!(item.isAnimatedContent() && item.isIncoming() && !item.isDownloaded())) {
				item.setNew(false);
				((BubbleView) h.bubbleView).scheduleEntryAnimation();
			}
		}

		// Text items in state 1 or 2 show only the state label and hide timestamp and channel.
		// Every other row shows the timestamp, then the channel label when enabled, then the
		// state.
		int state = item.getState();
		if (item.isText() && (state == 1 ||
				state == 2)) {
			bindMessageState(item, h);
			setVisibilityIfChanged(h.deliveryChannelView, View.GONE);
			setVisibilityIfChanged(h.timestampView, View.GONE);
		} else {
			// Bind timestamp
			bindTimestamp(item, h);

			// Bind delivery status channel
			if (h.deliveryChannelView == null) {
				Timber.w("Delivery channel view not found");

			} else if (!deliveryChannelVisible) {
				setVisibilityIfChanged(h.deliveryChannelView, View.GONE);

            } else {
            	// Channel order: SMS fallback (flag on the item, or on an SMS text item), MMS
            	// fallback, SMS, MMS or MMS part, and finally the default chat channel.
            	if (item.isSmsFallback() || (item.isSms() && (item instanceof TextItem) && ((TextItem) item).getSmsFallback())) {
            		h.deliveryChannelView.setText(R.string.delivery_channel_sms_fallback);
                } else if (item.isMmsFallback()) {
                    h.deliveryChannelView.setText(R.string.delivery_channel_mms_fallback);
				} else if (item.isSms()) {
                	h.deliveryChannelView.setText(R.string.delivery_channel_sms);
                } else if (item.isMms() || item.isMmsPart()) {
                    h.deliveryChannelView.setText(R.string.delivery_channel_mms);
                } else { // Default channel
               		h.deliveryChannelView.setText(R.string.delivery_channel_joyn_chat);
              	}
				setVisibilityIfChanged(h.deliveryChannelView, View.VISIBLE);
			}
			bindMessageState(item, h);
		}
	}

    /**
     * <p>Assigns the passed {@code ChatItemList} as the new data storage.
     */
    public final void setItemStore(ChatItemList items) {
        // Callers notify the RecyclerView of the change themselves; this only swaps the store and
        // rebuilds the matches.
        itemStore = items;

        // Keep cached matches in sync with data
        counterHelper.rebuildMatches();
    }

	/**
	 * Refreshes the searcher's matches with the given listener; nothing is stored on the adapter.
	 */
	public final void addItemSelectionListener(ChatWordSearcher.MatchListener listener)
    {
        if (counterHelper != null)
        {
            counterHelper.refreshWithListener(listener);
        }
    }

    /**
     * Passes the listener to the searcher's checkNextMatch; does nothing without a searcher.
     */
    final public void addItemClickListener(ChatWordSearcher.ResultListener listener) {
        if (counterHelper != null) {
            counterHelper.checkNextMatch(listener);
        }
    }

    /**
     * When the tag shows the holder last held a different record, every animated property and
     * control is reset first, because holders are reused across items. Then a pending scroll may
     * fire, the date header is decided, the type content is bound, the record id is stored in the
     * tag, and text or media spacing is finished.
     */
    public void bindViewHolder(final ChatViewHolder h, int position) {

        final ChatItem item = getItem(position);
        if (item == null) {
            Timber.e("Unable to get view for position = %1$s", position);
            return;
        }

        // The tag holds the record id from the last bind. It is null on a fresh holder, so a fresh
        // holder skips the reset.
        Long viewHolderId = (Long) h.itemView.getTag(R.id.item_id_tag);
        HistoryId itemId = item.getHistoryId();

        if (viewHolderId != null && itemId != null &&
                viewHolderId != itemId.getRecordId() && h != null) {
            // The holder was showing another item: reset it

            h.status.set(0);

            // Clear animations
            if (h.itemView != null) {
                h.itemView.setTranslationY(0);
                View container = h.itemView.findViewById(R.id.chat_item_holder);
                if (container != null) {
                    container.setScaleX(1f);
                    container.setScaleY(1f);
                    container.setAlpha(1f);
                    container.setTranslationX(0);
                    container.setTranslationY(0);
                }
            }

            if (h.bubbleView != null) {
                h.bubbleView.clearAnimation();
                h.bubbleView.setScaleX(1);
                h.bubbleView.setScaleY(1);
                h.bubbleView.setTranslationX(0 );
                h.bubbleView.setTranslationY(0 );
                setAlphaClamped(h.bubbleView, 1);
                setVisibilityIfChanged(h.actionView, View.GONE );
				setVisibilityIfChanged(h.secondaryActionView, View.GONE);
            }

            if (h.headerView != null) {
                h.headerView.setTranslationY(0);
                h.headerView.setScaleX(1);
                h.headerView.setScaleY(1);
                h.headerView.setAlpha(1);
            }
            if (h.newMessagesHeader != null) {
                h.newMessagesHeader.setScaleX(1);
                h.newMessagesHeader.setScaleY(1);
                h.newMessagesHeader.setAlpha(1);
            }

            if (h instanceof MessageViewHolder) {

                final MessageViewHolder mh = (MessageViewHolder) h;

                // Reset media controls state
                if (mh.playIcon != null) {
                    setVisibilityIfChanged(mh.playIcon, View.GONE);
                    setAlphaClamped(mh.playIcon, 1f);
                    mh.playIcon.setScaleX(1);
                    mh.playIcon.setScaleY(1);
                    mh.playIcon.setEnabled(false);
                    mh.playIcon.clearAnimation();
                    // The bubble's click is cleared too, so a recycled media row stays unclickable
                    // until its new content binds it.
                    bindClickListenerIf(h.bubbleView, h, false);
                }
                if (mh.fullscreenButton != null) {
                    setVisibilityIfChanged(mh.fullscreenButton, View.GONE);
                    setAlphaClamped(mh.fullscreenButton, 1f);
                    mh.fullscreenButton.setScaleX(1);
                    mh.fullscreenButton.setScaleY(1);
                    mh.fullscreenButton.setEnabled(false);
                    mh.fullscreenButton.clearAnimation();
                }
                if (mh.overlayView != null) {
                    setVisibilityIfChanged(mh.overlayView, View.GONE);
                    mh.overlayView.clearAnimation();
                    setAlphaClamped(mh.overlayView, 1f);
                }
                if (mh.acceptButton != null) {
                    setVisibilityIfChanged(mh.acceptButton, View.GONE);
                    mh.acceptButton.invalidate();
				}
                if (mh.retryButton != null) {
                    setVisibilityIfChanged(mh.retryButton, View.GONE);
                    setAlphaClamped(mh.retryButton, 1f);
                    mh.retryButton.setListener(null);
                    mh.retryButton.reset();
                }
                if (mh.iconView instanceof TintImageView) {
                    ((TintImageView) mh.iconView).setTintEnabled(true);
                }

                if (mh.progressBar != null) {
                    setVisibilityIfChanged(mh.progressBar, View.GONE);
                    setAlphaClamped(mh.progressBar, 1f);
                    mh.progressBar.setListener(null);
                    mh.progressBar.clearAnimation();
                    setAlphaClamped(mh.progressBar, 1f);
                    mh.progressBar.setScaleX(1);
                    mh.progressBar.setScaleY(1);
                    mh.progressBar.setState(-1);
                }

            } else if (h instanceof WebVideoViewHolder) {
                final WebVideoViewHolder wh = (WebVideoViewHolder) h;
                setVisibilityIfChanged(wh.thumbnailView, View.INVISIBLE);

                if (wh.videoContainer != null) {
                    // Removes any web video fragment still tagged with this holder's container id.
                    removeWebVideoFragment(wh.videoContainer.getId());
                }

            } else if (h instanceof LinkMessageViewHolder) {
                final LinkMessageViewHolder wh = (LinkMessageViewHolder) h;
                wh.messageView.setOnClickListener(null);
            }
        }

        // The scroll fires when position 10 is bound in a list of more than 10 items, otherwise
        // when position 0 is bound. Example: 25 items wait for position 10, 4 items for position
        // 0. It fires at most once for each setScrollPending(true).
        if (scrollPending
                    && (getItemCount() > 10 ? position == 10 : position == 0)) {
            listener.onScrollPending();
            scrollPending = false;
        }

		h.status.set(item.getState());
        long timestamp = item.getServerTimestamp();
        boolean isHighlighted = itemId != null && itemId.equals(highlightedId);
        boolean isRemoved = item.isDismissed();

        // Mark first unread message
        if (h.headerView != null) {
            // Uses the previous row: a time header shows when there is no previous item (-1) or
            // the gap is over 5 minutes. Example: previous at 09:00 and this at 09:07 shows a
            // header, 09:04 does not. A previous timestamp of 0 never shows one.
            long previousTimestamp = getTimestampAt((h.getLayoutPosition() - 1));
			final boolean shouldShowTimeHeader = previousTimestamp == -1
					|| (previousTimestamp > 0 && DateTimeUtils.minutesBetween(previousTimestamp, timestamp) > 5);

            // A dismissed item shrinks to 0.4 and fades its header view around the centre over 200
            // ms; the end listener gets that view.
            if (isRemoved) {
				// Animate message removal
				View view = shouldShowTimeHeader ? h.newMessagesHeader : h.headerView;
				if (view != null) {
				    // Pivot center for animations.
                    view.setPivotX(view.getWidth() / 2);
                    view.setPivotY((view.getHeight() / 2));
					view.animate()
							.scaleX(0.4f)
							.scaleY(0.4f)
							.alpha(0f)
							.setDuration(200)
							.setListener(new HideOnEndListener(this, view));
				}

        	} else if ((isHighlighted && showNewMessagesHeader)
					|| shouldShowTimeHeader) {

				// The header starts as a ViewStub and is inflated the first time it is needed. The
				// holder then keeps the inflated views, so later binds skip this.
				if (h.headerView instanceof ViewStub) {
					h.headerView = ((ViewStub) h.headerView).inflate();
					h.newMessagesHeader = h.headerView.findViewById(R.id.chat_item_header_new_messages);
					h.dateHeaderView = (TextView) h.headerView.findViewById(R.id.chat_item_header_date);
				}

                setVisibilityIfChanged(h.headerView, View.VISIBLE);
                setVisibilityIfChanged(h.newMessagesHeader, (isHighlighted && showNewMessagesHeader) ? View.VISIBLE : View.GONE);
                setVisibilityIfChanged(h.dateHeaderView, View.VISIBLE);
				h.dateHeaderView.setText(formatHeaderDate(timestamp));

			}else {
				setVisibilityIfChanged(h.headerView, View.GONE);
			}
		}

		// Bind data to item view
        bindItemView(item, h, h.getViewType());

		if (h.bubbleView != null) {
 			h.bubbleView.setSelected(item.isSelected());
		}

		// Keep track for cached views
		h.itemView.setTag(
				R.id.item_id_tag,
				itemId != null ? itemId.getRecordId() : null);

		// True for any non-group SMS that is not a geo URI, whatever its direction; these and text
		// items take the text layout path.
		final boolean isOutgoingText =
						item.isSms()
                        && !item.isGeoUri()
                        && !item.isGroup();

		// TEXT or Sticker Message Status
		if (isOutgoingText || item.isText()) {
			// Stickers use the generic spacing; every other row here must be a
			// TextMessageViewHolder.
			if (item.isSticker()) {
				bindBubbleSpacing(h, item, position);

			} else {
				final TextMessageViewHolder th = (TextMessageViewHolder) h;

				// Reset content view minWidth to allow recalculating it
				th.contentContainer.setMinimumWidth(0);
				int margin = activity.getResources().getDimensionPixelSize(R.dimen.chat_item_closer_margin_top);
				// The last row shows its timestamp below an anchor, the cached anchor for outgoing
				// items and the bubble for incoming ones, and always has a tail.
				if (isLastPosition(position)) {
					setVisibilityIfChanged(h.timestampContainer, View.VISIBLE);
					final RelativeLayout.LayoutParams timestampLayout =
							(RelativeLayout.LayoutParams) h.timestampContainer.getLayoutParams();
					int topAnchor;
					if (item.isOutgoing()) {
						if (headerViewId == 0) {
							View timestampView = h.itemView.findViewById(R.id.chat_item_text_timestamp_hack);
							if (timestampView != null) {
								headerViewId = timestampView.getId();
							}
						}
						topAnchor = headerViewId;
					} else {
						topAnchor = h.bubbleView.getId();
					}
					timestampLayout.addRule(RelativeLayout.BELOW, topAnchor);
					((BubbleView)h.bubbleView).enableTail();

				} else {
					// Other rows keep the timestamp's space but hide it. The BELOW rule is
					// cleared, since a 0 anchor removes it. The tail follows the same 5-minute,
					// same-direction rule as bindBubbleSpacing.
					ChatItem nextItem = getItem(position + 1);
					if (nextItem != null) {
						long time = getTimestampAt((position + 1));

						if (item.isOutgoing() == nextItem.isOutgoing() &&
								DateTimeUtils.minutesBetween(item.getServerTimestamp(), time) <= 5) {
							((BubbleView)h.bubbleView).disableTail();
						} else {
							((BubbleView)h.bubbleView).enableTail();
						}
					}
					setVisibilityIfChanged(h.timestampContainer, View.INVISIBLE);

					final RelativeLayout.LayoutParams timestampLayout =
							(RelativeLayout.LayoutParams) h.timestampContainer.getLayoutParams();

					timestampLayout.addRule(RelativeLayout.BELOW, 0);
					if (((BubbleView)h.bubbleView).isTailEnabled()) {
						margin = activity.getResources().getDimensionPixelSize(R.dimen.chat_item_spaced_margin_top);
					}
				}
				// The minimum width is the current text's width when it is at least as wide as the
				// group, or when the bubble uses the emoji mask; otherwise the group's widest
				// text. Example: current 120 px and earlier 180 px give 180.
				if (bubbleWidthMeasure) {
					// Widen the bubble to the widest text of the preceding grouped messages
					final float rawTextWidth =
							getMaxBubbleWidth(item, h, position);

					final float currentTextWidth =
							th.messageView.getPaint().measureText(item.getContent());

					if (currentTextWidth >= rawTextWidth
							|| (h.bubbleView instanceof MessageBubbleView
							&& ((MessageBubbleView)h.bubbleView).isUsingMask())) {

						th.contentContainer.setMinimumWidth((int)currentTextWidth);

					} else {
						th.contentContainer.setMinimumWidth((int) rawTextWidth);
					}
				}

				h.itemView.setPadding(
						h.itemView.getPaddingLeft(),
						h.itemView.getPaddingTop(),
						h.itemView.getPaddingRight(),
						margin);

                // With a tail, the action views get bottom padding of the tail height, or on the
                // last row the trash padding plus the header text size; without a tail, 0.
                int bubbleTailHeight = 0;
                if (((BubbleView)h.bubbleView).isTailEnabled()) {
                    bubbleTailHeight = activity.getResources().getDimensionPixelSize(R.dimen.bubble_tail_height);
                    if (isLastPosition(position)) {
                        final int trashPadding = activity.getResources()
                                .getDimensionPixelSize(R.dimen.chat_last_item_trash_padding);
                        final int headerHeight = activity.getResources()
                                .getDimensionPixelSize(R.dimen.chat_item_header_text);

                        bubbleTailHeight = trashPadding + headerHeight;
                    }
                }

				if (h.actionView != null) {
					h.actionView.setPadding(
							h.actionView.getPaddingLeft(),
							h.actionView.getPaddingTop(),
							h.actionView.getPaddingRight(),
							bubbleTailHeight);
				} else if (h.secondaryActionView != null) {
					h.secondaryActionView.setPadding(
							h.secondaryActionView.getPaddingLeft(),
							h.secondaryActionView.getPaddingTop(),
							h.secondaryActionView.getPaddingRight(),
							bubbleTailHeight);
				}
			}

            // With a tail, the timestamp is lifted by the translation dimension, its top padding
            // is dropped and its bottom padding shrinks by the same amount. Example: bottom 8 and
            // translation 6 give translation -6 and bottom 2.
            int timestampPaddingTop = activity.getResources()
                    .getDimensionPixelOffset(R.dimen.chat_item_timestamp_padding_top);
            int timestampPaddingBottom = activity.getResources()
                    .getDimensionPixelOffset(R.dimen.chat_item_timestamp_padding_bottom);

            // Align timestamp to bottom of full-sized view
            h.timestampContainer.setTranslationY(0);
			// The translation was reset just before, so a recycled row without a tail is not left
			// lifted.
			if (((BubbleView)h.bubbleView).isTailEnabled()) {
                int timestampTranslation = - activity.getResources()
                        .getDimensionPixelOffset(R.dimen.chat_item_timestamp_translation);

                h.timestampContainer.setTranslationY(timestampTranslation);
                timestampPaddingBottom += timestampTranslation;
                timestampPaddingTop = 0;
			}

			h.timestampContainer.setPadding(
					h.timestampContainer.getPaddingLeft(),
					timestampPaddingTop,
					h.timestampContainer.getPaddingRight(),
					timestampPaddingBottom);

		} else if (item.hasMediaContent() || item.isMms() || item.isLocation()) {

			bindBubbleSpacing(h, item, position);
        }
    }

    /**
     * Builds the header text as the day, a space and the time. In the same year and week, today's
     * date gives the today string, the day before gives the yesterday string, and other days the
     * weekday name. Other dates use the configured date format, and the time follows the device's
     * 12 or 24-hour setting. Negative input returns null. Example on a Wednesday: Tuesday reads as
     * yesterday and Monday as its weekday name.
     */
    private String formatHeaderDate(long timeInMillis) {
        if (timeInMillis < 0) {
            Timber.d("Unable to format timestamp: provided timestamp is invalid.");
            return null;
        }
        Calendar now = new GregorianCalendar();
        Calendar date = new GregorianCalendar();
        date.setTimeInMillis(timeInMillis);
        String day;
        if (now.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                && now.get(Calendar.WEEK_OF_YEAR) == date.get(Calendar.WEEK_OF_YEAR)) {
            if (now.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
                day = activity.getString(R.string.date_today);
            } else if (now.get(Calendar.DAY_OF_YEAR) - 1 != date.get(Calendar.DAY_OF_YEAR)) {
                day = DateTimeUtils.formatTime(timeInMillis, "EEEE");
            } else {
                day = activity.getString(R.string.date_yesterday);
            }
        } else {
            day = DateTimeUtils.formatTime(date.getTimeInMillis(), activity.getString(R.string.date_date_format));
        }
		return new StringBuilder().append(day).append(" ")
				.append(android.text.format.DateFormat.getTimeFormat(activity).format(date.getTime())).toString();
    }

    /**
     * Passes the word and the listener to the searcher's searchWord; does nothing without a
     * searcher.
     */
    public final void addTaggedItemListener(String tag, ChatWordSearcher.ResultListener listener) {
        if (counterHelper != null) {
            counterHelper.searchWord(tag, listener);
        }
    }

    /**
     * Stops the playback, cancels the chat image requests and releases the media controllers.
     */
    public final void bindTimestampAll() {
        // Link preview loads carry no tag, so cancelTag leaves them running.
        playbackHelper.release();
        picasso.cancelTag((Object) "picasso.chat");
        mediaController.release();
    }

	/**
	 * Releases only when this item is the current one, so another row's playback continues.
	 */
	final public void stopPlaybackIfActive(ChatItem item) {
		if (playbackHelper.isCurrentItem(item)) {
			playbackHelper.release();
        }
	}

    public final void removeItemClickListener(ChatWordSearcher.ResultListener listener) {
        if (counterHelper != null) {
            counterHelper.checkPreviousMatch(listener);
        }
    }

    /**
     * True only for the last index; in an empty list no position matches.
     */
    protected boolean isLastPosition(int position) {
        return position == getItemCount() -1;
    }

    public final void setScrollPending(boolean status) {
        scrollPending = status;
    }

    /**
     * Takes a position and stops the item's active media rather than opening a preview. Sharing
     * items release the player only while it plays. Text items call the injected player, ignore an
     * IllegalStateException and remove the current web video fragment. The active flag is cleared
     * whenever it was set.
     */
    public final void previewItemById(int id) {
        final ChatItem item = getItem(id);
        if (item == null) {
            Timber.w("Detached item on position %s not found!", id);
            return;
        }
        if (item.isMediaActive()) {
            if (item instanceof SharingItem && playbackHelper.isPlaying()) {
                playbackHelper.release();
            } else if (item instanceof TextItem) {
                try {
                    youtubePlayer.b();

                } catch (IllegalStateException e) {
                    Timber.d(e, "Error pausing youtube content.");
                }
                // Remove the web video fragment
                removeWebVideoFragment(WebVideoViewHolder.getCurrentVideoId());
            }

            item.setMediaActive(false);
        }
    }

    /**
     * Stops all panoramas and releases the player; resumeMedia restarts only the panoramas.
     */
    public final void pauseMedia() {
        mediaController.stopAll();
        playbackHelper.release();
    }

    /**
     * Fragments are tagged with the container id they were added to, which lets the id find them
     * again. commitAllowingStateLoss lets the removal go ahead even after the activity has saved
     * its state.
     */
    private void removeWebVideoFragment(int viewId) {
		Fragment videoFragment = activity.getFragmentManager()
                .findFragmentByTag("web_video_" + viewId);
        if (videoFragment != null) {
            FragmentTransaction transaction = activity.getFragmentManager()
                    .beginTransaction();
            transaction.remove(videoFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public final void setSelectionMode(boolean enabled) {
        // Leaving the mode clears the selected flag on every item, and entering it releases the
        // player. No change is notified, so visible rows keep their look until they are bound
        // again.
        if (selectionMode && !enabled) {
            // Clear selection for disabled mode
            for(ChatItem item : getSelectedItems()) {
                item.setSelected(false);
            }
            selectionMode = false;
        }

        selectionMode = enabled;

    	if (selectionMode) {
    		playbackHelper.release();
        }
    }

    public final void resumeMedia() {
        mediaController.resumeAll();
    }

    /**
     * Returns the currently selected items.
     *
     * @return the list of selected items.
     */
    public final ArrayList<ChatItem> getSelectedItems() {
        // Scans every position in order and skips null items.
        ArrayList<ChatItem> selectedItems = new ArrayList<>();
        ChatItem item = null;
        for (int i = 0; i < getItemCount(); i++) {
            item = getItem(i);
            if (item != null && item.isSelected()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

	/**
	 * Toggles the selection of an item while the selection mode is on
	 *
	 * @param position the index of the item to toggle the selection to
     */
    public final void toggleItemSelection(int position) {
		// Ignored outside selection mode and for positions with no item; the caller must notify
		// the row so it redraws.
		if (!selectionMode) {
			return;
        }

		ChatItem item = getItem(position);
		if (item == null) {
			return;
        }

        item.setSelected(!item.isSelected());
	}

    public final void startMediaUpdates() {
        // Same as resumeMedia: resumes all panoramas, and the audio and video player is left as it
        // is.
        mediaController.resumeAll();
	}

	public final void clearSelectionCounter() {
		// Rebuilds the searcher's matches from the current store.
		counterHelper.rebuildMatches();
	}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    	bindViewHolder((ChatViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ChatViewHolder z = (ChatViewHolder) holder;
        super.onViewRecycled(z);

        // Detaches the panorama of the item at the holder's adapter position when one is attached.
        final ChatItem item = getItem(z.getAdapterPosition());
        if (mediaController.isAttached(item)) {
            mediaController.detach(item);
        }
    }

	@Override
	public void onClick(final View v) {
        // Every click is ignored in selection mode.
        if (selectionMode) {
            return;
        }

        // Get click pos from the tag instead of the view holder
        final int position = (int) v.getTag(R.id.item_position_tag);

        // The position comes from the tag set by bindClickListener; a position with no item is
        // logged and ignored.
        final ChatItem item = getItem(position);
        if (item == null) {
            Timber.w("Clicked item on position %s not found!", position);
			return;
		}

		switch(v.getId()) {
			case R.id.chat_item_sticker_view:
                if (v instanceof StickerView) {
                    final StickerView sticker = (StickerView) v;
                    sticker.loadGif(true);
                } else {
					Timber.d("Couldn't trigger sticker. Invalid item: %1$s", item);
				}
                break;

            case R.id.chat_item_bubble:
                // A bubble click acts by content: image preview, vCard, video playback, document,
                // location map, geo URI or panorama viewer, in that order.
                if (item.isImage()) {
                    previewItem(item);

                } else if (item.isVCard()) {
					// Incoming cards, and outgoing ones without a number, open the card file when
					// present. Outgoing cards with a number open the matching contact, and nothing
					// opens if the lookup gives no positive id.
					if (!item.isOutgoing() || item.getDecodedText() == null) {
                        if (item.getFile() != null) {
                            IntentLauncher.openFilePath(activity,
                                    item.getFile().getPath(), false);
                        }
                        break;
                    }
                    String contactNumber = item.getDecodedText();
                    long contactId = ContactUtils.getContactId(contactNumber, activity);
                    if (contactId <= 0) {
                        Timber.d("Couldn't launch vCard viewer. Contact not found. { number: %1$s, id: %2$s }",
                                contactNumber, contactId);
                        break;
                    }
                    IntentLauncher.openContact(activity, contactId);

                } else if (item.isVideo()) {
                    // Tapping the current video toggles it. Another video first releases the
                    // player, binds the play icon listener and embeds the preview in the row's
                    // container.
                    if (playbackHelper.isCurrentItem(item)) {
						playbackHelper.togglePlayback();

                    } else {
						// Remove any other media listeners
						playbackHelper.release();

                        // Bind media progress bar to current item
                        registerPlaybackListener(item, v.findViewById(R.id.chat_item_file_play_icon));
                        RelativeLayout viewToConceal =
								(RelativeLayout) v.findViewById(R.id.chat_item_video_preview_container);

                        // Preview video item with embedded player
						playbackHelper.attachPreview(item, viewToConceal);
                	}

				} else if (item.isDocument()) {
					IntentLauncher.openFilePath(activity, item.getContent(), false);

				} else if (item.isLocation()) {
                    // A location whose content does not parse is only logged.
                    GeolocPush push = GeolocParser.parse(item.getContent());
                    if (push == null)
                        Timber.d("Geoloc Push extraction failed. {content: %1$s}", item.getContent());
                    else
                        IntentLauncher.openMap(activity, push.getLatitude(), push.getLongitude(), push.getLabel());

                } else if (item.isGeoUri()) {
					IntentLauncher.openGeoUri(activity, item.getContent());

				} else if (item.isPanorama() &&
						!ImagePanoramaInfo.fromItem(item).isFullPanorama()) {
					if (item.getFile() != null) {
				    	PanoramaViewerActivity.start(activity, item.getFile().getPath());
					}

				}
                break;

			case R.id.chat_item_audio_bubble:
				// Tapping the current audio toggles it. Otherwise the player is released, the
				// three controls are found two levels above the clicked view and bound, and the
				// item's file starts playing.
				if (playbackHelper.isCurrentItem(item)) {
					playbackHelper.togglePlayback();

				} else {
					// Remove any other media listeners
					playbackHelper.release();

                    View audioLayout = (View) v.getParent().getParent();
                    ImageSwitcher mediaControl = (ImageSwitcher) audioLayout.findViewById(R.id.chat_item_audio_bubble);
                    TextSwitcher duration = (TextSwitcher) audioLayout.findViewById(R.id.chat_item_duration);
                    TintingProgressBar progressBar = (TintingProgressBar) audioLayout.findViewById(R.id.chat_item_audio_progress);

                    bindAudioPlaybackListener(item, audioLayout, mediaControl, duration, progressBar);
					playbackHelper.play(item.getFile(), item.getHistoryId(), false);
                }
                break;

			case R.id.chat_item_video_info_fullscreen:
				previewItem(item);
				break;

			case R.id.chat_item_web_video_play_icon:
                // The play icon's tag must hold its holder. The previous web fragment is removed,
                // a missing container is taken as the last child of the bubble's parent, and the
                // container gets a new generated id. That id both places and tags the new
                // fragment, and removeWebVideoFragment later uses it.
                if (!(v.getTag(R.id.item_content_tag) instanceof WebVideoViewHolder)) {
                    Timber.d("Couldn't trigger web video play icon. Invalid item: %1$s", item);
                    break;
                }
				final WebVideoViewHolder wh = (WebVideoViewHolder) v.getTag(R.id.item_content_tag);
				removeWebVideoFragment(WebVideoViewHolder.getCurrentVideoId());
                if (wh.videoContainer == null) {
                    final ViewGroup parent = (ViewGroup) wh.bubbleView.getParent();
                    wh.videoContainer = (ViewGroup) parent.getChildAt(parent.getChildCount() - 1);
                }
				final com.google.android.youtube.player.d_2 frag =
						com.google.android.youtube.player.d_2.a();
                int videoId = WebVideoViewHolder.generateVideoId();
                wh.videoContainer.setId(videoId);
                final FragmentTransaction transaction =
                        activity.getFragmentManager().beginTransaction();
                transaction.add(videoId, frag, "web_video_" + videoId);
                transaction.commitAllowingStateLoss();
				frag.a(activity.getString(R.string.geo_API_KEY),
						new YoutubeInitListener(this, item));
				break;
			case R.id.chat_item_domain:
			// Domain and message clicks open the text item's link; other items are logged.
			case R.id.chat_item_message:
				if (!(item instanceof TextItem)) {
					Timber.d("Couldn't trigger text. Invalid item: %1$s", item);
					break;
				}
				((TextItem) item).openLink(activity);
				break;
			// Show more opens the full message in a dialog, which needs an AppCompatActivity for
			// its support fragment manager.
			case R.id.tv_show_more:
				if (!(activity instanceof AppCompatActivity)){
					Timber.d("Couldn't trigger show more. Invalid item: %1$s", item);
					break;
				}

				MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(item);
				dialogFragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), "abc");
		}
	}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The factory builds the holder class that bindItemView casts to for each type.
        return viewHolderFactory.createViewHolder(viewType, parent);
    }

    @Override
    public int getItemCount() {
        return itemStore.getSize();
    }

	@Override
	public int getItemViewType(int position) {
		// Positions without an item return -1 instead of asking the factory.
		ChatItem item = getItem(position);
		if (item == null) {
			Timber.e("Unable to get View Type for position '%1$s'", position);
			return -1;
        }
        return viewHolderFactory.getViewType(item);
	}

    /**
     * Asks the store for the anchor and stores its id, so the anchor's row shows the new-messages
     * header, then returns the anchor's index. Returns -1 once the header is cleared or when there
     * is no anchor.
     */
    final public int findAndMarkNewest() {
        if (showNewMessagesHeader) {
            final ChatItem anchor = itemStore.findAnchorItem();
            if (anchor != null) {
                highlightedId = anchor.getHistoryId();
                return itemStore.indexOfItem(anchor);
            }
        }
        return -1;
    }

    final public void clearNewMessagesHeader() {
    	// Runs its body at most once: turns the header off, marks the anchor read and redraws only
    	// the anchor's row.
    	if (showNewMessagesHeader) {
    		showNewMessagesHeader = false;

	    	final ChatItem anchor = itemStore.findAnchorItem();
    		if (anchor != null) {
	    		anchor.setRead(true);
    			notifyItemChanged(itemStore.indexOfItem(anchor));
	    	}
    	}
    }

    public final void clearFilter() {
        if (counterHelper != null) {
            // Resets the search by matching the empty string through the searcher's static
            // matchWord.
            ChatWordSearcher.matchWord(counterHelper, "");
        }
    }

}
