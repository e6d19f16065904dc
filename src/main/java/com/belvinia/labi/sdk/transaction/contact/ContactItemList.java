/*
 * Collects ContactRecord entries and renders them as a run of bare item elements with no enclosing
 * element. Each element carries lid, luid, clistamp, gid and guid, plus an actime taken from the
 * record's timestamp. Records missing a required identifier are dropped when the body is rendered,
 * not when they are added.
 */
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

	public final void addContact(ContactRecord contact) {
		if (contact != null) {
			contacts.add(contact);
		}
	}

	/**
	 * Counts every record added, including ones getBody will skip: if three records are added and
	 * one has a blank gid, the count is 3 but only two item elements are written.
	 */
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
				// A record is written only when lid, luid, gid, guid and clistamp are all
				// non-blank. timestamp is not checked.
				if (XmlUtils.isBlank(contact.getLid()) || XmlUtils.isBlank(contact.getLuid()) || XmlUtils.isBlank(contact.getGid()) || XmlUtils.isBlank(contact.getGuid()) || XmlUtils.isBlank(contact.getClistamp())) {
					continue;
				}

				bf.append("<item>");
				bf.append("<lid>").append(contact.getLid()).append("</lid>");
				bf.append("<luid>").append(contact.getLuid()).append("</luid>");
				bf.append("<clistamp>").append(contact.getClistamp()).append("</clistamp>");
				bf.append("<gid>").append(contact.getGid()).append("</gid>");
				bf.append("<guid>").append(contact.getGuid()).append("</guid>");
				// 只用actime，没有查找createTime
				bf.append("<actime>").append(contact.getTimestamp()).append("</actime>");
				bf.append("</item>");
			}
		}

		return bf.toString();
	}
}
