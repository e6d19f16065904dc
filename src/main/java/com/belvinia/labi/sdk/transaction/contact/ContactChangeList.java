/*
 * Collects sync change records and renders them as a packet body of item elements. Each record
 * that has a guid, group id and clistamp becomes an item with gid, lid, clistamp and actime
 * children. Records missing any of those three are skipped, while the timestamp is written without
 * any check. No value is escaped.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.Packet;
import com.belvinia.labi.sdk.codec.XmlUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ContactChangeList extends Packet {
    private List<SyncRecord> changes = new ArrayList<SyncRecord>();

    /**
     * Null records are dropped here, so getBody never sees a null entry.
     */
    public final void addChange(SyncRecord change) {
        if (change != null)
            changes.add(change);
    }

    public final int getSize() {
        return changes.size();
    }

    @Override
    public final String getBody() {
        SyncRecord change;
        StringBuilder bodyFiller = new StringBuilder();
        if (changes != null) {
            for (Iterator<SyncRecord> i = changes.iterator(); i.hasNext();) {
                change = i.next();
                if (!XmlUtils.isBlank(change.getGuid()) && !XmlUtils.isBlank(change.getGroupId())
                        && !XmlUtils.isBlank(change.getClistamp())) {
                    bodyFiller.append("<item>");
                    // The gid element carries the record's guid and the lid element its group id.
                    bodyFiller.append("<gid>").append(change.getGuid()).append("</gid>");
                    bodyFiller.append("<lid>").append(change.getGroupId()).append("</lid>");
                    bodyFiller.append("<clistamp>").append(change.getClistamp()).append("</clistamp>");
                    bodyFiller.append("<actime>").append(change.getTimestamp()).append("</actime>");
                    bodyFiller.append("</item>");
                }
            }
        }
        return bodyFiller.toString();
    }
}
