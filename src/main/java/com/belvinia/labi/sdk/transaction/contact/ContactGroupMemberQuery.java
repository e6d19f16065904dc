/*
 * Serializes a group-member sync request as a query element whose items attribute carries a
 * caller-set count, followed by one item element per collected ContactRecord. Members come from
 * addMember or from the live list returned by getMembers, and getBody reads them at call time, so
 * anything added before getBody appears in the output.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.Packet;

import java.util.ArrayList;
import java.util.List;

/**
 * the contact group member query
 *
 */
public final class ContactGroupMemberQuery extends Packet {
	/**
	 * Written as is into the items attribute and never derived from the members list, so a count
	 * of 10 with two members still gives items="10" and two item elements.
	 */
	private int count = 0;
	private List<ContactRecord> members = new ArrayList<ContactRecord>();
	
	/**
	 * Set the count of the contacts
	 */
	public final void setCount(int count) {
		this.count = count;
	}
	
	/**
	 * Get the count of the contacts
	 * 
	 * @return the count of the contacts
	 */
	public final int getCount() {
		return this.count;
	}
	
	/**
	 * Add a group member
	 */
	public final void addMember(ContactRecord member) {
		if (member != null) {
			this.members.add(member);
		}
	}
	
	/**
	 * Get the members
	 */
	public final List<ContactRecord> getMembers() {
		return this.members;
	}

	@Override
	public final String getBody() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("<query version=\"1.0\" xmlns=\"jabber:iq:syncContactGroupMember\" items=\"").append(this.count).append("\">");
		if (this.members != null & this.members.size() > 0) {
			for (int i = 0; i < this.members.size(); i++) {
				// Each member gets timestamp and action attributes, then lid, luid, clistamp, gid,
				// guid and createTime children, always in this order.
				builder.append("<item timestamp=").append("\"").append(this.members.get(i).getTimestamp()).append("\"");
				builder.append(" action=\"").append(this.members.get(i).getAction()).append("\">");
				builder.append("<lid>").append(this.members.get(i).getLid()).append("</lid>");
				builder.append("<luid>").append(this.members.get(i).getLuid()).append("</luid>");
				builder.append("<clistamp>").append(this.members.get(i).getClistamp()).append("</clistamp>");
				builder.append("<gid>").append(this.members.get(i).getGid()).append("</gid>");
				builder.append("<guid>").append(this.members.get(i).getGuid()).append("</guid>");
				builder.append("<createTime>").append(this.members.get(i).getCreateTime()).append("</createTime>");
				builder.append("</item>");
			}
		}
		builder.append("</query>");
		
		return builder.toString();
	}
}
