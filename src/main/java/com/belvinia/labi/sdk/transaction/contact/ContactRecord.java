/*
 * Holds one contact sync entry as plain mutable state: two long times, string identifiers and
 * stamps, and three Boolean flags. All of it is read and written through getters and setters with
 * no checks or conversion. Setters store whatever they are given, null included, and no member is
 * synchronised, so an instance shared between threads needs outside coordination.
 */
package com.belvinia.labi.sdk.transaction.contact;

/**
 * Mutable contact record. timestamp and createTime start at 0 and the strings at null.
 */
public final class ContactRecord
{

    private long timestamp;
    private long createTime;
    private String action;
    private String lid;
    private String gid;
    private String luid;
    private String guid;
    private String clistamp;
    /**
     * The flags are boxed Boolean, so setEnabled can make enabled null, and a caller that unboxes
     * getEnabled would then throw NullPointerException.
     */
    private Boolean visible;
    private Boolean editable;
    private Boolean enabled;

    /**
     * All three flags start as true rather than null, so a fresh record reads as visible, editable
     * and enabled.
     */
    public ContactRecord()
    {
        visible = Boolean.valueOf(true);
        editable = Boolean.valueOf(true);
        enabled = Boolean.valueOf(true);
    }

    public final String getLid()
    {
        return lid;
    }

    public final void setLid(String s)
    {
        lid = s;
    }

    public final String getGid()
    {
        return gid;
    }

    public final void setGid(String s)
    {
        gid = s;
    }

    public final long getTimestamp()
    {
        return timestamp;
    }

    public final void setTimestamp(long l)
    {
        timestamp = l;
    }

    public final long getCreateTime()
    {
        return createTime;
    }

    public final void setCreateTime(long l)
    {
        createTime = l;
    }

    public final String getAction()
    {
        return action;
    }

    public final void setAction(String s)
    {
        action = s;
    }

    public final String getLuid()
    {
        return luid;
    }

    public final void setLuid(String s)
    {
        luid = s;
    }

    public final String getGuid()
    {
        return guid;
    }

    public final void setGuid(String s)
    {
        guid = s;
    }

    public final String getClistamp()
    {
        return clistamp;
    }

    public final void setClistamp(String s)
    {
        clistamp = s;
    }

    public final Boolean getVisible()
    {
        return visible;
    }

    public final Boolean getEditable()
    {
        return editable;
    }

    public final Boolean getEnabled()
    {
        return enabled;
    }

    public final void setEnabled(Boolean enabled)
    {
        this.enabled = enabled;
    }
}
