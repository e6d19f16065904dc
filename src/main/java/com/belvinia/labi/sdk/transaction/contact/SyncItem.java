/*
 * Holds one contact's sync state: three Boolean flags, the guid, action, luid and clistamp
 * strings, and the actime and createTime longs. SyncItemBatch reads guid, luid, clistamp and
 * actime when it serializes items.
 */
package com.belvinia.labi.sdk.transaction.contact;

public final class SyncItem {

	/**
	 * Items start enabled and syncable but not deleted. These are boxed Booleans, so a setter can
	 * store null, and unboxing that getter result would then throw.
	 */
	private Boolean enabled = true;

	private Boolean syncable = true;

	private Boolean deleted = false;

	/**
	 * actime and createTime default to 0 until set.
	 */
	private long actime;

	private long createTime;

	private String guid;

	private String action;

	private String luid;

	private String clistamp;

	public final void setSyncable(Boolean syncable) {
		this.syncable = syncable;
	}

	public final Boolean getSyncable() {
		return syncable;
	}

	/**
	 * deleted has no getter in this class.
	 */
	public final void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	public final void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public final Boolean getEnabled() {
		return enabled;
	}

	public final long getActime() {
		return actime;
	}

	public final void setActime(long actime) {
		this.actime = actime;
	}

	public final long getCreateTime() {
		return createTime;
	}

	public final void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public final String getAction() {
		return action;
	}

	public final void setAction(String action) {
		this.action = action;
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

	public final String getClistamp() {
		return clistamp;
	}

	public final void setClistamp(String clistamp) {
		this.clistamp = clistamp;
	}

}
