/*
 * Accumulates group ids and renders each as an item element wrapping a gid, joined with no
 * enclosing element.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.Packet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Group Id List
 * 
 */
public final class GroupIdList extends Packet {
	private List<String> gids = new ArrayList<String>();

	public final void addGid(String gid) {
		// Only null is rejected; empty or duplicate ids are kept and each produces its own item.
		if (gid != null) {
			this.gids.add(gid);
		}
	}

	public final int getCount() {
		return this.gids.size();
	}
	
	/**
	 * After clear, getCount returns 0 and getBody returns an empty string.
	 */
	public final void clear() {
		if (this.gids != null) {
			gids.clear();
		}
	}

	@Override
	public final String getBody() {
		StringBuilder bf = new StringBuilder();

		if (this.gids != null) {
			for (Iterator<String> it = this.gids.iterator(); it.hasNext();) {
				String gid = it.next();
				bf.append("<item><gid>").append(gid).append("</gid></item>");
			}
		}

		return bf.toString();
	}
}
