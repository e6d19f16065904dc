/*
 * Turns a contact sync response read from an XmlPullParser into a SyncItemList of Contact objects
 * plus a result type. parse walks parser events until a closing query or result tag. Each item
 * element starts a nested loop on the same parser that fills one Contact and one ContactName until
 * the closing item tag, then attaches the name and adds the contact. photo and addr elements
 * inside an item run their own inner loops, also on the same parser. A code element sets the list
 * type to RESULT or ERROR, and two specific codes also clear the stored access token in
 * LocalSettings and the static field on LaBiForLewaService.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.DebugLog;
import com.belvinia.labi.sdk.codec.Packet;
import com.belvinia.labi.sdk.codec.ResponseParser;
import com.belvinia.labi.sdk.codec.XmlUtils;
import com.belvinia.labi.sdk.store.LocalSettings;
import com.belvinia.labi.sdk.transaction.authentication.LaBiForLewaService;
import com.belvinia.labi.sdk.ui.LaBiForLewaApp;

import org.xmlpull.v1.XmlPullParser;

/**
 * Has no fields, so one instance can parse any number of responses; all parsing state lives in
 * locals of parse.
 */
public final class ContactSyncProvider implements ResponseParser
{
    /**
     * Reads forward with next() from the parser's current position and returns only after a
     * closing query or result tag. Exceptions from next() itself are not caught and propagate to
     * the caller; only the reads of individual fields are wrapped.
     */
    @Override
    public final Packet parse(XmlPullParser xmlPullParser)
            throws Exception
    {
        // Set to 1 only by a closing query or result tag at this level.
        int done = 0;
        // One list collects every parsed item in document order; this method sets its type only
        // when a code element is met.
        SyncItemList syncItemList = new SyncItemList();
        while (done == 0)
        {
            int eventType = xmlPullParser.next();
            if (eventType == XmlPullParser.START_TAG)
            {
                // Only item and code start tags are acted on here; any other start tag, such as
                // query, takes the else branch and is skipped without reading its text.
                if (xmlPullParser.getName().equals("item"))
                {
                    int itemDone = 0;
                    // A fresh Contact per item, so fields from one item never carry into the next.
                    Contact contact = new Contact();
                    String action = "";
                    // A missing action attribute returns null and leaves the Contact's action
                    // untouched; the empty string default is only ever a local.
                    action = xmlPullParser.getAttributeValue("", "action");
                    if (action != null)
                        contact.setAction(action);
                    // Name parts are gathered apart from the Contact and attached only at the
                    // closing item tag, so name, fn, ln, mn, prefix, suffix and the phonetic ot
                    // types may come in any order within the item.
                    ContactName contactName = new ContactName();
                    // Holds the last valid src value seen in this item and decides whether a later
                    // name tag is used. With no src, or src 0, a following name fills the first
                    // name; with src 2 before name, the name tag matches no branch and is skipped.
                    int source = 0;
                    while (itemDone == 0)
                    {
                        eventType = xmlPullParser.next();
                        if (eventType == XmlPullParser.START_TAG)
                        {
                            if (xmlPullParser.getName().equals("guid"))
                            {
                                // The guid text is stored as read, without unescaping.
                                contact.setGlobalUid(xmlPullParser.nextText());
                            }
                            else if (xmlPullParser.getName().equals("src"))
                            {
                                try
                                {
                                    // A non-numeric src is printed and ignored, so source keeps
                                    // its earlier value and a later name may still be taken.
                                    source = Integer.parseInt(xmlPullParser.nextText());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else if ((xmlPullParser.getName().equals("name")) && (source == 0))
                            {
                                // Both name and fn write the first name, so whichever of the two
                                // comes later in the item wins. For example, fn Ann then name Bob
                                // leaves Bob, provided source is 0.
                                try
                                {
                                    contactName.setFirstName(XmlUtils.unescape(xmlPullParser.nextText()));
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else if (xmlPullParser.getName().equals("fn"))
                            {
                                try
                                {
                                    contactName.setFirstName(XmlUtils.unescape(xmlPullParser.nextText()));
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else if (xmlPullParser.getName().equals("ln"))
                            {
                                try
                                {
                                    contactName.setLastName(XmlUtils.unescape(xmlPullParser.nextText()));
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else if (xmlPullParser.getName().equals("mn"))
                            {
                                try
                                {
                                    contactName.setMiddleName(XmlUtils.unescape(xmlPullParser.nextText()));
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else if (xmlPullParser.getName().equals("prefix"))
                            {
                                try
                                {
                                    contactName.setPrefix(XmlUtils.unescape(xmlPullParser.nextText()));
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else if (xmlPullParser.getName().equals("suffix"))
                            {
                                // From suffix down to ot, a failed read is swallowed without
                                // printing and that field is simply left unset on the contact or
                                // name.
                                try
                                {
                                    contactName.setSuffix(XmlUtils.unescape(xmlPullParser.nextText()));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xmlPullParser.getName().equals("tle"))
                            {
                                try
                                {
                                    contact.setTitle(XmlUtils.unescape(xmlPullParser.nextText()));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xmlPullParser.getName().equals("jt"))
                            {
                                try
                                {
                                    contact.setJobTitle(XmlUtils.unescape(xmlPullParser.nextText()));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xmlPullParser.getName().equals("com"))
                            {
                                try
                                {
                                    contact.setCompany(XmlUtils.unescape(xmlPullParser.nextText()));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xmlPullParser.getName().equals("dep"))
                            {
                                try
                                {
                                    contact.setDepartment(XmlUtils.unescape(xmlPullParser.nextText()));
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xmlPullParser.getName().equals("birthday"))
                            {
                                try
                                {
                                    // birthday and anniversary are stored as raw text, without
                                    // unescaping, unlike the name and organisation fields above.
                                    contact.setBirthday(xmlPullParser.nextText());
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xmlPullParser.getName().equals("anniversary"))
                            {
                                try
                                {
                                    contact.setAnniversary(xmlPullParser.nextText());
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xmlPullParser.getName().equals("photo"))
                            {
                                // The photo element has its own loop that reads child tags until
                                // the closing photo tag. Unknown children are skipped, and the
                                // photo is attached to the contact only at that closing tag.
                                int photoDone = 0;
                                String suffix = "";
                                PhotoElement photoElement = new PhotoElement();
                                String text = "";
                                while (photoDone == 0)
                                {
                                    eventType = xmlPullParser.next();
                                    if (eventType == XmlPullParser.START_TAG)
                                    {
                                        // The buffer text is stored without unescaping, while
                                        // sufix and encode are unescaped.
                                        if (xmlPullParser.getName().equals("buffer"))
                                        {
                                            text = xmlPullParser.nextText();
                                            photoElement.setBuffer(text);
                                        }
                                        else if (xmlPullParser.getName().equals("sufix"))
                                        {
                                            suffix = xmlPullParser.nextText();
                                            photoElement.setSuffix(XmlUtils.unescape(suffix));
                                        }
                                        else if (xmlPullParser.getName().equals("encode"))
                                        {
                                            text = xmlPullParser.nextText();
                                            photoElement.setEncode(XmlUtils.unescape(text));
                                        }
                                    }
                                    else if ((eventType == XmlPullParser.END_TAG) && (xmlPullParser.getName().equals("photo")))
                                    {
                                        // Attaching the photo here means the last photo element in
                                        // an item replaces any earlier one, provided setPhoto
                                        // stores only one.
                                        contact.setPhoto(photoElement);
                                        photoDone = 1;
                                    }
                                }
                            }
                            else if (xmlPullParser.getName().equals("favorite"))
                            {
                                String favorite = "";
                                // This read is outside any try, so if nextText throws here the
                                // exception leaves parse instead of skipping the field.
                                favorite = xmlPullParser.nextText();
                                contact.setFavorite(favorite);
                            }
                            else if (xmlPullParser.getName().equals("em"))
                            {
                                try
                                {
                                    // For em, im, ph, wp, rlt, nts and nick, the t attribute becomes
                                    // the type only when it is not blank. The element is added
                                    // once its text is read.
                                    EmphasisElement emphasisElement = new EmphasisElement();
                                    String type = xmlPullParser.getAttributeValue("", "t");
                                    if (!XmlUtils.isBlank(type))
                                        emphasisElement.setType(type);
                                    emphasisElement.setValue(XmlUtils.unescape(xmlPullParser.nextText()));
                                    // The email is added as soon as its text is read, so repeated
                                    // em tags give one entry each, in document order.
                                    contact.addEmail(emphasisElement);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xmlPullParser.getName().equals("im"))
                            {
                                try
                                {
                                    String text = "";
                                    String type = "";
                                    type = xmlPullParser.getAttributeValue("", "t");
                                    text = xmlPullParser.nextText();
                                    // Here the text is read before the element is built, and the
                                    // value goes in through the constructor rather than setValue;
                                    // ph and wp follow the same order.
                                    ImElement imElement = new ImElement(XmlUtils.unescape(text));
                                    if (!XmlUtils.isBlank(type))
                                        imElement.setType(type);
                                    contact.addInstantMessage(imElement);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xmlPullParser.getName().equals("ph"))
                            {
                                try
                                {
                                    String text = "";
                                    String type = "";
                                    type = xmlPullParser.getAttributeValue("", "t");
                                    text = xmlPullParser.nextText();
                                    // Each ph tag adds one more phone entry; repeats are not
                                    // merged.
                                    PhoneticElement phoneticElement = new PhoneticElement(XmlUtils.unescape(text));
                                    if (!XmlUtils.isBlank(type))
                                        phoneticElement.setType(type);
                                    contact.addPhone(phoneticElement);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xmlPullParser.getName().equals("wp"))
                            {
                                try
                                {
                                    String text = "";
                                    String type = "";
                                    type = xmlPullParser.getAttributeValue("", "t");
                                    text = xmlPullParser.nextText();
                                    WebPageElement webPageElement = new WebPageElement(XmlUtils.unescape(text));
                                    if (!XmlUtils.isBlank(type))
                                        webPageElement.setType(type);
                                    contact.addUrl(webPageElement);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xmlPullParser.getName().equals("rlt"))
                            {
                                try
                                {
                                    // rlt, nts and nick all set the type before reading the text,
                                    // the reverse of the im, ph and wp order, but the stored
                                    // result is the same.
                                    RelationElement relationElement = new RelationElement();
                                    String type = xmlPullParser.getAttributeValue("", "t");
                                    if (!XmlUtils.isBlank(type))
                                        relationElement.setType(type);
                                    relationElement.setValue(XmlUtils.unescape(xmlPullParser.nextText()));
                                    contact.addRelation(relationElement);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xmlPullParser.getName().equals("nts"))
                            {
                                try
                                {
                                    NtsElement ntsElement = new NtsElement();
                                    String type = xmlPullParser.getAttributeValue("", "t");
                                    if (!XmlUtils.isBlank(type))
                                        ntsElement.setType(type);
                                    ntsElement.setValue(XmlUtils.unescape(xmlPullParser.nextText()));
                                    contact.addNote(ntsElement);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xmlPullParser.getName().equals("nick"))
                            {
                                try
                                {
                                    Nickname nickname = new Nickname();
                                    String type = xmlPullParser.getAttributeValue("", "t");
                                    if (!XmlUtils.isBlank(type))
                                        nickname.setType(type);
                                    nickname.setValue(XmlUtils.unescape(xmlPullParser.nextText()));
                                    contact.addNickname(nickname);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xmlPullParser.getName().equals("addr"))
                            {
                                try
                                {
                                    // The address has its own loop and is added only at the
                                    // closing addr tag. If any child read throws, the catch drops
                                    // the whole address, and the outer item loop continues from
                                    // wherever the parser stopped inside addr.
                                    int addressDone = 0;
                                    String type = "";
                                    AddressElement addressElement = new AddressElement();
                                    type = xmlPullParser.getAttributeValue("", "t");
                                    if (!XmlUtils.isBlank(type))
                                        addressElement.setType(type);
                                    while (addressDone == 0)
                                    {
                                        // ad and address both set the formatted address, so the later of the two
                                        // wins.
                                        eventType = xmlPullParser.next();
                                        if (eventType == XmlPullParser.START_TAG)
                                        {
                                            if (xmlPullParser.getName().equals("src"))
                                                try
                                                {
                                                    Integer.parseInt(xmlPullParser.nextText());
                                                }
                                                catch (Exception e)
                                                {
                                                    e.printStackTrace();
                                                }
                                            else if (xmlPullParser.getName().equals("mb"))
                                                addressElement.setMb(XmlUtils.unescape(xmlPullParser.nextText()));
                                            else if (xmlPullParser.getName().equals("ad"))
                                                addressElement.setFormattedAddress(XmlUtils.unescape(xmlPullParser.nextText()));
                                            else if (xmlPullParser.getName().equals("str"))
                                                addressElement.setStreet(XmlUtils.unescape(xmlPullParser.nextText()));
                                            else if (xmlPullParser.getName().equals("nbh"))
                                                addressElement.setNeighborhood(XmlUtils.unescape(xmlPullParser.nextText()));
                                            else if (xmlPullParser.getName().equals("cty"))
                                                addressElement.setCity(XmlUtils.unescape(xmlPullParser.nextText()));
                                            else if (xmlPullParser.getName().equals("prov"))
                                                addressElement.setProvince(XmlUtils.unescape(xmlPullParser.nextText()));
                                            else if (xmlPullParser.getName().equals("ctry"))
                                                addressElement.setCountry(XmlUtils.unescape(xmlPullParser.nextText()));
                                            else if (xmlPullParser.getName().equals("zip"))
                                                addressElement.setZip(XmlUtils.unescape(xmlPullParser.nextText()));
                                            else if (xmlPullParser.getName().equals("address"))
                                                addressElement.setFormattedAddress(XmlUtils.unescape(xmlPullParser.nextText()));
                                        }
                                        else if ((eventType == XmlPullParser.END_TAG) && (xmlPullParser.getName().equals("addr")))
                                        {
                                            // Each complete addr adds one entry, so an item may
                                            // carry several addresses.
                                            contact.addAddress(addressElement);
                                            addressDone = 1;
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else if (xmlPullParser.getName().equals("ot"))
                                try
                                {
                                    String text = "";
                                    String type = "";
                                    OtherInfo otherInfo = null;
                                    type = xmlPullParser.getAttributeValue("", "t");
                                    // The text is read before the type is checked, so the element
                                    // is consumed even when t is blank, and such an ot is then
                                    // dropped.
                                    text = xmlPullParser.nextText();
                                    if (!XmlUtils.isBlank(type))
                                    {
                                        // Three reserved types go to the phonetic name parts
                                        // instead of becoming custom fields; any other non-blank
                                        // type becomes an OtherInfo. For example, t
                                        // X-PHONETIC-FAMILY-NAME fills the phonetic family name
                                        // and adds no custom field.
                                        if ("X-PHONETIC-GIVEN-NAME".equals(type))
                                        {
                                            contactName.setPhoneticGivenName(XmlUtils.unescape(text));
                                        }
                                        else if ("X-PHONETIC-MIDDLE-NAME".equals(type))
                                        {
                                            contactName.setPhoneticMiddleName(XmlUtils.unescape(text));
                                        }
                                        else if ("X-PHONETIC-FAMILY-NAME".equals(type))
                                        {
                                            contactName.setPhoneticFamilyName(XmlUtils.unescape(text));
                                        }
                                        else
                                        {
                                            // The custom field value is kept as read, without the
                                            // unescape the phonetic branches apply.
                                            otherInfo = new OtherInfo(text);
                                            otherInfo.setType(type);
                                            contact.addCustomField(otherInfo);
                                        }
                                    }
                                }
                                catch (Exception ex)
                                {
                                }
                        }
                        else if ((eventType == XmlPullParser.END_TAG) && (xmlPullParser.getName().equals("item")))
                        {
                            // The closing item tag is the only place the name is attached and the
                            // contact added, so an item that ends before this tag never reaches
                            // the list.
                            itemDone = 1;
                            contact.setName(contactName);
                            syncItemList.addItem(contact);
                        }
                    }
                }
                else
                {
                    // Among start tags other than item, only code is handled; continue jumps
                    // straight to the next event.
                    if (!xmlPullParser.getName().equals("code"))
                        continue;
                    String code = xmlPullParser.nextText();
                    // Only the exact text 200 gives RESULT; any other value, null included, gives
                    // ERROR.
                    if ("200".equals(code))
                    {
                        syncItemList.setType(Packet.IqType.RESULT);
                    }
                    else if ((code != null) && ((code.equals("400013")) || (code.equals("400015"))))
                    {
                        // The codes 400013 and 400015 also clear the saved token, writing an empty
                        // string through LocalSettings and setting the static copy to null before
                        // ERROR is set. This happens during parsing, on whatever thread calls
                        // parse.
                        DebugLog.log("SyncCntIQFromSvrProvider", "code=400013,400015");
                        LocalSettings.getInstance(LaBiForLewaApp.getInstance()).setAccessToken("");
                        LaBiForLewaService.accessToken = null;
                        syncItemList.setType(Packet.IqType.ERROR);
                    }
                    else
                    {
                        syncItemList.setType(Packet.IqType.ERROR);
                    }
                }
            }
            else if (eventType == XmlPullParser.END_TAG)
            {
                // Any other closing tag at this level is ignored; a closing item tag is normally
                // consumed by the item loop and never reaches here.
                if (xmlPullParser.getName().equals("query"))
                    done = 1;
                else if (xmlPullParser.getName().equals("result"))
                    done = 1;
            }
        }
        // Returned with every item parsed so far, whether or not a code element was seen.
        return syncItemList;
    }

}
