package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.Packet;
import com.belvinia.labi.sdk.codec.XmlUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 同步item协议的List
 * 
 */
public final class ContactItemList extends Packet {
	private List<ContactRecord> contacts = new ArrayList<ContactRecord>();

	/**
	 * Null contacts are ignored. getCount still counts records that getBody later skips for blank
	 * fields.
	 */
	public final void addContact(ContactRecord contact) {
		if (contact != null) {
			contacts.add(contact);
		}
	}

	public final int getCount() {
		return contacts.size();
	}

	@Override
	public final String getBody() {
		StringBuilder bf = new StringBuilder();

		if (contacts != null) {
			ContactRecord contact = null;
			for (Iterator<ContactRecord> it = contacts.iterator(); it.hasNext();) {
				contact = it.next();
				// A record is written only when action, title, name, description and sourceUrl are
				// all non-blank. localId is not checked.
				if (XmlUtils.isBlank(contact.getAction()) || XmlUtils.isBlank(contact.getTitle()) || XmlUtils.isBlank(contact.getName()) || XmlUtils.isBlank(contact.getDescription()) || XmlUtils.isBlank(contact.getSourceUrl())) {
					continue;
				}

				bf.append("<item>");
				// Getters map to tags by position: action to lid, title to luid, sourceUrl to
				// clistamp, name to gid, description to guid, and localId to actime.
				bf.append("<lid>").append(contact.getAction()).append("</lid>");
				bf.append("<luid>").append(contact.getTitle()).append("</luid>");
				bf.append("<clistamp>").append(contact.getSourceUrl()).append("</clistamp>");
				bf.append("<gid>").append(contact.getName()).append("</gid>");
				bf.append("<guid>").append(contact.getDescription()).append("</guid>");
				// 只用actime，没有查找createTime
				bf.append("<actime>").append(contact.getLocalId()).append("</actime>");
				bf.append("</item>");
			}
		}

		return bf.toString();
	}
}
