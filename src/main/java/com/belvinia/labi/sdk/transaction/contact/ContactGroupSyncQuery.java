/*
 * Builds a client group sync request: each entry added through addEntry is rendered with toXml, in
 * insertion order, inside a query element in the jabber:iq:syncContactGroup namespace.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.Packet;
import com.belvinia.labi.sdk.transaction.Named;

import java.util.ArrayList;
import java.util.List;

public final class ContactGroupSyncQuery extends Packet {

	private List<GroupItem> entries = null;

	public ContactGroupSyncQuery() {
		super();
		this.entries = new ArrayList<GroupItem>();

	}

	public final void addEntry(GroupItem item) {
		this.entries.add(item);
	}

	/**
	 * Returns the live list, so additions made through it also appear in getBody.
	 */
	public final List<GroupItem> getEntries() {
		return this.entries;
	}

	@Override
	public final String getBody() {
		StringBuilder builder = new StringBuilder();

		builder.append("<query xmlns=\"jabber:iq:syncContactGroup\">");

		if (entries != null) {
			// Entries are read as Named, so GroupItem must be a Named type; with no entries, the
			// body is an empty query element.
			for (Named item : entries) {
				builder.append(item.toXml());
			}
		}
		builder.append("</query>");
		return builder.toString();
	}

}
