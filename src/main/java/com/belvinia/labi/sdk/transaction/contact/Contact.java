/*
 * Mutable contact record that callers fill through setters and add methods, then turn into an item
 * element with toXml. Each multi-valued part (notes, phones, instant messages, emails, urls,
 * addresses, nicknames, relations, custom fields) is a list created only on the first non-null
 * add, so its getter returns null until then. The photo can be given as an element or as raw
 * bytes; bytes are Base64-encoded into the element's buffer, and getPhotoBytes decodes that buffer
 * back. The local and global ids are longs, and their string setters parse with Long.parseLong.
 * toXml logs the finished XML through DebugLog before returning it.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.DebugLog;
import com.belvinia.labi.sdk.codec.XmlUtils;
import com.belvinia.labi.sdk.transaction.Named;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Contact record, written out as an &lt;item&gt; element by {@link #toXml()}.
 */
public final class Contact implements Named {
    /**
     * Zero until markHasPhoto sets it to 1.
     */
    private int photoState;
    /**
     * -1 marks the local id as unset, and toXml then omits the luid element.
     */
    private long localUid = -1;
    /**
     * Always written by toXml, so a cleared contact still sends a guid of 0.
     */
    private long globalUid = 0;
    /**
     * Written as clistamp only when not blank, and appended without escaping, unlike the text
     * fields below.
     */
    private String listStamp = null;
    private ContactName name = null;

    /**
     * Each list stays null until its add method receives a non-null element; getters return the
     * field itself, so callers must check for null and any change they make to the list alters
     * this contact.
     */
    private List<NtsElement> notes = null;
    private List<PhoneticElement> phones = null;
    private List<ImElement> instantMessages = null;
    private List<EmphasisElement> emails = null;
    private List<WebPageElement> urls = null;
    private List<AddressElement> addresses = null;
    private List<Nickname> nicknames = null;
    private List<OtherInfo> customFields = null;
    private List<RelationElement> relations = null;

    private PhotoElement photo = null;

    private String company;
    private String jobTitle;
    private String title;
    private String department;
    /**
     * Kept as a string; toXml skips it when blank or equal to "0".
     */
    private String favorite;
    private String action;
    private String birthday;
    private String anniversary;

    public final int getPhotoState() {
        return photoState;
    }

    /**
     * Only ever moves the state from 0 to 1; no method here sets it back.
     */
    public final void markHasPhoto() {
        photoState = 1;
    }

    public final void setAction(String action) {
        this.action = action;
    }

    public final void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public final String getFavorite() {
        return favorite;
    }

    /**
     * Long.parseLong throws NumberFormatException for null or non-numeric text; "42" stores 42,
     * and "-1" stores the value that makes toXml omit luid.
     */
    public final void setLocalUid(String localUid) {
        this.localUid = Long.parseLong(localUid);
    }

    public final void setLocalUid(long localUid) {
        this.localUid = localUid;
    }

    public final long getLocalUid() {
        return localUid;
    }

    /**
     * Same parsing rule as setLocalUid: NumberFormatException on null or non-numeric text.
     */
    public final void setGlobalUid(String globalUid) {
        this.globalUid = Long.parseLong(globalUid);
    }

    public final void clearGlobalUid() {
        globalUid = 0;
    }

    public final long getGlobalUid() {
        return globalUid;
    }

    public final void setListStamp(String listStamp) {
        this.listStamp = listStamp;
    }

    public final String getListStamp() {
        return listStamp;
    }

    public final ContactName getContactName() {
        return name;
    }

    public final void setName(ContactName name) {
        this.name = name;
    }

    public final List<NtsElement> getNotes() {
        return notes;
    }

    /**
     * Same pattern as the other add methods: a null argument is ignored, and the list is created
     * on first use and keeps insertion order, which toXml follows.
     */
    public final void addNote(NtsElement note) {
        if (note == null) {
            return;
        }
        if (notes == null) {
            notes = new ArrayList<NtsElement>();
        }
        notes.add(note);
    }

    public final List<PhoneticElement> getPhones() {
        return phones;
    }

    public final void addPhone(PhoneticElement phone) {
        if (phone == null) {
            return;
        }
        if (phones == null) {
            phones = new ArrayList<PhoneticElement>();
        }
        phones.add(phone);
    }

    public final void addEmail(EmphasisElement email) {
        if (email == null) {
            return;
        }
        if (emails == null) {
            emails = new ArrayList<EmphasisElement>(3);
        }
        emails.add(email);
    }

    public final List<EmphasisElement> getEmails() {
        return emails;
    }

    public final List<WebPageElement> getUrls() {
        return urls;
    }

    public final void addUrl(WebPageElement url) {
        if (url == null) {
            return;
        }
        if (urls == null) {
            urls = new ArrayList<WebPageElement>(3);
        }
        urls.add(url);
    }

    public final List<AddressElement> getAddresses() {
        return addresses;
    }

    public final void addAddress(AddressElement address) {
        if (address == null) {
            return;
        }
        if (addresses == null) {
            addresses = new ArrayList<AddressElement>(3);
        }
        addresses.add(address);
    }

    public final List<ImElement> getInstantMessages() {
        return instantMessages;
    }

    public final void addInstantMessage(ImElement instantMessage) {
        if (instantMessage == null) {
            return;
        }
        if (instantMessages == null) {
            instantMessages = new ArrayList<ImElement>(3);
        }
        instantMessages.add(instantMessage);
    }

    public final void setPhoto(PhotoElement photo) {
        this.photo = photo;
    }

    /**
     * A null array leaves any existing photo unchanged, while an empty array removes the photo.
     * Any other array is Base64-encoded, marked BASE64 and given the jpg suffix whatever its real
     * format.
     */
    public final void setPhoto(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        // An existing PhotoElement is reused, so only its buffer, encode and suffix are
        // overwritten and its other fields are kept.
        if (photo == null) {
            photo = new PhotoElement();
        }

        if (bytes == null || bytes.length <= 0) {
            photo = null;
        } else {
            String encodeStr = new String(Base64Codec.encode(bytes));
            photo.setBuffer(encodeStr);
            photo.setEncode("BASE64");
            photo.setSuffix("jpg");
        }
    }

    /**
     * Returns null when there is no photo or its buffer is null or empty; otherwise it
     * Base64-decodes the buffer that setPhoto(byte[]) or the supplied element holds.
     */
    public final byte[] getPhotoBytes() {
        if (photo == null) {
            return null;
        }
        byte[] bytes = null;
        String tempString = photo.getBuffer();
        if (tempString != null && tempString.length() > 0) {
            bytes = Base64Codec.decode(tempString);
        }
        return bytes;
    }

    public final void setCompany(String company) {
        this.company = company;
    }

    public final String getCompany() {
        return company;
    }

    public final void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public final String getJobTitle() {
        return jobTitle;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }

    public final void setDepartment(String department) {
        this.department = department;
    }

    public final String getDepartment() {
        return department;
    }

    public final void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public final String getBirthday() {
        return birthday;
    }

    public final void setAnniversary(String anniversary) {
        this.anniversary = anniversary;
    }

    public final String getAnniversary() {
        return anniversary;
    }

    public final List<Nickname> getNicknames() {
        return nicknames;
    }

    public final void addNickname(Nickname nickname) {
        if (nickname == null) {
            return;
        }
        if (nicknames == null) {
            nicknames = new ArrayList<Nickname>();
        }
        nicknames.add(nickname);
    }

    public final List<OtherInfo> getCustomFields() {
        return customFields;
    }

    public final void addCustomField(OtherInfo otherInfo) {
        if (otherInfo == null) {
            return;
        }
        if (customFields == null) {
            customFields = new ArrayList<OtherInfo>();
        }
        customFields.add(otherInfo);
    }

    public final List<RelationElement> getRelations() {
        return relations;
    }

    public final void addRelation(RelationElement relation) {
        if (relation == null) {
            return;
        }
        if (relations == null) {
            relations = new ArrayList<RelationElement>();
        }
        relations.add(relation);
    }

    /**
     * Builds the full item element. The child order is fixed: ids, name, text fields, the lists,
     * then photo, relations and custom fields. Blank text fields and unset ids are omitted.
     */
    @Override
    public final String toXml() {
        // For example, a contact with localUid 5, globalUid 0, company "A&B" and nothing else
        // gives <item><luid>5</luid><guid>0</guid><com>A&amp;B</com></item>, assuming
        // XmlUtils.escape turns & into &amp;.
        StringBuilder bodyFiller = new StringBuilder();

        bodyFiller.append("<item>");

        // -1 is the unset marker, so a real id of -1 can never be sent.
        if (localUid != -1) {
            bodyFiller.append("<luid>").append(localUid).append("</luid>");
        }

        bodyFiller.append("<guid>").append(globalUid).append("</guid>");
        if (!XmlUtils.isBlank(listStamp)) {
            bodyFiller.append("<clistamp>").append(listStamp).append("</clistamp>");
        }

        // The name element writes its own tags.
        if (name != null) {
            bodyFiller.append(name.toXml());
        }

        // Free-text fields go through XmlUtils.escape, are skipped when blank, and are written in
        // the order tle, jt, com, dep, anniversary, birthday.
        if (!XmlUtils.isBlank(title)) {
            bodyFiller.append("<tle>").append(XmlUtils.escape(title)).append("</tle>");
        }
        if (!XmlUtils.isBlank(jobTitle)) {
            bodyFiller.append("<jt>").append(XmlUtils.escape(jobTitle)).append("</jt>");
        }
        if (!XmlUtils.isBlank(company)) {
            bodyFiller.append("<com>").append(XmlUtils.escape(company)).append("</com>");
        }
        if (!XmlUtils.isBlank(department)) {
            bodyFiller.append("<dep>").append(XmlUtils.escape(department)).append("</dep>");
        }
        if (!XmlUtils.isBlank(anniversary)) {
            bodyFiller.append("<anniversary>").append(XmlUtils.escape(anniversary)).append("</anniversary>");
        }
        if (!XmlUtils.isBlank(birthday)) {
            bodyFiller.append("<birthday>").append(XmlUtils.escape(birthday)).append("</birthday>");
        }
        // Favorite is written without escaping; for example "1" gives <favorite>1</favorite>,
        // while "0" writes nothing.
        if (!XmlUtils.isBlank(favorite) && !"0".equals(favorite)) {
            bodyFiller.append("<favorite>").append(favorite).append("</favorite>");
        }
        // Each list is written element by element in insertion order, and a null list adds
        // nothing.
        if (notes != null) {
            for (Iterator<NtsElement> i = notes.iterator(); i.hasNext();) {
                bodyFiller.append(i.next().toXml());
            }
        }
        if (phones != null) {
            for (Iterator<PhoneticElement> i = phones.iterator(); i.hasNext();) {
                bodyFiller.append(i.next().toXml());
            }
        }
        if (instantMessages != null) {
            for (Iterator<ImElement> i = instantMessages.iterator(); i.hasNext();) {
                bodyFiller.append(i.next().toXml());
            }
        }
        if (emails != null) {
            for (Iterator<EmphasisElement> i = emails.iterator(); i.hasNext();) {
                bodyFiller.append(i.next().toXml());
            }
        }
        if (urls != null) {
            for (Iterator<WebPageElement> i = urls.iterator(); i.hasNext();) {
                bodyFiller.append(i.next().toXml());
            }
        }
        if (addresses != null) {
            for (Iterator<AddressElement> i = addresses.iterator(); i.hasNext();) {
                bodyFiller.append(i.next().toXml());
            }
        }
        if (nicknames != null) {
            for (Iterator<Nickname> i = nicknames.iterator(); i.hasNext();) {
                bodyFiller.append(i.next().toXml());
            }
        }
        
        // The photo sits between nicknames and relations; moving it would change the child order
        // of the item.
        if (photo != null) {
            bodyFiller.append(photo.toXml());
        }

        if (relations != null) {
            for (Iterator<RelationElement> i = relations.iterator(); i.hasNext();) {
                bodyFiller.append(i.next().toXml());
            }
        }
        if (customFields != null) {
            for (Iterator<OtherInfo> i = customFields.iterator(); i.hasNext();) {
                bodyFiller.append(i.next().toXml());
            }
        }

        bodyFiller.append("</item>");
        // The full string, including any Base64 photo data, is logged under the tag "Contact"
        // before it is returned.
        DebugLog.log("Contact", bodyFiller.toString());
        return bodyFiller.toString();
    }
}
