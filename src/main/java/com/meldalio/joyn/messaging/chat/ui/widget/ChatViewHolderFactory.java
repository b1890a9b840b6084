/*
 * Turns chat items into view holders in two steps. getViewType classifies an item by content into
 * an even base code and adds one for outgoing direction. createViewHolder maps that code to a
 * layout, inflates it and fills the holder's typed view fields case by case; text and web video
 * use helper methods, and link holders look up their own views. A shared block then binds the
 * header, bubble and timestamp views that every holder carries. The inflater is held weakly, and
 * once it has been collected, creation returns null.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.ImagePanoramaInfo;
import com.meldalio.joyn.panorama.ui.widget.PanoramaView;

import java.lang.ref.WeakReference;
import timber.log.Timber;

public class ChatViewHolderFactory {
	/**
	 * Weak so the factory does not keep the inflater reachable. Every use must re-read get() and
	 * allow for null.
	 */
	protected WeakReference<LayoutInflater> inflaterRef;

	public ChatViewHolderFactory(LayoutInflater inflater) {
		inflaterRef = new WeakReference<LayoutInflater>(inflater);
	}

	// View types come in pairs: even values for incoming items, odd values for outgoing ones.
	//  0 text, 2 file-like bubble (documents, vCards, locations, MMS), 4 picture, 6 video,
	//  8 audio, 10 sticker, 12 link preview, 14 web video, 16 panorama, 18 full panorama.
	public int getViewType(ChatItem item) {
		// Worked example: an outgoing image gives 4 here, then 4 + 1 = 5 below, which maps to
		// chat_item_image_out.
		int incomingType = getIncomingViewType(item);
		// An item that is neither incoming nor outgoing, or of an unknown type, gets -1, which
		// createViewHolder maps to null.
		if (incomingType < 0) {
			return -1;
		}
		// isIncoming is checked before isOutgoing, so an item reporting both is treated as
		// incoming.
		if (item.isIncoming()) {
			return incomingType;
		} else if (item.isOutgoing()) {
			// Worked example: an outgoing full panorama is 18 from getIncomingViewType, so 19
			// here, which createViewHolder routes to chat_item_panorama_out with the spherical
			// stub layout.
			return incomingType + 1;
		}
		Timber.d("Item's direction is not set. Unable to choose the right view type.");
		return -1;
	}

	/**
	 * Returns only an even base code or -1 and never looks at direction. Both SMS content types
	 * therefore take the same text branch and get their parity later from getViewType.
	 */
	private static int getIncomingViewType(ChatItem item) {
		switch (item.getContentType()) {
			case ChatItem.TYPE_TEXT:
			case ChatItem.TYPE_SMS_IN:
			case ChatItem.TYPE_SMS_OUT:
				// hasUrl is checked first: a text item for which both hasUrl and isWebVideo are
				// true gets the link preview (12), never the web video bubble (14).
				if (item.hasUrl()) {
					return 12;
				}
				if (item.isWebVideo()) {
					return 14;
				}
				return 0;
			case ChatItem.TYPE_LOCATION:
			case ChatItem.TYPE_FILE:
			case ChatItem.TYPE_VCARD:
			case ChatItem.TYPE_MMS:
				return 2;
			case ChatItem.TYPE_IMAGE:
				return 4;
			case ChatItem.TYPE_VIDEO:
				return 6;
			case ChatItem.TYPE_AUDIO:
				return 8;
			case ChatItem.TYPE_STICKER:
				return 10;
			// Both panorama kinds use one bubble layout; createViewHolder only changes what its
			// stub inflates.
			case ChatItem.TYPE_PANORAMA:
				// Derives the panorama info from the item on each call. isFullPanorama true picks
				// 18, which later inflates the spherical layout; otherwise 16 inflates the
				// cylindric one.
				return ImagePanoramaInfo.fromItem(item).isFullPanorama() ? 18 : 16;
			default:
				return -1;
		}
	}

	/**
	 * Expects a code from getViewType, and -1 or any code outside 0 to 19 falls to default and
	 * returns null. Each case re-reads the weak reference and inflates with attachToRoot false, so
	 * parent only supplies layout params. It then casts the holder to its subtype to fill the
	 * fields that subtype's binder reads.
	 */
	public ChatViewHolder createViewHolder(int viewType, ViewGroup parent) {
		// Early exit when the inflater has been collected, before any layout is inflated.
		if (inflaterRef.get() == null) {
			return null;
		}
		ChatViewHolder holder = null;
		switch (viewType) {
    		// Types 0 and 1 differ only in layout, and bindTextViews fills the same three fields
    		// for both.
    		case 0:
    		    LayoutInflater inflater1 = inflaterRef.get();
                if (inflater1 != null) {
                    holder = new TextMessageViewHolder(inflater1.inflate(R.layout.chat_item_text_in, parent, false));
                }
    			bindTextViews(holder);
    			break;
    		case 1:
    		    LayoutInflater inflater2 = inflaterRef.get();
                if (inflater2 != null) {
                    holder = new TextMessageViewHolder(inflater2.inflate(R.layout.chat_item_text_out, parent, false));
                }
    			bindTextViews(holder);
    			break;
            // File-like bubble: icon, label, delivery status and retry views. The incoming variant
            // also binds acceptButton, which the outgoing case leaves unset.
            case 2:
                LayoutInflater inflater3 = inflaterRef.get();
                if (inflater3 != null) {
                    holder = new MessageViewHolder(inflater3.inflate(R.layout.chat_item_file_in, parent, false));
                }
                MessageViewHolder attachmentMessageHolder3 = (MessageViewHolder) holder;
                attachmentMessageHolder3.iconView = (ImageView) holder.itemView.findViewById(R.id.chat_item_content_file_icon);
                attachmentMessageHolder3.labelView = (TextView) holder.itemView.findViewById(R.id.chat_item_content_file_label);
                attachmentMessageHolder3.progressBar = (DeliverStatusView) holder.itemView.findViewById(R.id.chat_item_status_delivery);
                attachmentMessageHolder3.retryButton = (RetryView) holder.itemView.findViewById(R.id.chat_item_status_retry);
                attachmentMessageHolder3.acceptButton = (ConfirmView) holder.itemView.findViewById(R.id.chat_item_status_confirm);
                break;
            // Same ids as the incoming file case, looked up in the outgoing layout, without the
            // confirm view.
            case 3:
                LayoutInflater inflaterFileOut = inflaterRef.get();
                if (inflaterFileOut != null) {
                    holder = new MessageViewHolder(inflaterFileOut.inflate(R.layout.chat_item_file_out, parent, false));
                }
                MessageViewHolder attachmentMessageHolder4 = (MessageViewHolder) holder;
                attachmentMessageHolder4.iconView = (ImageView) holder.itemView.findViewById(R.id.chat_item_content_file_icon);
                attachmentMessageHolder4.labelView = (TextView) holder.itemView.findViewById(R.id.chat_item_content_file_label);
                attachmentMessageHolder4.progressBar = (DeliverStatusView) holder.itemView.findViewById(R.id.chat_item_status_delivery);
                attachmentMessageHolder4.retryButton = (RetryView) holder.itemView.findViewById(R.id.chat_item_status_retry);
                break;
            // Picture bubble: a thumbnail and progress overlay plus delivery and retry views.
            // acceptButton is bound for the incoming direction only.
            case 4:
                LayoutInflater inflaterImageIn = inflaterRef.get();
                if (inflaterImageIn != null) {
                    holder = new MessageViewHolder(inflaterImageIn.inflate(R.layout.chat_item_image_in, parent, false));
                }
                MessageViewHolder attachmentMessageHolder = (MessageViewHolder) holder;
                attachmentMessageHolder.thumbnailView = (ImageView) holder.itemView.findViewById(R.id.chat_item_thumbnail);
                attachmentMessageHolder.overlayView = holder.itemView.findViewById(R.id.chat_item_progress_overlay);
                attachmentMessageHolder.progressBar = (DeliverStatusView) holder.itemView.findViewById(R.id.chat_item_status_delivery);
                attachmentMessageHolder.retryButton = (RetryView) holder.itemView.findViewById(R.id.chat_item_status_retry);
                attachmentMessageHolder.acceptButton = (ConfirmView) holder.itemView.findViewById(R.id.chat_item_status_confirm);
                break;
            case 5:
                LayoutInflater inflaterImageOut = inflaterRef.get();
                if (inflaterImageOut != null) {
                    holder = new MessageViewHolder(inflaterImageOut.inflate(R.layout.chat_item_image_out, parent, false));
                }
                MessageViewHolder attachmentMessageHolder2 = (MessageViewHolder) holder;
                attachmentMessageHolder2.thumbnailView = (ImageView) holder.itemView.findViewById(R.id.chat_item_thumbnail);
                attachmentMessageHolder2.overlayView = holder.itemView.findViewById(R.id.chat_item_progress_overlay);
                attachmentMessageHolder2.progressBar = (DeliverStatusView) holder.itemView.findViewById(R.id.chat_item_status_delivery);
                attachmentMessageHolder2.retryButton = (RetryView) holder.itemView.findViewById(R.id.chat_item_status_retry);
                break;
    		// Video adds a play icon, a fullscreen button and a preview container on top of the
    		// picture fields.
    		case 6:
    		    LayoutInflater inflaterVideoIn = inflaterRef.get();
                if (inflaterVideoIn != null) {
                    holder = new MessageViewHolder(inflaterVideoIn.inflate(R.layout.chat_item_video_in, parent, false));
                }
    			MessageViewHolder videoMessageHolder = (MessageViewHolder) holder;
    			videoMessageHolder.playIcon = (ImageView) holder.itemView.findViewById(R.id.chat_item_file_play_icon);
    			videoMessageHolder.fullscreenButton = (ImageView) holder.itemView.findViewById(R.id.chat_item_video_info_fullscreen);
    			videoMessageHolder.thumbnailView = (ImageView) holder.itemView.findViewById(R.id.chat_item_thumbnail);
    			videoMessageHolder.videoContainer = (ViewGroup) holder.itemView.findViewById(R.id.chat_item_video_preview_container);
    			videoMessageHolder.overlayView = holder.itemView.findViewById(R.id.chat_item_progress_overlay);
    			videoMessageHolder.progressBar = (DeliverStatusView) holder.itemView.findViewById(R.id.chat_item_status_delivery);
    			videoMessageHolder.retryButton = (RetryView) holder.itemView.findViewById(R.id.chat_item_status_retry);
                videoMessageHolder.acceptButton = (ConfirmView) holder.itemView.findViewById(R.id.chat_item_status_confirm);
    			break;
            // Mirrors the incoming video case on the outgoing layout, again without acceptButton.
            case 7:
                LayoutInflater inflaterVideoOut = inflaterRef.get();
                if (inflaterVideoOut != null) {
                    holder = new MessageViewHolder(inflaterVideoOut.inflate(R.layout.chat_item_video_out, parent, false));
                }
                MessageViewHolder videoOutMessageHolder = (MessageViewHolder) holder;
                videoOutMessageHolder.playIcon = (ImageView) holder.itemView.findViewById(R.id.chat_item_file_play_icon);
                videoOutMessageHolder.fullscreenButton = (ImageView) holder.itemView.findViewById(R.id.chat_item_video_info_fullscreen);
                videoOutMessageHolder.thumbnailView = (ImageView) holder.itemView.findViewById(R.id.chat_item_thumbnail);
                videoOutMessageHolder.videoContainer = (ViewGroup) holder.itemView.findViewById(R.id.chat_item_video_preview_container);
                videoOutMessageHolder.overlayView = holder.itemView.findViewById(R.id.chat_item_progress_overlay);
                videoOutMessageHolder.progressBar = (DeliverStatusView) holder.itemView.findViewById(R.id.chat_item_status_delivery);
                videoOutMessageHolder.retryButton = (RetryView) holder.itemView.findViewById(R.id.chat_item_status_retry);
                break;
    		// Audio bubble. durationView and audioButton are switchers, so the binder can animate
    		// between two children when the text or icon changes.
    		case 8:
    		    LayoutInflater inflaterAudioIn = inflaterRef.get();
                if (inflaterAudioIn != null) {
                    holder = new MessageViewHolder(inflaterAudioIn.inflate(R.layout.chat_item_audio_in, parent, false));
                }
    			MessageViewHolder audioMessageHolder = (MessageViewHolder) holder;
    			audioMessageHolder.durationView = (TextSwitcher) holder.itemView.findViewById(R.id.chat_item_duration);
    			audioMessageHolder.audioButton = (ImageSwitcher) holder.itemView.findViewById(R.id.chat_item_audio_bubble);
    			audioMessageHolder.audioProgress = (TintingProgressBar) holder.itemView.findViewById(R.id.chat_item_audio_progress);
    			audioMessageHolder.progressBar = (DeliverStatusView) holder.itemView.findViewById(R.id.chat_item_status_delivery);
    			audioMessageHolder.retryButton = (RetryView) holder.itemView.findViewById(R.id.chat_item_status_retry);
                audioMessageHolder.acceptButton = (ConfirmView) holder.itemView.findViewById(R.id.chat_item_status_confirm);
    			break;
			// Outgoing audio binds the same fields as the incoming case, minus the confirm view.
			case 9:
			    LayoutInflater inflaterAudioOut = inflaterRef.get();
                if (inflaterAudioOut != null) {
                    holder = new MessageViewHolder(inflaterAudioOut.inflate(R.layout.chat_item_audio_out, parent, false));
                }
				MessageViewHolder audioOutMessageHolder = (MessageViewHolder) holder;
				audioOutMessageHolder.durationView = (TextSwitcher) holder.itemView.findViewById(R.id.chat_item_duration);
				audioOutMessageHolder.audioButton = (ImageSwitcher) holder.itemView.findViewById(R.id.chat_item_audio_bubble);
				audioOutMessageHolder.audioProgress = (TintingProgressBar) holder.itemView.findViewById(R.id.chat_item_audio_progress);
				audioOutMessageHolder.progressBar = (DeliverStatusView) holder.itemView.findViewById(R.id.chat_item_status_delivery);
				audioOutMessageHolder.retryButton = (RetryView) holder.itemView.findViewById(R.id.chat_item_status_retry);
				break;
            // Stickers need only the sticker view. No delivery, retry or confirm views are looked
            // up for either direction.
            case 10:
		        LayoutInflater inflaterStickerIn = inflaterRef.get();
                if (inflaterStickerIn != null) {
                    holder = new StickerMessageViewHolder(inflaterStickerIn.inflate(R.layout.chat_item_sticker_in, parent, false));
                }
                ((StickerMessageViewHolder) holder).stickerView = (StickerView) holder.itemView.findViewById(R.id.chat_item_sticker_view);
                break;
            case 11:
                LayoutInflater inflaterStickerOut = inflaterRef.get();
                if (inflaterStickerOut != null) {
                    holder = new StickerMessageViewHolder(inflaterStickerOut.inflate(R.layout.chat_item_sticker_out, parent, false));
                }
                ((StickerMessageViewHolder) holder).stickerView = (StickerView) holder.itemView.findViewById(R.id.chat_item_sticker_view);
				break;
            // Link holders look up their own views.
            case 12:
                LayoutInflater inflaterTextUrlIn = inflaterRef.get();
                if (inflaterTextUrlIn != null) {
                    holder = new LinkMessageViewHolder(inflaterTextUrlIn.inflate(R.layout.chat_item_text_url_in, parent, false));
                }
                break;
			case 13:
			    LayoutInflater inflaterTextUrlOut = inflaterRef.get();
                if (inflaterTextUrlOut != null) {
                    holder = new LinkMessageViewHolder(inflaterTextUrlOut.inflate(R.layout.chat_item_text_url_out, parent, false));
                }
				break;
            // Web video bubbles share one binder for both directions, so 14 and 15 differ only in
            // layout.
            case 14:
                LayoutInflater inflaterWebVideoIn = inflaterRef.get();
                if (inflaterWebVideoIn != null) {
                    holder = new WebVideoViewHolder(inflaterWebVideoIn.inflate(R.layout.chat_item_web_video_in, parent, false));
                }
                bindWebVideoViews(holder);
                break;
            case 15:
                LayoutInflater inflaterWebVideoOut = inflaterRef.get();
                if (inflaterWebVideoOut != null) {
                    holder = new WebVideoViewHolder(inflaterWebVideoOut.inflate(R.layout.chat_item_web_video_out, parent, false));
                }
			    bindWebVideoViews(holder);
                break;
            case 16:
            case 18:
                LayoutInflater inflaterPanoramaIn = inflaterRef.get();
                if (inflaterPanoramaIn != null) {
                    holder = new PanoramaMessageViewHolder(inflaterPanoramaIn.inflate(R.layout.chat_item_panorama_in, parent, false));
                }
                // The stub's layout must be chosen before inflate() is called, so the view type is
                // resolved first.
                ViewStub panoramaViewStub = (ViewStub) holder.itemView.findViewById(R.id.chat_item_panorama_view_stub);
                // 18 (full panorama) takes the spherical layout, and 16 takes the cylindric one.
                if (viewType == 18) {
                    panoramaViewStub.setLayoutResource(R.layout.spherical_panorama_view);
                } else {
                    panoramaViewStub.setLayoutResource(R.layout.cylindric_panorama_view);
                }
                PanoramaMessageViewHolder panoramaMessageHolder = (PanoramaMessageViewHolder) holder;
                // inflate() replaces the stub in the hierarchy and returns the new root, which is
                // cast to PanoramaView. Both panorama layouts therefore need a PanoramaView at
                // their root. A stub inflates only once, and each holder built here gets a fresh
                // stub.
                panoramaMessageHolder.panoramaView = (PanoramaView) panoramaViewStub.inflate();
                panoramaMessageHolder.thumbnailView = (ImageView) holder.itemView.findViewById(R.id.chat_item_thumbnail);
                panoramaMessageHolder.overlayView = holder.itemView.findViewById(R.id.chat_item_progress_overlay);
                panoramaMessageHolder.progressBar = (DeliverStatusView) holder.itemView.findViewById(R.id.chat_item_status_delivery);
                panoramaMessageHolder.retryButton = (RetryView) holder.itemView.findViewById(R.id.chat_item_status_retry);
                panoramaMessageHolder.acceptButton = (ConfirmView) holder.itemView.findViewById(R.id.chat_item_status_confirm);
                break;
            // Outgoing pair: 17 is 16 + 1 (cylindric) and 19 is 18 + 1 (spherical). The lookups
            // match the incoming pair, minus acceptButton.
            case 17:
            case 19:
                LayoutInflater inflaterPanoramaOut = inflaterRef.get();
                if (inflaterPanoramaOut != null) {
                    holder = new PanoramaMessageViewHolder(inflaterPanoramaOut.inflate(R.layout.chat_item_panorama_out, parent, false));
                }
                ViewStub panoramaViewStubOut = (ViewStub) holder.itemView.findViewById(R.id.chat_item_panorama_view_stub);
                if (viewType == 19) {
                    panoramaViewStubOut.setLayoutResource(R.layout.spherical_panorama_view);
                } else {
                    panoramaViewStubOut.setLayoutResource(R.layout.cylindric_panorama_view);
                }
                PanoramaMessageViewHolder panoramaMessageHolderOut = (PanoramaMessageViewHolder) holder;
                panoramaMessageHolderOut.panoramaView = (PanoramaView) panoramaViewStubOut.inflate();
                panoramaMessageHolderOut.thumbnailView = (ImageView) holder.itemView.findViewById(R.id.chat_item_thumbnail);
                panoramaMessageHolderOut.overlayView = holder.itemView.findViewById(R.id.chat_item_progress_overlay);
                panoramaMessageHolderOut.progressBar = (DeliverStatusView) holder.itemView.findViewById(R.id.chat_item_status_delivery);
                panoramaMessageHolderOut.retryButton = (RetryView) holder.itemView.findViewById(R.id.chat_item_status_retry);
                break;
            // Catches -1 and any code getViewType never produces.
            default:
                return null;
		}

		// Keeps the shared lookups below from running without a holder.
		if (holder == null) {
			return null;
		}
		// Common views for every type. findViewById returns null where a layout lacks the id.
		holder.bubbleView = holder.itemView.findViewById(R.id.chat_item_bubble);
		holder.actionView = holder.itemView.findViewById(R.id.chat_item_left_options);
		holder.secondaryActionView = holder.itemView.findViewById(R.id.chat_item_right_options);
		holder.headerView = holder.itemView.findViewById(R.id.chat_item_section_header);
		// A header still held in a ViewStub is inflated by the adapter, which then looks these up.
		holder.newMessagesHeader = holder.itemView.findViewById(R.id.chat_item_header_new_messages);
		holder.dateHeaderView = (TextView) holder.itemView.findViewById(R.id.chat_item_header_date);
		// The timestamp row: its container plus the search counter, time, delivery channel and
		// delivery-state texts, all looked up from the item root.
		holder.timestampContainer = holder.itemView.findViewById(R.id.chat_item_timestamp);
		holder.counterView = (TextView) holder.itemView.findViewById(R.id.chat_item_timestamp_search_counter);
		holder.timestampView = (TextView) holder.itemView.findViewById(R.id.chat_item_timestamp_time);
		holder.deliveryChannelView = (TextView) holder.itemView.findViewById(R.id.chat_item_timestamp_delivery_channel);
		holder.stateView = (TextView) holder.itemView.findViewById(R.id.chat_item_timestamp_delivery_state_text);
		return holder;
	}
	
	/**
	 * Used for types 0 and 1. The unconditional cast means it may only receive a
	 * TextMessageViewHolder. contentContainer is the wrapper around the message text.
	 */
	private static void bindTextViews(ChatViewHolder holder) {
		TextMessageViewHolder textHolder = (TextMessageViewHolder) holder;
		textHolder.messageView = (TextView) holder.itemView.findViewById(R.id.chat_item_message);
		textHolder.contentContainer = holder.itemView.findViewById(R.id.chat_item_message_wrapper);
		textHolder.showMoreButton = holder.itemView.findViewById(R.id.tv_show_more);
	}

    /**
     * Used for types 14 and 15, and the cast requires a WebVideoViewHolder. It fills the
     * thumbnail, play icon, title and description fields.
     */
    private static void bindWebVideoViews(ChatViewHolder holder) {
        WebVideoViewHolder textHolder = (WebVideoViewHolder) holder;
        textHolder.thumbnailView = (YouTubeThumbnailView) holder.itemView.findViewById(R.id.chat_item_web_video_thumb);
        textHolder.playIcon = (ImageView) holder.itemView.findViewById(R.id.chat_item_web_video_play_icon);
        textHolder.titleView = (TextView) holder.itemView.findViewById(R.id.chat_item_web_video_title);
        textHolder.descriptionView = (TextView) holder.itemView.findViewById(R.id.chat_item_web_video_sub_text);
    }
}
