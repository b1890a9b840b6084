package com.brasavik.rcs.core.ims.service.im;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.ImsSessionListener;
import com.brasavik.rcs.core.ims.service.im.chat.ListOfParticipant;

import java.util.List;

/**
 * Messaging session
 * 
 */
public abstract class InstantMessagingSession<T extends ImsSessionListener> extends ImsServiceSession<T> {
	/**
	 * List of participants
	 */
	protected ListOfParticipant participants = new ListOfParticipant();

	/**
	 * Left null here and set by subclasses. The getters below turn null lists into empty arrays.
	 */
	protected String preferredServiceHeader;
	protected List<String> featureTags;
	protected List<String> acceptContactTags;

	/**
	 * Conversation ID
	 */
	private String conversationId = null;

	/**
	 * Contribution ID
	 */
	private String contributionId = null;

	/**
	 * Chat ID
	 */
	private String chatId = null;

	/**
	 * Constructor
	 * 
	 * @param parent Parent IMS service
	 * @param contact Remote contact
	 */
	public InstantMessagingSession(ImsService parent, String contact) {
		super(parent, contact);
	}

	/**
	 * Is a group chat session
	 * 
	 * @return flag
	 */
	public abstract boolean isGroupChat();

	/**
	 * The contribution ID also becomes the conversation ID.
	 */
	public void setContributionAndChatID(String contributionId) {
		setContributionAndChatID(contributionId, contributionId);
	}

	/**
	 * Overrides must call super, because this method sets all three IDs. conversationId may be
	 * null and is stored as given.
	 */
	@CallSuper
	public void setContributionAndChatID(String contributionId, @Nullable String conversationId) {
		if (conversationId != null) {
			logger.debug("Set Conversation-ID of session {%s} to '%s' and Contribution-ID to '%s'", this, conversationId, contributionId);
		} else {
			logger.debug("Set Contribution-ID of session {%s} to '%s'", this, contributionId);
		}
		this.conversationId = conversationId;
		this.contributionId = contributionId;

		// isGroupChat() is called at this point, so a subclass must already answer it correctly.
		// For a group chat the chat ID is the contribution ID. For a one-to-one chat it is the
		// number taken from the remote contact.
		if (isGroupChat()) {
			this.chatId = contributionId;
		} else {
			this.chatId = SipUtils.extractNumberFromUri(getRemoteContact());
		}
	}

	/**
	 * Returns the direction of the session
	 *
	 * @return sendrecv
	 */
	public String getDirection() {
		return "sendrecv";
	}

	/**
	 * Returns the associated conversation ID (for CPM only)
	 * 
	 * @return Conversation ID
	 */
	public String getConversationID() {
		return conversationId;
	}

	/**
	 * Returns the associated contribution ID (for CPM only)
	 * 
	 * @return Contribution ID
	 */
	public String getContributionID() {
		return contributionId;
	}

	/**
	 * Returns the associated chat ID (for CPM only)
	 * 
	 * @return Chat ID
	 */
	public String getChatId() {
		return chatId;
	}

	/**
	 * Returns the list of participants in the session
	 * 
	 * @return List of participants
	 */
	public ListOfParticipant getParticipants() {
		return participants;
	}

	/**
	 * Returns the Preferred Service Header
	 *
	 * @return the String Preferred Header Value
	 */
	public final String getPreferredServiceHeader() {
		return preferredServiceHeader;
	}

	/**
	 * Returns the List of FeatureTags
	 * @return the String Feature Tag
	 */
	@NonNull
	public final String[] getFeatureTags() {
		// Returns a new array on each call, and an empty array rather than null when no tags are
		// set.
		return featureTags != null ? featureTags.toArray(new String[featureTags.size()]) : new String[0];
	}

	@NonNull
	public final String[] getAcceptContactTags() {
		return acceptContactTags != null ? acceptContactTags.toArray(new String[acceptContactTags.size()]) : new String[0];
	}
}
