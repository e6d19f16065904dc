/*
 * Holds one contact group for a sync request and writes it as an item XML fragment through toXml.
 * Ids arrive as strings and are parsed into longs, with -1 marking an absent local id and 0 an
 * unset group id.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.XmlUtils;
import com.belvinia.labi.sdk.transaction.Named;

public final class GroupItem implements Named
{

    private String action;
    private String groupName;
    /**
     * -1 is the sentinel toXml checks before writing lid, so storing a real local id of -1 would
     * also leave lid out.
     */
    private long localId = -1L;
    private long groupId = 0L;
    private String clistamp = null;
    private String timestamp;

    public GroupItem()
    {
    }

    public final void setAction(String action)
    {
        this.action = action;
    }

    public final long getLocalId()
    {
        return localId;
    }

    /**
     * Null leaves the id unchanged. A non-numeric string makes Long.parseLong throw
     * NumberFormatException to the caller, also leaving the id unchanged. setGroupId behaves the
     * same way.
     */
    public final void setLocalId(String s)
    {
        if(s != null)
            localId = Long.parseLong(s);
    }

    public final long getGroupId()
    {
        return groupId;
    }

    public final void resetGroupId()
    {
        // Returns the group id to its unset value, which toXml still writes as gid 0.
        groupId = 0L;
    }

    public final void setGroupId(String s)
    {
        if(s != null)
            groupId = Long.parseLong(s);
    }

    public final String getGroupName()
    {
        return groupName;
    }

    public final void setGroupName(String s)
    {
        groupName = s;
    }

    public final void setClistamp(String s)
    {
        clistamp = s;
    }

    /**
     * Null is ignored, so the timestamp cannot be cleared once set.
     */
    public final void setTimestamp(String s)
    {
        if(s != null)
            timestamp = s;
    }

    public final String getTimestamp()
    {
        return timestamp;
    }

    /**
     * gid is always written, as 0 when unset. lid and clistamp are optional and written unescaped,
     * and only the group name is escaped. Action and timestamp are never written.
     */
    @Override
    public final String toXml()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("<item>");
        if(localId != -1L)
            stringbuilder.append("<lid>").append(localId).append("</lid>");
        if(clistamp != null)
            stringbuilder.append("<clistamp>").append(clistamp).append("</clistamp>");
        stringbuilder.append("<gid>").append(groupId).append("</gid>");
        if(groupName != null)
            stringbuilder.append("<gn>").append(XmlUtils.escape(groupName)).append("</gn>");
        stringbuilder.append("</item>");
        return stringbuilder.toString();
    }
}
