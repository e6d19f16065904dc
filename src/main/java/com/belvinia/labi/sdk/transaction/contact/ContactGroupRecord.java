package com.belvinia.labi.sdk.transaction.contact;

/**
 * Plain field holder. Strings start as null and actime as 0. setActime stores its argument in
 * actime.
 */
public final class ContactGroupRecord {

	private String guid;

	private String luid;

	private String clistamp;

	private String groupName;

	private long actime;

	public final String getGuid() {
		return guid;
	}

	public final void setGuid(String guid) {
		this.guid = guid;
	}

	public final String getLuid() {
		return luid;
	}

	public final void setLuid(String luid) {
		this.luid = luid;
	}

	public final String getClistamp() {
		return clistamp;
	}

	public final void setClistamp(String clistamp) {
		this.clistamp = clistamp;
	}

	public final String getGroupName() {
		return groupName;
	}

	public final void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public final long getActime() {
		return actime;
	}

	public final void setActime(long actime) {
		this.actime = actime;
	}
}
