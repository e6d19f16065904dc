/*
 * Serializes a server-to-client group sync reply. It writes a versioned query element in the
 * jabber:iq:syncContactGroupS2C namespace, with an items attribute holding whatever setItemCount
 * stored. One item element follows for each added SyncRecord, in insertion order.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.Packet;

import java.util.ArrayList;
import java.util.List;

public final class ContactGroupSyncResponse extends Packet {

    /**
     * Written verbatim into the items attribute and not derived from records.size(), so the two
     * can differ.
     */
    private int itemCount = 0;

    private List<SyncRecord> records = new ArrayList<SyncRecord>();

    public final void setItemCount(int items) {
        this.itemCount = items;
    }

    public final int getItemCount() {
        return this.itemCount;
    }

    /**
     * Null records are dropped, so getBody can call getters on every stored record.
     */
    public final void addRecord(final SyncRecord record) {
        if (record != null)
            records.add(record);
    }

    /**
     * Returns the live list; changes made through it show up in the next getBody.
     */
    public final List<SyncRecord> getRecords() {
        return records;
    }

    @Override
    public final String getBody() {
        StringBuilder builder = new StringBuilder();

        builder.append("<query");

        builder.append(" version=\"1.0\"");

        builder.append(" xmlns=\"jabber:iq:syncContactGroupS2C\"");

        builder.append(" items=\"").append(itemCount).append("\"");

        builder.append(">");

        // gid comes from guid and lid from groupId. Nothing is escaped, so a quote in the action
        // breaks the attribute.
        if (records != null & records.size() > 0) {
            // Each record becomes an item element with timestamp and action attributes and gid,
            // lid, gn, clistamp and createTime children. A null String value appends as the text
            // null.
            for (int i = 0; i < records.size(); i++) {
                builder.append("<item timestamp=").append("\"");
                builder.append(records.get(i).getTimestamp()).append("\"");
                builder.append(" action=").append("\"").append(records.get(i).getAction()).append("\">");
                builder.append("<gid>").append(records.get(i).getGuid()).append("</gid>");
                builder.append("<lid>").append(records.get(i).getGroupId()).append("</lid>");
                builder.append("<gn>").append(records.get(i).getGroupName()).append("</gn>");
                builder.append("<clistamp>").append(records.get(i).getClistamp()).append("</clistamp>");
                builder.append("<createTime>").append(records.get(i).getCreateTime()).append("</createTime>");
                builder.append("</item>");
            }
        }
        builder.append("</query>");
        return builder.toString();

    }

}
