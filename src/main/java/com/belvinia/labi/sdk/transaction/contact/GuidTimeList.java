/*
 * Gathers guids and timestamps in two separate lists that are filled by independent add calls.
 * getBody renders one item element holding a guid for each collected guid, in insertion order,
 * with no wrapper element.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.Packet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 同步item协议的List
 *
 */
public final class GuidTimeList extends Packet {
	private List<String> guids = null;
	private List<Long> timestamps = null;
	
	public GuidTimeList(){
		guids = new ArrayList<String>();
		timestamps = new ArrayList<Long>();
	}
  
	/**
	 * Null guids are skipped, while addTimestamp accepts null, so the two lists can end up with
	 * different lengths.
	 */
	public final void addGuid(String guid) {
		if (guid != null) {
			guids.add(guid);
		}		
	}
	
	public final List<String> getGuids() {
		return guids;
	}
	
	public final void addTimestamp(Long timestamp) {
		timestamps.add(timestamp);
	}

	@Override
	public final String getBody() {
		StringBuilder bf = new StringBuilder();

		if (this.guids != null) {
			for (Iterator<String> it = guids.iterator(); it.hasNext();) {
				String guid = it.next();

				bf.append("<item>");
				bf.append("<guid>").append(guid).append("</guid>");
				bf.append("</item>");
			}
		}

		return bf.toString();
	}
}
