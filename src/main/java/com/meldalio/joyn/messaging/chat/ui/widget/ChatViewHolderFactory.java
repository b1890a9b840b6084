package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.ImagePanoramaInfo;
import com.meldalio.joyn.panorama.ui.widget.PanoramaView;

import java.lang.ref.WeakReference;
import timber.log.Timber;

/**
 * Builds chat list view holders and picks a view type for each chat item. The numbers returned by
 * getViewType are the keys that createViewHolder switches on, so the two methods must change
 * together.
 */
public class ChatViewHolderFactory {
	/**
	 * Held weakly so the factory does not keep the inflater, and the context it holds, alive. Once
	 * it is collected, no new layout is inflated.
	 */
	protected WeakReference<LayoutInflater> inflaterRef;

	public ChatViewHolderFactory(LayoutInflater inflater) {
		inflaterRef = new WeakReference<LayoutInflater>(inflater);
	}

	// View types come in pairs: even values for incoming items, odd values for outgoing ones.
	public int getViewType(ChatItem item) {
		// Direction is checked before content type. An item that is neither incoming nor outgoing
		// gets -1, which createViewHolder maps to null.
		if (item.isIncoming()) {
			// Content types 1 to 3 are refined by what the item holds. The checks run in order and
			// the first match wins, so an item reporting both isFile and isImage gets 2, not 4.
			switch (item.getContentType()) {
				case 1:
				case 2:
				case 3:
					if (item.isFile()) {
						return 2;
					}
					if (item.isImage()) {
						return 4;
					}
					if (item.isVideo()) {
						return 6;
					}
					if (item.isAudio()) {
						return 8;
					}
					// Generic files share the plain file layout with isFile, so both give 2.
					if (item.isGenericFile()) {
						return 2;
					}
					if (item.hasUrl()) {
						return 12;
					}
					if (item.isWebVideo()) {
						return 14;
					}
					// Plain text is the fallback when none of the checks above match.
					return 0;
                // These four content types all use the incoming file layout.
                case 4:
                case 5:
                case 8:
                case 9:
                    return 2;
                case 6:
					return 4;
				case 7:
					return 10;
				case 12:
					return 6;
				case 13:
					return 8;
				// ImagePanoramaInfo decides between 18 for a full panorama and 16 otherwise.
				// createViewHolder uses one bubble layout for both and only changes what its stub
				// inflates.
				case 14:
                    if (ImagePanoramaInfo.fromItem(item).isFullPanorama()) {
                        return 18;
                    } else {
                        return 16;
                    }
			}
		} else if (item.isOutgoing()) {
			// Mirrors the incoming branch: each outgoing type is the incoming value plus one, e.g.
			// image 4 becomes 5 and full panorama 18 becomes 19.
			switch (item.getContentType()) {
				case 1:
				case 2:
				case 3:
					if (item.isFile()) {
						return 3;
					}
					if (item.isImage()) {
						return 5;
					}
					if (item.isVideo()) {
						return 7;
					}
					if (item.isAudio()) {
						return 9;
					}
					if (item.isGenericFile()) {
						return 3;
					}
					if (item.hasUrl()) {
						return 13;
					}
					if (item.isWebVideo()) {
						return 15;
					}
					return 1;
                case 4:
                case 5:
                case 8:
                case 9:
                    return 3;
                case 6:
					return 5;
				case 7:
					return 11;
				case 12:
					return 7;
				case 13:
					return 9;
				case 14:
                    if (ImagePanoramaInfo.fromItem(item).isFullPanorama()) {
                        return 19;
                    } else {
                        return 17;
                    }
			}
		} else {
			Timber.d("Item's type is not set. Unable to choose the right view type.");
		}
		// Reached for a content type not listed in either switch, or for an item with no
		// direction. -1 matches no case in createViewHolder.
		return -1;
	}
	
	/**
	 * Inflates the layout for a view type and stores its child views on the holder, so binding
	 * needs no further lookups. Returns null for an unknown type, including -1. Because
	 * attachToRoot is false, the new view is not added to parent; parent only supplies the layout
	 * parameters.
	 */
	public ChatViewHolder createViewHolder(int viewType, ViewGroup parent) {
		// Stays null if the inflater has been collected.
		ChatViewHolder holder = null;
		switch (viewType) {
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
            case 2:
                LayoutInflater inflater3 = inflaterRef.get();
                if (inflater3 != null) {
                    holder = new MessageViewHolder(inflater3.inflate(R.layout.chat_item_file_in, parent, false));
                }
                MessageViewHolder attachmentMessageHolder3 = (MessageViewHolder) holder;
                attachmentMessageHolder3.attachmentImage = (ImageView) holder.itemView.findViewById(R.id.chat_item_content_file_icon);
                // In both file layouts, the file label view is stored in timeText.
                attachmentMessageHolder3.timeText = (TextView) holder.itemView.findViewById(R.id.chat_item_content_file_label);
                attachmentMessageHolder3.deliverStatusView = (DeliverStatusView) holder.itemView.findViewById(R.id.chat_item_status_delivery);
                attachmentMessageHolder3.retryView = (RetryView) holder.itemView.findViewById(R.id.chat_item_status_retry);
                attachmentMessageHolder3.confirmView = (ConfirmView) holder.itemView.findViewById(R.id.chat_item_status_confirm);
                break;
            // Like every outgoing media type here, no confirmView is looked up. Only the incoming
            // holders get one.
            case 3:
                LayoutInflater inflaterFileOut = inflaterRef.get();
                if (inflaterFileOut != null) {
                    holder = new MessageViewHolder(inflaterFileOut.inflate(R.layout.chat_item_file_out, parent, false));
                }
                MessageViewHolder attachmentMessageHolder4 = (MessageViewHolder) holder;
                attachmentMessageHolder4.attachmentImage = (ImageView) holder.itemView.findViewById(R.id.chat_item_content_file_icon);
                attachmentMessageHolder4.timeText = (TextView) holder.itemView.findViewById(R.id.chat_item_content_file_label);
                attachmentMessageHolder4.deliverStatusView = (DeliverStatusView) holder.itemView.findViewById(R.id.chat_item_status_delivery);
                attachmentMessageHolder4.retryView = (RetryView) holder.itemView.findViewById(R.id.chat_item_status_retry);
                break;
            case 4:
                LayoutInflater inflaterImageIn = inflaterRef.get();
                if (inflaterImageIn != null) {
                    holder = new MessageViewHolder(inflaterImageIn.inflate(R.layout.chat_item_image_in, parent, false));
                }
                MessageViewHolder attachmentMessageHolder = (MessageViewHolder) holder;
                // The thumbnail is kept in avatarImage and the progress overlay in bubbleView. The
                // video and panorama cases follow the same pattern.
                attachmentMessageHolder.avatarImage = (ImageView) holder.itemView.findViewById(R.id.chat_item_thumbnail);
                attachmentMessageHolder.bubbleView = holder.itemView.findViewById(R.id.chat_item_progress_overlay);
                attachmentMessageHolder.deliverStatusView = (DeliverStatusView) holder.itemView.findViewById(R.id.chat_item_status_delivery);
                attachmentMessageHolder.retryView = (RetryView) holder.itemView.findViewById(R.id.chat_item_status_retry);
                attachmentMessageHolder.confirmView = (ConfirmView) holder.itemView.findViewById(R.id.chat_item_status_confirm);
                break;
            case 5:
                LayoutInflater inflaterImageOut = inflaterRef.get();
                if (inflaterImageOut != null) {
                    holder = new MessageViewHolder(inflaterImageOut.inflate(R.layout.chat_item_image_out, parent, false));
                }
                MessageViewHolder attachmentMessageHolder2 = (MessageViewHolder) holder;
                attachmentMessageHolder2.avatarImage = (ImageView) holder.itemView.findViewById(R.id.chat_item_thumbnail);
                attachmentMessageHolder2.bubbleView = holder.itemView.findViewById(R.id.chat_item_progress_overlay);
                attachmentMessageHolder2.deliverStatusView = (DeliverStatusView) holder.itemView.findViewById(R.id.chat_item_status_delivery);
                attachmentMessageHolder2.retryView = (RetryView) holder.itemView.findViewById(R.id.chat_item_status_retry);
                break;
    		case 6:
    		    LayoutInflater inflaterVideoIn = inflaterRef.get();
                if (inflaterVideoIn != null) {
                    holder = new MessageViewHolder(inflaterVideoIn.inflate(R.layout.chat_item_video_in, parent, false));
                }
    			MessageViewHolder videoMessageHolder = (MessageViewHolder) holder;
    			// leftIcon holds the play icon and rightIcon the fullscreen icon. footerLayout
    			// holds the preview container.
    			videoMessageHolder.leftIcon = (ImageView) holder.itemView.findViewById(R.id.chat_item_file_play_icon);
    			videoMessageHolder.rightIcon = (ImageView) holder.itemView.findViewById(R.id.chat_item_video_info_fullscreen);
    			videoMessageHolder.avatarImage = (ImageView) holder.itemView.findViewById(R.id.chat_item_thumbnail);
    			videoMessageHolder.footerLayout = (RelativeLayout) holder.itemView.findViewById(R.id.chat_item_video_preview_container);
    			videoMessageHolder.bubbleView = holder.itemView.findViewById(R.id.chat_item_progress_overlay);
    			videoMessageHolder.deliverStatusView = (DeliverStatusView) holder.itemView.findViewById(R.id.chat_item_status_delivery);
    			videoMessageHolder.retryView = (RetryView) holder.itemView.findViewById(R.id.chat_item_status_retry);
                videoMessageHolder.confirmView = (ConfirmView) holder.itemView.findViewById(R.id.chat_item_status_confirm);
    			break;
            case 7:
                LayoutInflater inflaterVideoOut = inflaterRef.get();
                if (inflaterVideoOut != null) {
                    holder = new MessageViewHolder(inflaterVideoOut.inflate(R.layout.chat_item_video_out, parent, false));
                }
                MessageViewHolder videoOutMessageHolder = (MessageViewHolder) holder;
                videoOutMessageHolder.leftIcon = (ImageView) holder.itemView.findViewById(R.id.chat_item_file_play_icon);
                videoOutMessageHolder.rightIcon = (ImageView) holder.itemView.findViewById(R.id.chat_item_video_info_fullscreen);
                videoOutMessageHolder.avatarImage = (ImageView) holder.itemView.findViewById(R.id.chat_item_thumbnail);
                videoOutMessageHolder.footerLayout = (RelativeLayout) holder.itemView.findViewById(R.id.chat_item_video_preview_container);
                videoOutMessageHolder.bubbleView = holder.itemView.findViewById(R.id.chat_item_progress_overlay);
                videoOutMessageHolder.deliverStatusView = (DeliverStatusView) holder.itemView.findViewById(R.id.chat_item_status_delivery);
                videoOutMessageHolder.retryView = (RetryView) holder.itemView.findViewById(R.id.chat_item_status_retry);
                break;
    		case 8:
    		    LayoutInflater inflaterAudioIn = inflaterRef.get();
                if (inflaterAudioIn != null) {
                    holder = new MessageViewHolder(inflaterAudioIn.inflate(R.layout.chat_item_audio_in, parent, false));
                }
    			MessageViewHolder audioMessageHolder = (MessageViewHolder) holder;
    			// textSwitcher holds the duration and imageSwitcher the audio bubble.
    			audioMessageHolder.textSwitcher = (TextSwitcher) holder.itemView.findViewById(R.id.chat_item_duration);
    			audioMessageHolder.imageSwitcher = (ImageSwitcher) holder.itemView.findViewById(R.id.chat_item_audio_bubble);
    			audioMessageHolder.progressBar = (TintingProgressBar) holder.itemView.findViewById(R.id.chat_item_audio_progress);
    			audioMessageHolder.deliverStatusView = (DeliverStatusView) holder.itemView.findViewById(R.id.chat_item_status_delivery);
    			audioMessageHolder.retryView = (RetryView) holder.itemView.findViewById(R.id.chat_item_status_retry);
                audioMessageHolder.confirmView = (ConfirmView) holder.itemView.findViewById(R.id.chat_item_status_confirm);
    			break;
			case 9:
			    LayoutInflater inflaterAudioOut = inflaterRef.get();
                if (inflaterAudioOut != null) {
                    holder = new MessageViewHolder(inflaterAudioOut.inflate(R.layout.chat_item_audio_out, parent, false));
                }
				MessageViewHolder audioOutMessageHolder = (MessageViewHolder) holder;
				audioOutMessageHolder.textSwitcher = (TextSwitcher) holder.itemView.findViewById(R.id.chat_item_duration);
				audioOutMessageHolder.imageSwitcher = (ImageSwitcher) holder.itemView.findViewById(R.id.chat_item_audio_bubble);
				audioOutMessageHolder.progressBar = (TintingProgressBar) holder.itemView.findViewById(R.id.chat_item_audio_progress);
				audioOutMessageHolder.deliverStatusView = (DeliverStatusView) holder.itemView.findViewById(R.id.chat_item_status_delivery);
				audioOutMessageHolder.retryView = (RetryView) holder.itemView.findViewById(R.id.chat_item_status_retry);
				break;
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
            // Link holders bind only the common views below. There are no type-specific lookups.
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
            // Both panorama kinds share one bubble layout. The view type picks what the stub
            // inflates: spherical for 18, cylindric for 16.
            case 16:
            case 18:
                LayoutInflater inflaterPanoramaIn = inflaterRef.get();
                if (inflaterPanoramaIn != null) {
                    holder = new PanoramaMessageViewHolder(inflaterPanoramaIn.inflate(R.layout.chat_item_panorama_in, parent, false));
                }
                ViewStub panoramaViewStub = (ViewStub) holder.itemView.findViewById(R.id.chat_item_panorama_view_stub);
                if (viewType == 18) {
                    panoramaViewStub.setLayoutResource(R.layout.spherical_panorama_view);
                } else {
                    panoramaViewStub.setLayoutResource(R.layout.cylindric_panorama_view);
                }
                PanoramaMessageViewHolder panoramaMessageHolder = (PanoramaMessageViewHolder) holder;
                // setLayoutResource must run before inflate(). A ViewStub can be inflated only
                // once and is replaced in the hierarchy by the inflated view.
                panoramaMessageHolder.panoramaView = (PanoramaView) panoramaViewStub.inflate();
                panoramaMessageHolder.avatarImage = (ImageView) holder.itemView.findViewById(R.id.chat_item_thumbnail);
                panoramaMessageHolder.bubbleView = holder.itemView.findViewById(R.id.chat_item_progress_overlay);
                panoramaMessageHolder.deliverStatusView = (DeliverStatusView) holder.itemView.findViewById(R.id.chat_item_status_delivery);
                panoramaMessageHolder.retryView = (RetryView) holder.itemView.findViewById(R.id.chat_item_status_retry);
                panoramaMessageHolder.confirmView = (ConfirmView) holder.itemView.findViewById(R.id.chat_item_status_confirm);
                break;
            case 17:
            case 19:
                LayoutInflater inflaterPanoramaOut = inflaterRef.get();
                if (inflaterPanoramaOut != null) {
                    holder = new PanoramaMessageViewHolder(inflaterPanoramaOut.inflate(R.layout.chat_item_panorama_out, parent, false));
                }
                ViewStub panoramaViewStubOut = (ViewStub) holder.itemView.findViewById(R.id.chat_item_panorama_view_stub);
                // Same choice as the incoming case: 19 is spherical, 17 is cylindric.
                if (viewType == 19) {
                    panoramaViewStubOut.setLayoutResource(R.layout.spherical_panorama_view);
                } else {
                    panoramaViewStubOut.setLayoutResource(R.layout.cylindric_panorama_view);
                }
                PanoramaMessageViewHolder panoramaMessageHolderOut = (PanoramaMessageViewHolder) holder;
                panoramaMessageHolderOut.panoramaView = (PanoramaView) panoramaViewStubOut.inflate();
                panoramaMessageHolderOut.avatarImage = (ImageView) holder.itemView.findViewById(R.id.chat_item_thumbnail);
                panoramaMessageHolderOut.bubbleView = holder.itemView.findViewById(R.id.chat_item_progress_overlay);
                panoramaMessageHolderOut.deliverStatusView = (DeliverStatusView) holder.itemView.findViewById(R.id.chat_item_status_delivery);
                panoramaMessageHolderOut.retryView = (RetryView) holder.itemView.findViewById(R.id.chat_item_status_retry);
                break;
            default:
                return null;
		}

		// Common views for every type. findViewById returns null where a layout lacks the id, so
		// these fields can be null for some types. Field names do not follow the ids; for example,
		// senderText holds the timestamp search counter and avatarView holds the section header.
		holder.quoteView = holder.itemView.findViewById(R.id.chat_item_bubble);
		holder.reactionView = holder.itemView.findViewById(R.id.chat_item_left_options);
        holder.selectionView = holder.itemView.findViewById(R.id.chat_item_right_options);
		holder.senderText = (TextView) holder.itemView.findViewById(R.id.chat_item_timestamp_search_counter);
		holder.attachmentView = holder.itemView.findViewById(R.id.chat_item_timestamp);
		holder.errorText = (TextView) holder.itemView.findViewById(R.id.chat_item_timestamp_time);
		holder.deliveryText = (TextView) holder.itemView.findViewById(R.id.chat_item_timestamp_delivery_channel);
		holder.readText = (TextView) holder.itemView.findViewById(R.id.chat_item_timestamp_delivery_state_text);
		holder.avatarView = holder.itemView.findViewById(R.id.chat_item_section_header);
		return holder;
	}
	
	/**
	 * Valid only for holders created as TextMessageViewHolder, i.e. types 0 and 1. Any other
	 * holder fails the cast with ClassCastException.
	 */
	private static void bindTextViews(ChatViewHolder holder) {
		TextMessageViewHolder textHolder = (TextMessageViewHolder) holder;
		textHolder.messageText = (TextView) holder.itemView.findViewById(R.id.chat_item_message);
		textHolder.messageWrapper = holder.itemView.findViewById(R.id.chat_item_message_wrapper);
		textHolder.footerView = holder.itemView.findViewById(R.id.tv_show_more);
	}

    /**
     * Valid only for WebVideoViewHolder, i.e. types 14 and 15. The thumbnail is a YouTube player
     * library view.
     */
    private static void bindWebVideoViews(ChatViewHolder holder) {
        WebVideoViewHolder textHolder = (WebVideoViewHolder) holder;
        textHolder.thumbnail = (YouTubeThumbnailView) holder.itemView.findViewById(R.id.chat_item_web_video_thumb);
        textHolder.playIcon = (ImageView) holder.itemView.findViewById(R.id.chat_item_web_video_play_icon);
        textHolder.titleView = (TextView) holder.itemView.findViewById(R.id.chat_item_web_video_title);
        textHolder.subTextView = (TextView) holder.itemView.findViewById(R.id.chat_item_web_video_sub_text);
    }
}
