/*
 * Mutable holder for one contact-group link, with four String identifiers (lid, gid, luid, guid)
 * and a long actime. Each has a plain getter and setter, and nothing is validated.
 */
package com.belvinia.labi.sdk.transaction.contact;

public final class ContactGroupRecord {

	private String lid;

	private String gid;

	private String luid;

	private String guid;

	/**
	 * Stays 0 until setActime is called.
	 */
	private long actime;

	public final String getLid() {
		return lid;
	}

	public final void setLid(String lid) {
		this.lid = lid;
	}

	public final String getGid() {
		return gid;
	}

	public final void setGid(String gid) {
		this.gid = gid;
	}

	public final String getLuid() {
		return luid;
	}

	public final void setLuid(String luid) {
		this.luid = luid;
	}

	public final String getGuid() {
		return guid;
	}

	public final void setGuid(String guid) {
		this.guid = guid;
	}

	public final long getActime() {
		return actime;
	}

	public final void setActime(long actime) {
		this.actime = actime;
	}
}
