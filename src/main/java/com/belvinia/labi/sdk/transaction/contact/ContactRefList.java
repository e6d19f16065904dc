/*
 * Collects contact-to-group records and writes each complete one as an item with lid, luid,
 * clistamp, gid and guid children. A record needs lid, luid, gid and guid all non-blank, or
 * getBody drops it without notice. Callers can read the live list through getItems or empty it
 * with clear before reuse.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.Packet;
import com.belvinia.labi.sdk.codec.XmlUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ContactRefList extends Packet {
    // <item><lid>&#xABCD;</lid><luid>&#xABCD;</luid>
    // <clistamp>&#xABCD;</clistamp><gid>&#xABCD;</gid>
    // <guid>&#xABCD;</guid></item>
    private List<ContactGroupRecord> items = new ArrayList<ContactGroupRecord>();

    public final void addItem(ContactGroupRecord item) {
        if (item != null)
            items.add(item);
    }

    /**
     * Returns the list itself, so changes made through it affect the next getBody.
     */
    public final List<ContactGroupRecord> getItems() {
        return items;
    }

    public final void clear() {
        if (items != null)
            items.clear();
    }

    @Override
    public final String getBody() {
        ContactGroupRecord item;
        StringBuilder bodyFiller = new StringBuilder();
        if (items != null) {
            for (Iterator<ContactGroupRecord> i = items.iterator(); i.hasNext();) {
                item = i.next();
                // The actime value is not part of this check, so it is written whatever getActime
                // returns.
                if (!XmlUtils.isBlank(item.getLid()) && !XmlUtils.isBlank(item.getLuid())
                        && !XmlUtils.isBlank(item.getGid()) && !XmlUtils.isBlank(item.getGuid())) {
                    bodyFiller.append("<item><lid>").append(item.getLid()).append("</lid>");
                    bodyFiller.append("<luid>").append(item.getLuid()).append("</luid>");
                    // The clistamp element is filled from getActime, not from a clistamp field.
                    bodyFiller.append("<clistamp>").append(item.getActime()).append("</clistamp>");
                    bodyFiller.append("<gid>").append(item.getGid()).append("</gid>");
                    bodyFiller.append("<guid>").append(item.getGuid()).append("</guid></item>");
                }
            }
        }
        return bodyFiller.toString();
    }
}
