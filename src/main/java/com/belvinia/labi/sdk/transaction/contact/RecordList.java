package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.Packet;
import com.belvinia.labi.sdk.transaction.Named;

import java.util.ArrayList;
import java.util.List;

public final class RecordList extends Packet {
	private List<GroupItem> elements = new ArrayList<GroupItem>();
	
	/**
	 * Null elements are dropped, so getBody never calls toXml on null.
	 */
	public final void addElement(GroupItem element) {
		if (element != null) {
			this.elements.add(element);
		}
	}
	
	
	public final List<GroupItem> getElements() {
		return this.elements;
	}
	
	public final void clear() {
		if (this.elements != null) {
			this.elements.clear();
		}
	}

	@Override
	public final String getBody() {
		StringBuilder builder = new StringBuilder();
		
		if (this.elements != null) {
			// Concatenates each element's toXml() in insertion order with no separator. An empty
			// list gives an empty string.
			for (Named e : this.elements) {
				builder.append(e.toXml());
			}
		}
		
		return builder.toString();
	}
}
