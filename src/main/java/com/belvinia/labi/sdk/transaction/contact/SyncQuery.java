/*
 * Builds the body of a contact sync request packet: a query element carrying the declared item
 * count, followed by one item element for each added SyncItem with its identifiers and times. The
 * count is set separately and is not derived from the list size.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.Packet;

import java.util.ArrayList;
import java.util.List;

public final class SyncQuery extends Packet
{

    public SyncQuery()
    {
        itemCount = 0;
        items = new ArrayList<SyncItem>();
    }

    public final void setItemCount(int i)
    {
        itemCount = i;
    }

    public final int getItemCount()
    {
        return itemCount;
    }

    public final void addItem(SyncItem item)
    {
        // Null items are dropped, so getBody can call accessors on every entry.
        if(item != null)
            items.add(item);
    }

    public final List<SyncItem> getItems()
    {
        // Returns the live list, so changes made through it show up in later getBody output.
        return items;
    }

    @Override
    public final String getBody()
    {
        StringBuilder stringbuilder = new StringBuilder();
        // items carries the value from setItemCount as it stands. For example, two added items
        // with the count left at 0 still produce items="0".
        stringbuilder.append("<query version=\"1.0\" xmlns=\"jabber:iq:syncContactsS2C\" items=\"").append(itemCount).append("\">");
        if(items != null & items.size() > 0)
        {
            for(int i = 0; i < items.size(); i++)
            {
                // The timestamp attribute comes from getActime and the action attribute from
                // getAction. No value inside an item is escaped.
                stringbuilder.append("<item timestamp=").append("\"").append(items.get(i).getActime()).append("\"");
                stringbuilder.append(" action=\"").append(items.get(i).getAction()).append("\">");
                stringbuilder.append("<guid>").append(items.get(i).getGuid()).append("</guid>");
                stringbuilder.append("<luid>").append(items.get(i).getLuid()).append("</luid>");
                stringbuilder.append("<clistamp>").append(items.get(i).getClistamp()).append("</clistamp>");
                stringbuilder.append("<createTime>").append(items.get(i).getCreateTime()).append("</createTime>");
                stringbuilder.append("</item>");
            }
        }
        stringbuilder.append("</query>");
        return stringbuilder.toString();
    }

    private int itemCount;
    private List<SyncItem> items;
}
