package com.belvinia.labi.sdk.transaction.contact;

/**
 * Mutable contact record. localId and groupId start at 0 and the strings at null.
 */
public final class ContactRecord
{

    private long localId;
    private long groupId;
    private String clistamp;
    private String action;
    private String name;
    private String title;
    private String description;
    private String sourceUrl;
    private Boolean visible;
    private Boolean editable;
    private Boolean enabled;

    /**
     * All three flags start true. Only enabled has a setter, so visible and editable stay true for
     * every instance. enabled is boxed and may be set to null.
     */
    public ContactRecord()
    {
        visible = Boolean.valueOf(true);
        editable = Boolean.valueOf(true);
        enabled = Boolean.valueOf(true);
    }

    public final String getAction()
    {
        return action;
    }

    public final void setAction(String s)
    {
        action = s;
    }

    public final String getName()
    {
        return name;
    }

    public final void setName(String s)
    {
        name = s;
    }

    public final long getLocalId()
    {
        return localId;
    }

    public final void setLocalId(long l)
    {
        localId = l;
    }

    public final long getGroupId()
    {
        return groupId;
    }

    public final void setGroupId(long l)
    {
        groupId = l;
    }

    public final String getClistamp()
    {
        return clistamp;
    }

    public final void setClistamp(String s)
    {
        clistamp = s;
    }

    public final String getTitle()
    {
        return title;
    }

    public final void setTitle(String s)
    {
        title = s;
    }

    public final String getDescription()
    {
        return description;
    }

    public final void setDescription(String s)
    {
        description = s;
    }

    public final String getSourceUrl()
    {
        return sourceUrl;
    }

    public final void setSourceUrl(String s)
    {
        sourceUrl = s;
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
