package com.belvinia.labi.sdk.transaction.contact;

/**
 * the contact record for sync contact
 * 
 */
public final class SyncRecord {
	/**
	 * Plain data holder. timestamp and createTime default to 0, and the String fields default to
	 * null.
	 */
	private long timestamp;

	private long createTime;

	private String action;

	private String groupId; // 组内数据专用
	
	private String guid;

	private String clistamp;

	private String groupName;

	/**
	 * isEnabled and isVisible default to true, and isDeleted defaults to false. They are Boolean
	 * objects and the setters accept null, so callers that unbox the getters' results must expect
	 * null.
	 */
	private Boolean isEnabled = true; // 组内标记 enabled 为true 时表示此组中部存在冗余成员
										// 为false则表示组下成员均为当前用户的正常联系人

	private Boolean isVisible = true; // 组内标记 用于版本控制
	
	private Boolean isDeleted = false;	// 删除有效

	public final long getTimestamp() {
		return timestamp;
	}

	/**
	 * Set the timestamp
	 * 
	 * @param timestamp
	 *            the timestamp to set
	 */
	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final long getCreateTime() {
		return createTime;
	}

	/**
	 * Set the createTime
	 * 
	 * @param createTime
	 *            the createTime to set
	 */
	public final void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public final String getAction() {
		return action;
	}

	/**
	 * Set the action
	 * 
	 * @param action
	 *            the action to set
	 */
	public final void setAction(String action) {
		this.action = action;
	}

	public final String getGroupId() {
		return groupId;
	}

	/**
	 * Set the groupId
	 * 
	 * @param groupId
	 *            the groupId to set
	 */
	public final void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public final String getGuid() {
		return guid;
	}

	/**
	 * Set the guid
	 * 
	 * @param guid
	 *            the guid to set
	 */
	public final void setGuid(String guid) {
		this.guid = guid;
	}

	public final String getClistamp() {
		return clistamp;
	}

	/**
	 * Set the clistamp
	 * 
	 * @param clistamp
	 *            the clistamp to set
	 */
	public final void setClistamp(String clistamp) {
		this.clistamp = clistamp;
	}

	public final Boolean getEnabled() {
		return isEnabled;
	}

	/**
	 * Set the isEnabled
	 * 
	 * @param isEnabled
	 *            the isEnabled to set
	 */
	public final void setEnabled(Boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public final Boolean isVisibleFlag() {
		return isVisible;
	}

	public final void setVisible(Boolean isVisible) {
		this.isVisible = isVisible;
	}

    /**
     * @return isDeleted
     */
    public final Boolean isDeletedFlag() {
        // Returns the boxed flag, which is false unless setDeleted changed it, possibly to null.
        return isDeleted;
    }

    /**
     * 
     * @param isDeleted
     */
    public final void setDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public final String getGroupName() {
        return groupName;
    }

    public final void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
