package com.brasavik.rcs.core.ims.service.im.chat;

import com.brasavik.rcs.core.ims.network.sip.SipUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Participants of a chat, kept as numbers, each once, in the order they joined.
 */
public class ListOfParticipant {

	private final List<String> list = new ArrayList<String>();

	public ListOfParticipant() {
	}

	/**
	 * Constructor
	 *
	 * @param participants Numbers or SIP URIs
	 */
	public ListOfParticipant(Collection<String> participants) {
		if (participants != null) {
			for (String participant : participants) {
				addParticipant(participant);
			}
		}
	}

	/**
	 * Adds a participant unless it is already in the list
	 *
	 * @param participant Number or SIP URI
	 * @return true if added
	 */
	public synchronized boolean addParticipant(String participant) {
		String number = SipUtils.extractNumberFromUri(participant);
		if (number == null || number.length() == 0 || list.contains(number)) {
			return false;
		}
		return list.add(number);
	}

	/**
	 * Removes a participant
	 *
	 * @param participant Number or SIP URI
	 * @return true if it was in the list
	 */
	public synchronized boolean removeParticipant(String participant) {
		return list.remove(SipUtils.extractNumberFromUri(participant));
	}

	/**
	 * Is a participant in the list
	 */
	public synchronized boolean contains(String participant) {
		return list.contains(SipUtils.extractNumberFromUri(participant));
	}

	/**
	 * Returns a copy of the numbers
	 */
	public synchronized List<String> getList() {
		return new ArrayList<String>(list);
	}

	public synchronized int size() {
		return list.size();
	}

	@Override
	public synchronized String toString() {
		return list.toString();
	}
}
