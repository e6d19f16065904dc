/*
 * Copies contacts between the app's Contact model and the Android Contacts provider, with a
 * RecordStore side table holding the custom fields that have no provider column. bulkLoad reads
 * Data rows, then RawContacts flags, then side-table rows, and hands each Data row to a loader
 * chosen by MIME type; these loaders turn provider type codes into short string codes.
 * insertContacts and updateContacts put a whole call's changes into one ContentProviderOperation
 * batch, using write helpers that map those string codes back to provider constants. They apply
 * the batch first and write the side table afterwards, so side-table work only happens after the
 * batch succeeds. bulkDelete removes raw contacts and then their side-table rows.
 */
package com.belvinia.labi.sdk.transaction.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.belvinia.labi.sdk.codec.DebugLog;
import com.belvinia.labi.sdk.codec.XmlUtils;
import com.belvinia.labi.sdk.transaction.RecordStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 封装了我们网络通讯录和android本地通讯录打交道的接口，底层是和ContentProvider打交道
 * 包括通过网络通讯录提供的字段向本地数据库提供者客户端批量插入，删除和更新通讯录联系人.
 */
public final class ContactManager {

    /**
     * Used by the instance methods bulkLoad and loadPhoto; the static loaders cannot reach this
     * non-static field, so they pass the same text as a literal.
     */
    private final String TAG = "ContactManager";

    /**
     * Taken once from the context in the constructor; every query and applyBatch in this class
     * goes through it.
     */
    private ContentResolver contentResolver;

    private Context context;

    /**
     * Side table keyed by raw contact id; bulkLoad reads it, and insert, update and delete write
     * it only after their provider batch has been applied.
     */
    private RecordStore recordStore;

    public ContactManager(Context context,RecordStore recordStore) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.recordStore = recordStore;
    }

    /**
     * 批量加载联系人.
     * 
     * @param uids 需要加载的联系人的id.
     */
    public final Hashtable<String, Contact> bulkLoad(Vector<AccountInfo> uids)
                                               throws Exception {

        DebugLog.log(TAG, "bulkLoad contact");

        int len = uids.size();

        // Becomes a parenthesised id list for SQL IN, e.g. uids 12, 15, 20 give "(12,15,20)"; the
        // same text is reused for the RawContacts query and for recordStore.queryByLuids.
        StringBuffer sqlwher = new StringBuffer();

        if (len > 0) {

            sqlwher.append("(");
            for (int i = 0; i < len; i++) {
                // A comma follows every id except the last, so the list never ends in a separator.
                if (i < (len - 1)) {
                    sqlwher.append(uids.get(i).getUid() + ",");
                } else {
                    sqlwher.append(uids.get(i).getUid());
                }
            }
            sqlwher.append(")");
        }
        
        DebugLog.log(TAG, "bulkLoad contact: sqlwher is " + sqlwher);
        
        // A null projection returns every column, so each loader can read its own kind-specific
        // columns from this one cursor.
        Cursor cursor = contentResolver.query(Data.CONTENT_URI, null,
                Data.RAW_CONTACT_ID + " IN " + sqlwher, null, null);
        
        // A null cursor returns null rather than an empty map, so callers must check for null
        // before use.
        if (cursor == null) {
            return null;
        }
        
        // Keyed by raw contact id as the string read from the cursor; the later RawContacts and
        // side-table passes look contacts up by that same string.
        Hashtable<String, Contact> contactHashMap = new Hashtable<String, Contact>();
        
        // Resolved once outside the loop; getColumnIndexOrThrow throws IllegalArgumentException if
        // the column is absent.
        int idColumn = cursor.getColumnIndexOrThrow(Data.RAW_CONTACT_ID);
        
        while (cursor.moveToNext()) {
            
            final String luid = cursor.getString(idColumn);

            if (luid != null) {

                // A raw contact has many Data rows, one per name, phone, email and so on; the
                // first row seen creates the Contact and every later row adds to the same object.
                Contact contact = contactHashMap.get(luid);

                if (contact == null) {

                    contact = new Contact(); // 初始化一个空联系人数据

                    contact.setLocalUid(luid);

                    contactHashMap.put(luid, contact);
                }

                // Each branch below reads the row's columns according to its MIME type, so this
                // value decides which loader interprets the generic DATA columns.
                final String mimetype = cursor.getString(cursor.getColumnIndexOrThrow(Data.MIMETYPE));

                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) { // 姓名

                    loadStructuredName(cursor, contact);
                } else if (CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mimetype)) { // 昵称

                    loadNickname(cursor, contact);
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) { // 电话

                    loadPhone(cursor, contact);
                } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    loadEmail(cursor, contact);
                } else if (Photo.CONTENT_ITEM_TYPE.equals(mimetype)) {

                    /*
                     * 
                     * 因为头像不能直接通过查询出来，需要后面单独通过blob的方式进行读取，
                     * 这里标记一下说明有头像，后期会通过loadPhoto来进行加载
                     */

                    contact.markHasPhoto();
                } else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {

                    loadOrganizationData(cursor, contact);
                } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    loadPostalAddress(cursor, contact);

                } else if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    loadEventDate(cursor, contact);

                } else if (Im.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    loadIm(cursor, contact);

                } else if (Note.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    loadNote(cursor, contact);
                } else if (Website.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    loadWebsite(cursor, contact);
                } else if (Relation.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    loadRelation(cursor, contact);
                } else { // This should never ever happen but we don't want to
                    // crash here if it does
                    DebugLog.log(TAG, "Ignoring unknown row of type: " + mimetype);
                }
            }
        }

        // Closed before the cursor variable is reused for the RawContacts query.
        cursor.close();

        /**
         * 继续加载其它字段
         */

        String[] projection = {
                RawContacts._ID, RawContacts.STARRED, RawContacts.CUSTOM_RINGTONE,
                RawContacts.SEND_TO_VOICEMAIL,
        };

        // projection指定字段，where做筛选
        cursor = contentResolver.query(RawContacts.CONTENT_URI, projection, RawContacts._ID
                + " IN " + sqlwher, null, null);

        // This pass only fills in contacts already in the map; a raw contact with no Data rows got
        // no entry above and is skipped here.
        if (cursor != null) {

            // The projection lists _ID, STARRED, CUSTOM_RINGTONE and SEND_TO_VOICEMAIL, which are
            // exactly the columns the three loaders below read.
            int idColumns = cursor.getColumnIndexOrThrow(RawContacts._ID);

            while (cursor.moveToNext()) {

                final String luid = cursor.getString(idColumns);
                // 本机luid不为空

                if (luid != null) {

                    Contact contact = contactHashMap.get(luid);

                    // Starred state, ringtone and voicemail flag are read from the same row, and
                    // the last two end up as custom fields that insertContacts and updateContacts
                    // pull back out.
                    if (contact != null) {
                        // 加载收藏状态
                        loadStared(cursor, contact);

                        // 自定义铃声
                        loadCustomRigntone(cursor, contact);

                        /*自动转打语音信箱*/

                        loadSendVoice(cursor, contact);
                    }

                }
            }

            cursor.close();

        }

        /*
         * 加载附加字段
         */

        cursor = recordStore.queryByLuids(sqlwher.toString());

        // This cursor must provide the _luid column plus the ten columns that loadExtraFields
        // resolves, or getColumnIndexOrThrow throws.
        if (cursor != null) {

            int idColumns = cursor.getColumnIndexOrThrow("_luid");

            while (cursor.moveToNext()) {

                final String luid = cursor.getString(idColumns);

                // 本机luid不为空
                if (luid != null) {
                    Contact contact = contactHashMap.get(luid);
                    if (contact != null) {
                        // The while loop moves the cursor, so each side-table row adds its
                        // non-null columns as custom fields of the matching contact.
                        loadExtraFields(contact, cursor);
                    }
                }
            }

            cursor.close();
        }

        // Holds one entry per raw contact that had at least one Data row; it can be empty if none
        // matched.
        return contactHashMap;

    }

    /**
     * Reads the photo blob that bulkLoad only flags with markHasPhoto, using a bound raw contact
     * id and MIME type; when there is no row or the blob is null, the contact is left unchanged.
     */
    public final void loadPhoto(Contact contact) throws Exception {

        DebugLog.log(TAG, "Loading contact photo:" + contact.getLocalUid());

        // Only the PHOTO column is requested, and both the raw contact id and the Photo MIME type
        // are bound as selection arguments.
        Cursor cursor = contentResolver.query(
                Data.CONTENT_URI,
                new String[] {
                    Photo.PHOTO
                },
                Data.RAW_CONTACT_ID + "=?"
                        + " AND "
                        + Data.MIMETYPE
                        + "=?",
                new String[] {
                        contact.getLocalUid() + "", Photo.CONTENT_ITEM_TYPE
                },
                null);

        if (cursor == null) {
            return;
        }

        // Only the first Photo row is used, even if the raw contact has more than one.
        if (cursor.moveToNext()) {

            byte[] imageBytes = cursor.getBlob(cursor
                    .getColumnIndexOrThrow(Photo.PHOTO));

            if (imageBytes != null) {

                DebugLog.log(TAG, "contact photo data length: " + imageBytes.length);

                contact.setPhoto(imageBytes);
            }
        }

        // Also reached when there is no row, so the cursor is closed on every path that does not
        // throw.
        cursor.close();
    }

    /**
     * Starts from the contact's existing ContactName when it has one, so a second StructuredName
     * row for the same raw contact merges into the first, and a non-blank value replaces the
     * earlier one.
     */
    private static void loadStructuredName(Cursor cursor, Contact contact) {

        final long contactLocalUid = contact.getLocalUid();

        DebugLog.log("ContactManager", "Loading name for " + contactLocalUid);

        // A new ContactName is attached only by the setName call at the end, after all parts are
        // copied.
        ContactName name = contact.getContactName();

        if (name == null) {
            name = new ContactName();
        }

        String value;

        value = cursor.getString(cursor
                .getColumnIndexOrThrow(StructuredName.GIVEN_NAME));

        // Values that XmlUtils.isBlank rejects are not copied, so a part already on the name keeps
        // its earlier value.
        if (!XmlUtils.isBlank(value)) {
            name.setFirstName(value);
        }

        value = cursor.getString(cursor
                .getColumnIndexOrThrow(StructuredName.MIDDLE_NAME));
        if (!XmlUtils.isBlank(value)) {
            name.setMiddleName(value);
        }

        value = cursor.getString(cursor
                .getColumnIndexOrThrow(StructuredName.FAMILY_NAME));
        if (!XmlUtils.isBlank(value)) {
            name.setLastName(value);
        }

        value = cursor.getString(cursor
                .getColumnIndexOrThrow(StructuredName.PREFIX));
        if (!XmlUtils.isBlank(value)) {
            name.setPrefix(value);
        }

        value = cursor.getString(cursor
                .getColumnIndexOrThrow(StructuredName.SUFFIX));
        if (!XmlUtils.isBlank(value)) {
            name.setSuffix(value);
        }

        value = cursor.getString(cursor
                .getColumnIndexOrThrow(StructuredName.PHONETIC_GIVEN_NAME));
        if (!XmlUtils.isBlank(value)) {
            name.setPhoneticGivenName(value);
        }

        value = cursor.getString(cursor
                .getColumnIndexOrThrow(StructuredName.PHONETIC_FAMILY_NAME));
        if (!XmlUtils.isBlank(value)) {
            name.setPhoneticFamilyName(value);
        }

        value = cursor.getString(cursor
                .getColumnIndexOrThrow(StructuredName.PHONETIC_MIDDLE_NAME));
        if (!XmlUtils.isBlank(value)) {
            name.setPhoneticMiddleName(value);
        }

        // 更新进去
        contact.setName(name);
    }

    /**
     * Loads nickname from the current cursor position and stores info in the
     * given Contact object.
     * 
     * @param cursor
     * @param contact
     */
    private static void loadNickname(Cursor cursor, Contact contact) {

        // Each Nickname row adds one Nickname through addNickname; writeNicknames reads them back
        // through getNicknames. Known type codes become the names below, and writeNicknames maps those
        // names back to the same codes. Any other non-zero type leaves the type unset.
        final long contactLocalUid = contact.getLocalUid();

        // The id only feeds the log line; the row is tied to the contact by the map lookup in
        // bulkLoad.
        DebugLog.log("ContactManager", "Loading nickname for:" + contactLocalUid);

        Nickname nickname = new Nickname();

        // NAME is read even when it is null, and the Nickname is still added; writeNicknames later
        // skips blank values.
        String value = cursor.getString(cursor
                .getColumnIndexOrThrow(CommonDataKinds.Nickname.NAME));

        int type = cursor.getInt(cursor
                .getColumnIndexOrThrow(CommonDataKinds.Nickname.TYPE));

        nickname.setValue(value);

        // The names chosen here are the exact strings writeNicknames compares against, so changing
        // one on either side breaks the round trip.
        if (type == CommonDataKinds.Nickname.TYPE_DEFAULT) {

            nickname.setType("DEFAULT");

        } else if (type == CommonDataKinds.Nickname.TYPE_INITIALS) {

            nickname.setType("INITIALS");

        } else if (type == CommonDataKinds.Nickname.TYPE_MAIDEN_NAME) {

            nickname.setType("MAIDEN_NAME");

        } else if (type == CommonDataKinds.Nickname.TYPE_OTHER_NAME) {

            nickname.setType("OTHER_NAME");

        } else if (type == CommonDataKinds.Nickname.TYPE_SHORT_NAME) {

            nickname.setType("SHORT_NAME");
        }

        else if (type == CommonDataKinds.Nickname.TYPE_CUSTOM) {
            // The custom label itself becomes the type string, and writeNicknames writes any
            // unrecognised string as TYPE_CUSTOM with that string as LABEL, so a label such as
            // "Buddy" comes back as the same custom label.
            String label = cursor.getString(cursor
                    .getColumnIndexOrThrow(CommonDataKinds.Nickname.LABEL));

            // A custom row with a null label leaves the type unset, and writeNicknames then writes
            // TYPE_DEFAULT for it.
            if (label != null) {
                nickname.setType(label);
            }
        }

        // Every Nickname row produces one element, whatever its type.
        contact.addNickname(nickname);
    }

    /**
     * Turns each Phone row into a PhoneticElement with a two-letter code; writePhones maps those
     * codes back, so several provider types fold into one code and are written back as a single
     * type.
     */
    private static void loadPhone(Cursor cursor, Contact contact) {

        final long contactLocalUid = contact.getLocalUid();

        DebugLog.log("ContactManager", "Loading phone for:" + contactLocalUid);
        // A null number is kept as null; writePhones later skips blank numbers.
        String phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(Phone.NUMBER));

        // 去掉号码中的-分割
        if (phoneNumber != null && phoneNumber.contains("-")) {
            // Every dash is removed, e.g. "555-0100" becomes "5550100"; other separators such as
            // spaces or brackets are kept.
            phoneNumber = phoneNumber.replace("-", "");
        }

        int type = cursor.getInt(cursor.getColumnIndexOrThrow(Phone.TYPE));

        // The chain is checked top to bottom, and the final else catches every type not named
        // here.
        if (type == Phone.TYPE_HOME) {
            PhoneticElement ele = new PhoneticElement(phoneNumber);
            ele.setType("HP"); // home phone
            contact.addPhone(ele);
        }
        else if (type == Phone.TYPE_WORK || type == Phone.TYPE_COMPANY_MAIN
                || type == Phone.TYPE_WORK_MOBILE) {
            PhoneticElement ele = new PhoneticElement(phoneNumber);
            ele.setType("WP");
            contact.addPhone(ele);
        } else if (type == Phone.TYPE_MOBILE) {
            PhoneticElement ele = new PhoneticElement(phoneNumber);
            ele.setType("MP");
            contact.addPhone(ele);
        } else if (type == Phone.TYPE_FAX_HOME) {
            PhoneticElement ele = new PhoneticElement(phoneNumber);
            ele.setType("HF");
            contact.addPhone(ele);
        } else if (type == Phone.TYPE_FAX_WORK) {
            PhoneticElement ele = new PhoneticElement(phoneNumber);
            ele.setType("WF");
            contact.addPhone(ele);

        } else if (type == Phone.TYPE_PAGER || type == Phone.TYPE_WORK_PAGER) {
            PhoneticElement ele = new PhoneticElement(phoneNumber);
            ele.setType("PP");
            contact.addPhone(ele);
        } else if (type == Phone.TYPE_OTHER_FAX) {
            PhoneticElement ele = new PhoneticElement(phoneNumber);
            ele.setType("FX");

            contact.addPhone(ele);

        } else if (type == Phone.TYPE_MAIN) {

            PhoneticElement ele = new PhoneticElement(phoneNumber);
            ele.setType("PH");

            contact.addPhone(ele);
        } else if (type == Phone.TYPE_CUSTOM) {

            // read label - custom phone
            String label = cursor.getString(cursor
                    .getColumnIndexOrThrow(Phone.LABEL));

            // The element is added even when the label is null; its type then stays unset and
            // writePhones writes TYPE_OTHER for it.
            PhoneticElement ele = new PhoneticElement(phoneNumber);

            if (label != null) {
                // The label becomes the type string, and writePhones writes any string it does not
                // recognise as TYPE_CUSTOM with that string as the label.
                ele.setType(label);
            }

            contact.addPhone(ele);
        }

        // could be CallBack or Car
        else {
            // Any type not handled above, for example callback or car, becomes "OP", which
            // writePhones writes back as TYPE_OTHER.
            PhoneticElement ele = new PhoneticElement(phoneNumber);
            ele.setType("OP");
            contact.addPhone(ele);
        }

    }

    /**
     * Email rows are added through addEmail and written back from getEmails. HOME, WORK and
     * MOBILE have codes, type 0 keeps its label, and every other type becomes "OE", which is
     * written back as TYPE_OTHER.
     */
    private static void loadEmail(Cursor cursor, Contact contact) {
        final long contactID = contact.getLocalUid();

        DebugLog.log("ContactManager", "Load Email Field for: " + contactID);

        // DATA holds the address; it may be null, and writeEmails later skips blank addresses.
        String data = cursor.getString(cursor
                .getColumnIndexOrThrow(CommonDataKinds.Email.DATA));

        int type = cursor.getInt(cursor
                .getColumnIndexOrThrow(CommonDataKinds.Email.TYPE));

        if (Email.TYPE_HOME == type) {
            EmphasisElement email = new EmphasisElement(data);
            email.setType("HE");

            contact.addEmail(email);
        } else if (Email.TYPE_WORK == type) {
            EmphasisElement email = new EmphasisElement(data);

            email.setType("WE");
            contact.addEmail(email);
        } else if (Email.TYPE_MOBILE == type) {
            EmphasisElement email = new EmphasisElement(data);
            email.setType("ME");
            contact.addEmail(email);
        } else if (type == Email.TYPE_CUSTOM) {

            // The custom label becomes the type string; writeEmails writes any string other than
            // HE, WE, ME or OE as TYPE_CUSTOM with that label.
            String label = cursor.getString(cursor
                    .getColumnIndexOrThrow(Email.LABEL));

            EmphasisElement element = new EmphasisElement(data);

            if (label != null) {
                element.setType(label);
            }

            contact.addEmail(element);

        } else {

            EmphasisElement email = new EmphasisElement(data);
            email.setType("OE");
            contact.addEmail(email);
        }
    }

    /**
     * Copies the Organization row's four text columns onto the contact. Blank values are skipped,
     * so an earlier non-blank value from another Organization row is kept.
     */
    private static void loadOrganizationData(Cursor cursor, Contact contact) {

        final long contactID = contact.getLocalUid();

        DebugLog.log("ContactManager", "Load organization Field for: " + contactID);

        // TITLE is stored as the job title and JOB_DESCRIPTION as the title; writeOrganization
        // writes these back to the same two columns, so the pairing survives a round trip.
        String company = cursor.getString(cursor
                .getColumnIndexOrThrow(Organization.COMPANY));
        String jobTitle = cursor.getString(cursor
                .getColumnIndexOrThrow(Organization.TITLE));
        String title = cursor.getString(cursor
                .getColumnIndexOrThrow(Organization.JOB_DESCRIPTION));
        String department = cursor.getString(cursor
                .getColumnIndexOrThrow(Organization.DEPARTMENT));

        if (!XmlUtils.isBlank(company)) {
            contact.setCompany(company);
        }

        if (!XmlUtils.isBlank(jobTitle)) {
            contact.setJobTitle(jobTitle);
        }

        if (!XmlUtils.isBlank(title)) {
            contact.setTitle(title);
        }

        if (!XmlUtils.isBlank(department)) {
            contact.setDepartment(department);
        }
    }

    /**
     * Unlike the name and organization loaders, only null is skipped here, so empty strings are
     * kept. FORMATTED_ADDRESS is stored through setFormattedAddress, and writePostalAddresses writes it
     * back to DATA1, the same column.
     */
    private static void loadPostalAddress(Cursor cursor, Contact contact) {

        final long contactID = contact.getLocalUid();

        DebugLog.log("ContactManager", "Load PostalAddress Field for: " + contactID);

        // One AddressElement is made per StructuredPostal row, and every non-null part is copied,
        // including empty strings.
        AddressElement address = new AddressElement();

        String value;

        value = cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.CITY));
        if (value != null) {
            address.setCity(value);
        }

        value = cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.COUNTRY));
        if (value != null) {
            address.setCountry(value);
        }

        value = cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.POBOX));
        if (value != null) {
            // POBOX is stored through setMb, and writePostalAddresses reads it back through getMb
            // into the POBOX column.
            address.setMb(value);
        }

        value = cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.POSTCODE));
        if (value != null) {
            address.setZip(value);
        }

        value = cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.REGION));
        if (value != null) {
            // REGION is stored as the province, and written back to REGION.
            address.setProvince(value);
        }

        value = cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.STREET));
        if (value != null) {
            address.setStreet(value);
        }

        value = cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.NEIGHBORHOOD));
        if (value != null) {
            address.setNeighborhood(value);
        }

        value = cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.FORMATTED_ADDRESS));
        if (value != null) {
            address.setFormattedAddress(value);
        }

        // The type chain gives WA, HA, a custom label, or OA for any other value such as
        // TYPE_OTHER.
        int type = cursor.getInt(cursor.getColumnIndexOrThrow(StructuredPostal.TYPE));

        if (type == StructuredPostal.TYPE_WORK) {
            address.setType("WA");
        } else if (type == StructuredPostal.TYPE_HOME) {
            address.setType("HA");
        } else if (type == StructuredPostal.TYPE_CUSTOM) {
            // The label becomes the type string, and writePostalAddresses writes unknown strings
            // as TYPE_CUSTOM with that string in DATA3.
            String label = cursor.getString(cursor
                    .getColumnIndexOrThrow(StructuredPostal.LABEL));

            // A custom row with a null label leaves the type unset; writePostalAddresses then
            // writes TYPE_CUSTOM with a null label.
            if (label != null) {
                address.setType(label);
            }
        } else {
            address.setType("OA");
        }

        contact.addAddress(address);
    }

    /**
     * Keeps the first birthday and the first anniversary in their own fields, and turns any
     * further ones into custom fields; writeEvents writes both forms back as separate Event rows.
     */
    private static void loadEventDate(Cursor cursor, Contact contact) {

        final long contactID = contact.getLocalUid();

        DebugLog.log("ContactManager", "Load Event Field for: " + contactID);

        // START_DATE is stored as the raw text from the provider; it is not parsed or checked
        // here.
        String date = cursor.getString(cursor.getColumnIndexOrThrow(Event.START_DATE));
        int type = cursor.getInt(cursor.getColumnIndexOrThrow(Event.TYPE));

        // A null date returns before the contact is touched, even though the type has already been
        // read.
        if (date == null) {
            return;
        }

        DebugLog.log("ContactManager", "eventDate before process:" + date);

        if (type == Event.TYPE_BIRTHDAY) {
            // 已有生日时作为附加字段保存
            if (contact.getBirthday() == null) {
                contact.setBirthday(date);
            } else {
                // The extra birthday becomes an X-BIRTHDAY custom field; on a later save,
                // writeEvents turns it back into a birthday row, and putOtherInfo also puts it
                // into the side table's birthday column.
                contact.addCustomField(makeOtherInfo(date, "X-BIRTHDAY"));
            }
        } else if (type == Event.TYPE_ANNIVERSARY) {
            if (contact.getAnniversary() == null) {
                contact.setAnniversary(date);
            } else {
                // The extra anniversary is stored as X-ANNIVERSARY and handled the same way on
                // save.
                contact.addCustomField(makeOtherInfo(date, "X-ANNIVERSARY"));
            }
        } else {
            // Event rows of any other type, such as custom or other, are not loaded.
            DebugLog.log("ContactManager", "Ignoring unknown event type: " + type);
        }
    }

    /**
     * The IM kind is taken from PROTOCOL, not TYPE. A protocol not listed here leaves the type
     * unset, and writeIms then writes PROTOCOL_CUSTOM with a null custom protocol. Elements are
     * added through addInstantMessage and written back from getInstantMessages.
     */
    private static void loadIm(Cursor cursor, Contact contact) {

        final long contactID = contact.getLocalUid();

        DebugLog.log("ContactManager", "Load IM Field for: " + contactID);

        // DATA holds the handle; a null handle still yields an element, which writeIms later skips
        // as blank.
        String name = cursor.getString(cursor
                .getColumnIndexOrThrow(Im.DATA));

        int type = cursor.getInt(cursor
                .getColumnIndexOrThrow(Im.PROTOCOL));

        ImElement element = new ImElement(name);

        if (type == Im.PROTOCOL_AIM) {

            element.setType("AIM");
        } else if (type == Im.PROTOCOL_MSN) {

            element.setType("MSN");
        } else if (type == Im.PROTOCOL_YAHOO) {

            element.setType("YAH");
        } else if (type == Im.PROTOCOL_SKYPE) {
            element.setType("SKY");
        } else if (type == Im.PROTOCOL_QQ) {
            element.setType("QQ");
        } else if (type == Im.PROTOCOL_GOOGLE_TALK) {
            element.setType("GTA");
        } else if (type == Im.PROTOCOL_ICQ) {
            element.setType("ICQ");
        } else if (type == Im.PROTOCOL_JABBER) {
            element.setType("JAB");
        } else if (type == Im.PROTOCOL_CUSTOM) {

            // CUSTOM_PROTOCOL becomes the type string, and writeIms writes any unrecognised string
            // as PROTOCOL_CUSTOM with that string.
            String label =
                    cursor.getString(cursor.getColumnIndexOrThrow(Im.CUSTOM_PROTOCOL));

            if (label != null) {
                element.setType(label);
            }

        }

        contact.addInstantMessage(element);
    }

    /**
     * Notes are added through addNote and written back from getNotes. Null notes are skipped,
     * but empty ones are kept.
     */
    private static void loadNote(Cursor cursor, Contact contact) {

        final long contactID = contact.getLocalUid();
        DebugLog.log("ContactManager", "load note field for contact:" + contactID);

        // The text is taken as stored; only a null NOTE is left out.
        String note = cursor.getString(cursor.getColumnIndexOrThrow(Note.NOTE));

        if (note != null) {
            NtsElement element = new NtsElement();
            element.setValue(note);
            contact.addNote(element);
        }
    }

    /**
     * Turns each Website row into a WebPageElement. A null URL still creates an element, which
     * writeWebsites then skips. HOME and WORK get codes, a custom row keeps its label, and every
     * other type becomes "OW".
     */
    private static void loadWebsite(Cursor cursor, Contact contact) {

        final long contactID = contact.getLocalUid();
        DebugLog.log("ContactManager", "load website field for contact:" + contactID);

        String url = cursor.getString(cursor.getColumnIndexOrThrow(Website.URL));
        int type = cursor.getInt(cursor.getColumnIndexOrThrow(Website.TYPE));

        WebPageElement webpage = new WebPageElement(url);

        if (type == Website.TYPE_HOME) {
            webpage.setType("HW");

        } else if (type == Website.TYPE_WORK) {
            webpage.setType("WW");
        } else if (type == Website.TYPE_CUSTOM) {
            // The label becomes the type string, and writeWebsites writes unrecognised strings as
            // TYPE_CUSTOM with that label.
            String label = cursor.getString(cursor
                    .getColumnIndexOrThrow(Website.LABEL));

            // A custom row with a null label leaves the type unset, which writeWebsites writes as
            // TYPE_CUSTOM with a null label.
            if (label != null) {
                webpage.setType(label);
            }
        } else {
            webpage.setType("OW");
        }

        contact.addUrl(webpage);
    }

    /**
     * 关系.
     * 
     * @param cursor cursor.
     * @param contact contact.
     */
    private static void loadRelation(Cursor cursor, Contact contact) {

        // Relations are added through addRelation and written back from getRelations. A relation type
        // not listed here leaves the type unset, which writeRelations writes as custom with a null
        // label.
        final long contactID = contact.getLocalUid();

        DebugLog.log("ContactManager", "load relation field for contact:" + contactID);

        // NAME may be null; the element is still added, and writeRelations skips it on save.
        String name = cursor.getString(cursor
                .getColumnIndexOrThrow(Relation.NAME));

        int type = cursor.getInt(cursor
                .getColumnIndexOrThrow(Relation.TYPE));

        RelationElement element = new RelationElement();

        element.setValue(name);

        // Each name chosen here matches a string in writeRelations, so a known relation type comes
        // back as the same provider constant.
        if (type == CommonDataKinds.Relation.TYPE_ASSISTANT) {

            element.setType("ASSISTANT");
        } else if (type == CommonDataKinds.Relation.TYPE_BROTHER) {

            element.setType("BROTHER");
        } else if (type == CommonDataKinds.Relation.TYPE_CHILD) {

            element.setType("CHILD");
        } else if (type == CommonDataKinds.Relation.TYPE_DOMESTIC_PARTNER) {
            element.setType("DOMESTIC_PARTNER");
        } else if (type == CommonDataKinds.Relation.TYPE_FATHER) {
            element.setType("FATHER");
        } else if (type == CommonDataKinds.Relation.TYPE_FRIEND) {
            element.setType("FRIEND");
        } else if (type == CommonDataKinds.Relation.TYPE_MANAGER) {
            element.setType("MANAGER");
        } else if (type == CommonDataKinds.Relation.TYPE_MOTHER) {
            element.setType("MOTHER");
        } else if (type == CommonDataKinds.Relation.TYPE_PARENT) {
            element.setType("PARENT");
        } else if (type == CommonDataKinds.Relation.TYPE_PARTNER) {
            element.setType("PARTNER");
        } else if (type == CommonDataKinds.Relation.TYPE_REFERRED_BY) {
            element.setType("REFERRED_BY");
        } else if (type == CommonDataKinds.Relation.TYPE_RELATIVE) {
            element.setType("RELATIVE");
        } else if (type == CommonDataKinds.Relation.TYPE_SISTER) {

            element.setType("SISTER");
        } else if (type == CommonDataKinds.Relation.TYPE_SPOUSE) {

            element.setType("SPOUSE");
        } else if (type == CommonDataKinds.Relation.TYPE_CUSTOM) {

            // The label becomes the type string, and writeRelations writes unrecognised strings as
            // TYPE_CUSTOM with that label.
            String label = cursor.getString(cursor
                    .getColumnIndexOrThrow(Relation.LABEL));

            if (label != null) {
                element.setType(label);
            }
        }

        contact.addRelation(element);

    }

    /**
     * Favorite is set only when STARRED reads "1". Otherwise the field is left as it was, and
     * insertContacts and updateContacts write "0" when it is null.
     */
    private static void loadStared(Cursor cursor, Contact contact) {
        String stared = cursor.getString(cursor.getColumnIndexOrThrow(RawContacts.STARRED));

        if ("1".equals(stared)) {
            contact.setFavorite(stared);
        }
    }

    /**
     * The ringtone is kept as an X-RING-PHONE custom field; insertContacts and updateContacts take
     * it back out into CUSTOM_RINGTONE and keep it out of the side table.
     */
    private static void loadCustomRigntone(Cursor cursor, Contact contact) {

        String ringtone = cursor.getString(cursor
                .getColumnIndexOrThrow(RawContacts.CUSTOM_RINGTONE));

        if (ringtone != null) {

            contact.addCustomField(makeOtherInfo(ringtone, "X-RING-PHONE"));
        }
    }

    private static void loadSendVoice(Cursor cursor, Contact contact) {

        String sendVoice = cursor.getString(cursor
                .getColumnIndexOrThrow(RawContacts.SEND_TO_VOICEMAIL));

        // Null and "0" are not recorded. On save, a missing X-SEND-TO-VOICEMAIL field means the
        // column is written as "0".
        if (sendVoice != null && !"0".equals(sendVoice)) {

            contact.addCustomField(makeOtherInfo(sendVoice, "X-SEND-TO-VOICEMAIL"));
        }
    }

    /**
     * 其它字段从中读取.
     * 
     * @param contact contact.
     * @param cursor cursor.
     */
    private static void loadExtraFields(Contact contact, Cursor cursor) {

        // All ten indexes are resolved before any value is read, so a missing column throws before
        // the contact gets any field from this row.
        int speeddial = cursor.getColumnIndexOrThrow("speeddial");
        int photosticker = cursor.getColumnIndexOrThrow("photosticker");
        int ringmessage = cursor.getColumnIndexOrThrow("ringmessage");
        int blackberrypin = cursor.getColumnIndexOrThrow("blackberrypin");
        int event = cursor.getColumnIndexOrThrow("event");
        int userone = cursor.getColumnIndexOrThrow("userone");
        int usertwo = cursor.getColumnIndexOrThrow("usertwo");
        int userthree = cursor.getColumnIndexOrThrow("userthree");
        int userfour = cursor.getColumnIndexOrThrow("userfour");
        int userdefined = cursor.getColumnIndexOrThrow("userdefined");

        OtherInfo other;

        // getCount is the size of the whole cursor, not the number of fields on this row.
        DebugLog.log("ContactManager",
                "cot records count is " + cursor.getCount());

        // The caller's loop moves the cursor; this reads the row it stands on.
        {

            // 快速拨号
            String value = cursor.getString(speeddial);
            // Each column adds a field only when it is non-null; an empty string still adds one.
            if (value != null) {
                other = makeOtherInfo(value, "X-SPEED-DIAL");
                contact.addCustomField(other);
            }

            // 影像铃声

            value = cursor.getString(photosticker);

            if (value != null) {
                other = makeOtherInfo(value, "X-PHOTO-STICKER");
                contact.addCustomField(other);
            }

            // 自定义彩信音乐

            value = cursor.getString(ringmessage);

            if (value != null) {

                other = makeOtherInfo(value, "X-RING-MESSAGE");
                contact.addCustomField(other);
            }

            // black barry pin

            value = cursor.getString(blackberrypin);
            if (value != null) {
                other = makeOtherInfo(value, "X-BLACKBERRY-PIN");
                contact.addCustomField(other);
            }

            // event

            value = cursor.getString(event);
            if (value != null) {
                other = makeOtherInfo(value, "X-EVENT");
                contact.addCustomField(other);
            }

            // user define columns
            value = cursor.getString(userone);
            if (value != null) {
                other = makeOtherInfo(value, "X-USER-1");
                contact.addCustomField(other);
            }

            value = cursor.getString(usertwo);
            if (value != null) {
                other = makeOtherInfo(value, "X-USER-2");
                contact.addCustomField(other);
            }

            value = cursor.getString(userthree);
            if (value != null) {
                other = makeOtherInfo(value, "X-USER-3");
                contact.addCustomField(other);
            }

            value = cursor.getString(userfour);
            if (value != null) {
                other = makeOtherInfo(value, "X-USER-4");
                contact.addCustomField(other);
            }

            value = cursor.getString(userdefined);
            if (value != null) {
                // The userdefined value is used as both value and type. putOtherInfo sends any
                // type it does not recognise to userdefined, so the value goes back to the same
                // column.
                other = makeOtherInfo(value, value);
                contact.addCustomField(other);
            }

        }
    }

    /**
     * Builds the custom-field holder used by every loader and by loadEventDate for extra events;
     * value and type are copied as given, including null.
     */
    private static OtherInfo makeOtherInfo(String value, String type) {
        OtherInfo other = new OtherInfo();
        other.setValue(value);
        other.setType(type);
        return other;
    }

    /**
     * Returns true if the RawContact still exists in the AndroidContactsDb.
     *
     * @param lUid pim本地通讯录地址
     */
    public final boolean rawContactExists(long lUid) {

        // Set up projection
        String[] projection = new String[] {
            RawContacts._ID
        };

        Uri contactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, lUid);

        Cursor cur = contentResolver.query(contactUri, projection, RawContacts.DELETED + " = 0",
                null, null);

        boolean exists = false;

        // Any returned row means the raw contact exists; a null cursor counts as absent.
        if ((cur != null) && cur.moveToNext()) {
            exists = true;
        }

        // Closed separately so a cursor with no rows is released too.
        if (cur != null) {
            cur.close();
        }

        return exists;
    }

    /**
     * 批量插入联系人信息.
     * 
     * @param contacts 要批量插入的联系人信息.
     * @throws IOException IOException.
     */
    public final List<String> insertContacts(List<Contact> contacts) throws IOException {

        List<String> luids = null;
        // Holds the operList index of each contact's RawContacts insert, in contact order, so
        // results can be matched back to contacts after applyBatch.
        List<Integer> rawIndexes = new ArrayList<Integer>();

        ArrayList<ContentProviderOperation> operList = new ArrayList<ContentProviderOperation>();

        // listCv and listCot are filled together, so index i in each refers to the same contact;
        // they are created only when some contact has side-table values.
        List<ContentValues> listCv = null;
        List<Contact> listCot = null;

        for (int i = 0; i < contacts.size(); i++) {

            Contact contact = contacts.get(i);

            String fav = contact.getFavorite();

            // A contact with no favorite value is inserted unstarred.
            if (fav == null) {
                fav = "0";
            }

            String ring = null;
            String sendvoice = "0";

            ContentValues extraValues = null;

            /**
             * 遍历contact里的自定义字段
             */

            List<OtherInfo> list = contact.getCustomFields();

            if (list != null) {
                // X-RING-PHONE and X-SEND-TO-VOICEMAIL go to RawContacts columns and skip the side
                // table; every other custom field, including X-BIRTHDAY and X-ANNIVERSARY, goes
                // through putOtherInfo.
                for (OtherInfo otherInfo : list) {
                    String type = otherInfo.getType();
                    if (type != null) {
                        if (type.equals("X-RING-PHONE")) {
                            ring = otherInfo.getValue();
                            continue;
                        }
                        if (type.equals("X-SEND-TO-VOICEMAIL")) {
                            sendvoice = otherInfo.getValue();
                            continue;
                        }
                    }

                    // A ContentValues is created for any other custom field, even one that
                    // putOtherInfo then ignores because its type or value is null, so an empty set
                    // can still be queued for the side table.
                    if (extraValues == null) {
                        extraValues = new ContentValues();
                    }

                    extraValues = putOtherInfo(otherInfo, extraValues);
                }

                if (extraValues != null) {

                    if (listCv == null) {
                        listCv = new ArrayList<ContentValues>();
                    }

                    listCv.add(extraValues);

                    if (listCot == null) {
                        listCot = new ArrayList<Contact>();
                    }

                    listCot.add(contact);
                }
            }

            // This is the index the next operation will get, and every data insert for this
            // contact uses it as a back reference. Example: if contact 0 adds a raw contact, a
            // name and two phones at indexes 0 to 3, contact 1's raw contact insert gets index 4.
            int rawContactInsertIndex = operList.size();

            /**
             * first insert an new contact
             */
            operList.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null)
                    .withValue(RawContacts.STARRED, fav)
                    .withValue(RawContacts.CUSTOM_RINGTONE, ring)
                    .withValue(RawContacts.SEND_TO_VOICEMAIL, sendvoice).build());

            /**
             * Then insert the "structured name" data. This is also the Mimetype
             * of the "name" of the contact.
             */
            final ContactName name = contact.getContactName();

            // No StructuredName row is inserted when the contact has no name.
            if (name != null) {

                String family = name.getLastName();
                String given = name.getFirstName();
                String middle = name.getMiddleName();
                String pFamily = name.getPhoneticFamilyName();
                String pGiven = name.getPhoneticGivenName();
                String pMiddle = name.getPhoneticMiddleName();
                String suffix = name.getSuffix();
                String prefix = name.getPrefix();

                // An id of -1 makes newDataInsert use the back reference, because the raw contact
                // id is not known until the batch runs.
                ContentProviderOperation.Builder builder = newDataInsert(rawContactInsertIndex, -1)
                        .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);

                // Null parts are left out of the row rather than written as null.
                if (given != null) {
                    builder = builder.withValue(StructuredName.GIVEN_NAME, given);
                }

                if (middle != null) {
                    builder = builder.withValue(StructuredName.MIDDLE_NAME, middle);
                }

                if (family != null) {
                    builder = builder.withValue(StructuredName.FAMILY_NAME, family);
                }

                if (suffix != null) {
                    builder = builder.withValue(StructuredName.SUFFIX, suffix);
                }

                if (prefix != null) {
                    builder = builder.withValue(StructuredName.PREFIX, prefix);
                }

                if (pGiven != null) {
                    builder = builder.withValue(StructuredName.PHONETIC_GIVEN_NAME, pGiven);
                }

                if (pFamily != null) {
                    builder = builder.withValue(StructuredName.PHONETIC_FAMILY_NAME, pFamily);
                }

                if (pMiddle != null) {
                    builder = builder.withValue(StructuredName.PHONETIC_MIDDLE_NAME, pMiddle);
                }
                // The name row is added right after the raw contact insert and before the other
                // kinds; its back reference points to that earlier insert.
                operList.add(builder.build());
            }

            // 昵称
            writeNicknames(contact,
                    operList,
                    rawContactInsertIndex,
                    -1);

            // Phones
            writePhones(contact,
                    operList,
                    rawContactInsertIndex,
                    -1);

            // Email

            writeEmails(contact,
                    operList,
                    rawContactInsertIndex,
                    -1);

            // IM s
            writeIms(contact,
                    operList,
                    rawContactInsertIndex,
                    -1);

            // Photo
            writePhoto(contact,
                    operList,
                    rawContactInsertIndex,
                    -1);

            // organizatio
            writeOrganization(contact,
                    operList,
                    rawContactInsertIndex,
                    -1);

            // postal address

            writePostalAddresses(contact,
                    operList,
                    rawContactInsertIndex,
                    -1);

            // events
            writeEvents(contact,
                    operList,
                    rawContactInsertIndex,
                    -1);

            // note
            writeNotes(contact,
                    operList,
                    rawContactInsertIndex,
                    -1);

            // website
            writeWebsites(contact,
                    operList,
                    rawContactInsertIndex,
                    -1);

            // relation
            writeRelations(contact,
                    operList,
                    rawContactInsertIndex,
                    -1);

            // Recorded after all of this contact's operations are queued; the value was fixed
            // before the first data insert was added.
            rawIndexes.add(rawContactInsertIndex);

        }

        // applyBatch is called once for all contacts, so a failure anywhere raises the IOException
        // below and nothing is written to the side table.
        try {

            ContentProviderResult[] res = contentResolver
                    .applyBatch(ContactsContract.AUTHORITY, operList);

            // k counts raw contact results found so far and also gives the index of the contact
            // they belong to. Example: with rawIndexes [0, 4], res[0] gives contact 0's id and
            // res[4] gives contact 1's id, while data-row results are skipped.
            int k = 0;

            for (int i = 0; i < operList.size(); i++) {
                if (k < rawIndexes.size() && i == rawIndexes.get(k)) {
                    Uri contactUri = res[i].uri;

                    // The new raw contact id is the last path segment of the insert result URI.
                    long lUid = ContentUris.parseId(contactUri);
                    // The id is written back into the caller's Contact objects; the side-table
                    // step below reads those ids through getLocalUid.
                    contacts.get(k).setLocalUid(lUid);

                    if (luids == null) {
                        luids = new ArrayList<String>();
                    }

                    luids.add(lUid + "");

                    DebugLog.log("HIPPO", "BulkAdd contact result: luid = " + lUid + " i = " + i
                            + "j = " + k);

                    k++;

                }
            }

        } catch (Exception e) {
            // Every exception from the batch, including a provider rejection, is turned into the
            // same IOException, and the cause is only printed.
            e.printStackTrace();

            DebugLog.log("HIPPO", "Cannot create contact ");

            throw new IOException("Cannot create contact in db");
        }

        // 插入
        if (listCv != null) {
            // Built only after the batch has assigned ids, so each entry in bulkLuids lines up
            // with the ContentValues at the same index in listCv.
            List<String> bulkLuids = new ArrayList<String>();

            for (int i = 0; i < listCot.size(); i++) {

                Contact contact = listCot.get(i);

                bulkLuids.add(contact.getLocalUid() + "");
            }

            // The side table is written only after the provider batch has succeeded.
            recordStore.insertValuesBatch(bulkLuids, listCv);
        }

        return luids;
    }

    /**
     * 插入我们自定义的数据.
     * 
     * @param otherInfo otherInfo.
     * @param cv cv.
     */
    private static ContentValues putOtherInfo(OtherInfo otherInfo, ContentValues cv) {

        String type = otherInfo.getType();

        // A null type or a null value leaves cv unchanged.
        if (type == null) {
            return cv;
        }

        String value = otherInfo.getValue();

        if (value == null) {
            return cv;
        }

        if (type.equals("X-SPEED-DIAL")) {

            cv.put("speeddial", value);

        } else if (type.equals("X-PHOTO-STICKER")) {

            cv.put("photosticker", value);
        } else if (type.equals("X-RING-MESSAGE")) {

            cv.put("ringmessage", value);
        } else if (type.equals("X-BLACKBERRY-PIN")) {

            cv.put("blackberrypin", value);
        } else if (type.equals("X-ASSISTANT-NUMBER")) {
            // assistantnum, birthday and anniversary are written here, but loadExtraFields does
            // not read them back.
            cv.put("assistantnum", value);
        } else if (type.equals("X-BIRTHDAY")) {
            cv.put("birthday", value);
        } else if (type.equals("X-ANNIVERSARY")) {
            cv.put("anniversary", value);
        } else if (type.equals("X-EVENT")) {

            cv.put("event", value);
        } else if (type.equals("X-USER-1")) {
            cv.put("userone", value);
        } else if (type.equals("X-USER-2")) {
            cv.put("usertwo", value);
        } else if (type.equals("X-USER-3")) {
            cv.put("userthree", value);
        } else if (type.equals("X-USER-4")) {
            cv.put("userfour", value);
        } else {

            // Any unrecognised type, including one taken from a custom label, lands here; only its
            // value is stored, not the type name.
            cv.put("userdefined", value);

        }

        return cv;

    }

    /**
     * 批量更新联系人.
     * 
     * @param contacts 需要更新的联系人.
     */
    public final List<String> updateContacts(List<Contact> contacts) throws IOException {

        List<String> updatedLuids = null;

        // 附加字段
        List<ContentValues> updatedCvs = null;
        // updatedCvs and updatedCvLuids are filled together, so index i in each refers to the same
        // contact.
        List<String> updatedCvLuids = null;

        List<String> deletedLuids = null;

        ArrayList<ContentProviderOperation> operList = new ArrayList<ContentProviderOperation>();

        for (int i = 0; i < contacts.size(); i++) {

            Contact contact = contacts.get(i);

            // 是否标星标记
            String fav = contact.getFavorite();

            // A missing favorite is written as "0", which unstars a contact that was starred.
            if (fav == null) {
                fav = "0";
            }

            // Defaults are written even without the matching custom field, so a missing
            // X-RING-PHONE clears the ringtone and a missing X-SEND-TO-VOICEMAIL writes "0".
            String ring = null;
            String sendvoice = "0";

            ContentValues extraValues = null;

            // 遍历contact里的自定义字段，把额外或自定义的字段加入contentValues
            List<OtherInfo> list = contact.getCustomFields();

            if (list != null) {
                for (OtherInfo otherInfo : list) {
                    String type = otherInfo.getType();
                    if (type != null) {
                        if (type.equals("X-RING-PHONE")) {
                            ring = otherInfo.getValue();
                            continue;
                        }
                        if (type.equals("X-SEND-TO-VOICEMAIL")) {
                            sendvoice = otherInfo.getValue();
                            continue;
                        }
                    }
                    if (extraValues == null) {
                        extraValues = new ContentValues();
                    }

                    extraValues = putOtherInfo(otherInfo, extraValues);
                }
                // extraValues stays null when every custom field was a ringtone or voicemail
                // entry, so the contact's side-table row is deleted after the batch.
                if (extraValues == null) {
                    if (deletedLuids == null) {
                        deletedLuids = new ArrayList<String>();
                    }
                    deletedLuids.add(contact.getLocalUid() + "");
                } else {

                    if (updatedCvs == null) {
                        updatedCvs = new ArrayList<ContentValues>();
                    }

                    updatedCvs.add(extraValues);

                    if (updatedCvLuids == null) {
                        updatedCvLuids = new ArrayList<String>();
                    }

                    updatedCvLuids.add(contact.getLocalUid() + "");

                }
            } else {

                // A contact with no custom field list also has its side-table row deleted.
                if (deletedLuids == null) {
                    deletedLuids = new ArrayList<String>();
                }

                deletedLuids.add(contact.getLocalUid() + "");
            }

            /**
             * first update an existing contact
             */

            operList.add(ContentProviderOperation
                    .newUpdate(RawContacts.CONTENT_URI)
                    .withSelection(RawContacts._ID + "=?",
                            new String[] {
                                contact.getLocalUid() + ""
                            })
                    .withValue(RawContacts.STARRED, fav)
                    .withValue(RawContacts.CUSTOM_RINGTONE, ring)
                    .withValue(RawContacts.SEND_TO_VOICEMAIL, sendvoice).build());

            /**
             * Then update the "structured name" data. This is also the Mimetype
             * of the "name" of the contact.
             */

            String nameraw_contact_id = contact.getLocalUid() + "";
            // Only the raw contact id is a bound argument; the MIME type is written into the
            // selection as a quoted literal. The same pattern is used for every kind below.
            String nameWhere = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "='"
                    + StructuredName.CONTENT_ITEM_TYPE + "'";
            String[] nameSelectionArgs = new String[] {
                    nameraw_contact_id
            };

            /**
             * then update the name
             */

            ContactName name = contact.getContactName();

            // All parts start as null so that a contact without a name writes nulls into every
            // name column below.
            String family = null;
            String given = null;
            String middle = null;
            String pFamily = null;
            String pGiven = null;
            String pMiddle = null;
            String prefix = null;
            String suffix = null;

            if (name != null) {
                family = name.getLastName();
                given = name.getFirstName();
                middle = name.getMiddleName();
                pFamily = name.getPhoneticFamilyName();
                pGiven = name.getPhoneticGivenName();
                pMiddle = name.getPhoneticMiddleName();
                prefix = name.getPrefix();
                suffix = name.getSuffix();

            }

            // For StructuredName the generic columns are DATA1 display name, DATA2 given, DATA3
            // family, DATA4 prefix, DATA5 middle, DATA6 suffix, DATA7 phonetic given, DATA8
            // phonetic middle and DATA9 phonetic family. The display name is cleared so the old
            // one is not kept next to the new parts. When getContactName is null, every part is written
            // as null and the stored name is emptied.
            operList.add(ContentProviderOperation
                    .newUpdate(Data.CONTENT_URI)
                    .withSelection(nameWhere, nameSelectionArgs)
                    .withValue(Data.DATA1, null) // 置空第一个数据为null..
                    .withValue(Data.DATA3, family)
                    .withValue(Data.DATA2, given)
                    .withValue(Data.DATA5, middle)
                    .withValue(Data.DATA9, pFamily)
                    .withValue(Data.DATA7, pGiven)
                    .withValue(Data.DATA8, pMiddle)
                    .withValue(Data.DATA4, prefix)
                    .withValue(Data.DATA6, suffix)
                    .build());

            // delete And Insert NickName
            String nickraw_contact_id = contact.getLocalUid() + "";
            // Nicknames, like every kind after them, are replaced rather than merged: the delete
            // comes before the inserts in the batch, so only rows from the model remain.
            String nickWhere = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "='"
                    + CommonDataKinds.Nickname.CONTENT_ITEM_TYPE + "'";
            String[] nickSelectionArgs = new String[] {
                    nickraw_contact_id
            };

            // delete
            operList.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                    .withSelection(nickWhere, nickSelectionArgs)
                    .build());

            // insert
            writeNicknames(contact,
                    operList,
                    0,
                    contact.getLocalUid());

            // delete and update Phones

            String pRaw_contact_id = contact.getLocalUid() + "";
            // The write helpers get backRef 0 and the real raw contact id here; because the id is
            // greater than 0, newDataInsert writes it directly and ignores the back reference.
            String pWhere = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "='"
                    + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
            String[] pSelectionArgs = new String[] {
                    pRaw_contact_id
            };

            // Every phone row of this raw contact is removed, including types that loadPhone
            // folded into one code, before writePhones adds the model's phones.
            operList.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                    .withSelection(pWhere, pSelectionArgs)
                    .build());

            // insert Phones
            writePhones(contact,
                    operList,
                    0,
                    contact.getLocalUid());

            // delete And Update Emails

            String eraw_contact_id = contact.getLocalUid() + "";
            String eWhere = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "='"
                    + CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'";
            String[] eSelectionArgs = new String[] {
                    eraw_contact_id
            };

            // Email rows are deleted before being rewritten, so a custom-labelled email keeps its
            // label only through the element's type string.
            operList.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                    .withSelection(eWhere, eSelectionArgs)
                    .build());

            // insert Emails

            writeEmails(contact,
                    operList,
                    0,
                    contact.getLocalUid());

            // delete and insert IMs

            String iraw_contact_id = contact.getLocalUid() + "";
            String iWhere = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "='"
                    + Im.CONTENT_ITEM_TYPE + "'";
            String[] iSelectionArgs = new String[] {
                    iraw_contact_id
            };

            // IM rows are replaced the same way; an element with no type is reinserted as
            // PROTOCOL_CUSTOM.
            operList.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                    .withSelection(iWhere, iSelectionArgs)
                    .build());

            // insert IMs

            writeIms(contact,
                    operList,
                    0,
                    contact.getLocalUid());

            // delete and update Photo

            String photoraw_contact_id = contact.getLocalUid() + "";
            String photoWhere = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "='"
                    + Photo.CONTENT_ITEM_TYPE + "'";

            String[] photoSelectionArgs = new String[] {
                photoraw_contact_id
            };

            // The photo row is always deleted. writePhoto adds nothing when getPhotoBytes is null
            // or empty, so a contact saved without photo bytes loses its stored photo.
            operList.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                    .withSelection(photoWhere, photoSelectionArgs)
                    .build());

            // insert Photo

            writePhoto(contact,
                    operList,
                    0,
                    contact.getLocalUid());

            // delete and update organization

            String ocraw_contact_id = contact.getLocalUid() + "";
            String ocWhere = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "='"
                    + Organization.CONTENT_ITEM_TYPE + "'";
            String[] ocSelectionArgs = new String[] {
                    ocraw_contact_id
            };

            // The organization row is deleted and, unless all four fields are null, reinserted
            // with TYPE_WORK whatever its earlier type was.
            operList.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                    .withSelection(ocWhere, ocSelectionArgs)
                    .build());

            // insert organization

            writeOrganization(contact,
                    operList,
                    0,
                    contact.getLocalUid());

            // delete and update postal address
            String araw_contact_id = contact.getLocalUid() + "";
            String aWhere = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "='"
                    + StructuredPostal.CONTENT_ITEM_TYPE + "'";
            String[] aSelectionArgs = new String[] {
                    araw_contact_id
            };

            // Postal rows are deleted and rebuilt from getAddresses.
            operList.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                    .withSelection(aWhere, aSelectionArgs)
                    .build());

            // insert postal address
            writePostalAddresses(contact,
                    operList,
                    0,
                    contact.getLocalUid());

            // delete and update event
            String evraw_contact_id = contact.getLocalUid() + "";
            String evWhere = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "='"
                    + CommonDataKinds.Event.CONTENT_ITEM_TYPE + "'";

            String[] evSelectionArgs = new String[] {
                    evraw_contact_id
            };

            // All Event rows are deleted, including kinds that loadEventDate did not load, and
            // writeEvents rebuilds only birthdays and anniversaries.
            operList.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                    .withSelection(evWhere, evSelectionArgs)
                    .build());

            // insert event

            writeEvents(contact,
                    operList,
                    0,
                    contact.getLocalUid());

            // delete and update note
            String nraw_contact_id = contact.getLocalUid() + "";
            String nWhere = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "='"
                    + Note.CONTENT_ITEM_TYPE + "'";

            String[] nSelectionArgs = new String[] {
                nraw_contact_id
            };

            // Note rows are deleted and rebuilt from getNotes.
            operList.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                    .withSelection(nWhere, nSelectionArgs)
                    .build());

            // insert note

            writeNotes(contact,
                    operList,
                    0,
                    contact.getLocalUid());

            // delete and update website

            String wbraw_contact_id = contact.getLocalUid() + "";
            String wbWhere = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "='"
                    + Website.CONTENT_ITEM_TYPE + "'";

            String[] wbSelectionArgs = new String[] {
                wbraw_contact_id
            };

            // Website rows are deleted and rebuilt from getUrls.
            operList.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                    .withSelection(wbWhere, wbSelectionArgs)
                    .build());

            writeWebsites(contact,
                    operList,
                    0,
                    contact.getLocalUid());

            // delete and update relation

            String rraw_contact_id = contact.getLocalUid() + "";
            String rWhere = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "='"
                    + Relation.CONTENT_ITEM_TYPE + "'";

            String[] rSelectionArgs = new String[] {
                rraw_contact_id
            };

            // Relation rows are deleted and rebuilt from getRelations.
            operList.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                    .withSelection(rWhere, rSelectionArgs)
                    .build());

            // insert relation

            writeRelations(contact,
                    operList,
                    0,
                    contact.getLocalUid());

            // Every contact in the input is listed, whether or not any of its rows changed.
            if (updatedLuids == null) {
                updatedLuids = new ArrayList<String>();
            }

            updatedLuids.add(contact.getLocalUid() + "");
        }

        try {

            // Operations run in list order, so each kind's delete runs before that kind's inserts
            // and does not remove the new rows.
            contentResolver.applyBatch(ContactsContract.AUTHORITY, operList);
            /**
             * Doing nothing: contacts exist already, thus no information would
             * be returned (Uri id == null)
             */

        } catch (Exception e) {
            // Any failure becomes an IOException, and the side table is left untouched.
            e.printStackTrace();
            DebugLog.log("HIPPO", "Cannot create contact ");

            throw new IOException("Cannot create contact in db");
        }

        // Side-table writes happen only after the provider batch has succeeded.
        if (updatedCvLuids != null) {
            recordStore.updateValuesBatch(updatedCvLuids, updatedCvs);
        }

        if (deletedLuids != null) {

            recordStore.deleteBatch(deletedLuids);
        }

        // Null for an empty input list; otherwise one string id per input contact, in input order.
        return updatedLuids;
    }

    /**
     * 批量删除联系人.
     * 
     * @param luids 需要删除的pim联系人id.
     * @throws IOException .
     */
    public final void bulkDelete(List<String> luids) throws IOException {

        Uri.Builder bld = ContactsContract.RawContacts.CONTENT_URI.buildUpon();
        // With CALLER_IS_SYNCADAPTER set to true, the Contacts provider removes the raw contacts
        // outright instead of only setting DELETED; rawContactExists treats both results as
        // absent.
        bld.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true");

        ArrayList<ContentProviderOperation> operList = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < luids.size(); i++) {
            // One delete per id, matched on _ID; an id with no matching row deletes nothing and
            // does not fail the batch.
            operList.add(ContentProviderOperation.newDelete(bld.build())
                    .withSelection(RawContacts._ID + "=?",
                            new String[] {
                                String.valueOf(luids.get(i))
                            })
                    .build());
        }

        // apply
        try {
            // If the batch fails, the IOException below is raised before recordStore.deleteBatch
            // runs, so the side-table rows are kept.
            contentResolver.applyBatch(ContactsContract.AUTHORITY, operList);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("HIPPO", "Cannot bulkDelete ");

            throw new IOException("Cannot bulkDelete contact in db");
        }

        // delete luid in extrafields
        recordStore.deleteBatch(luids);

    }

    /**
     *
     * @param backRef index of the operation whose result is used as Data.RAW_CONTACT_ID
     * @param rawContactId explicit value for Data.RAW_CONTACT_ID, used when greater than 0
     */
    private static ContentProviderOperation.Builder newDataInsert(int backRef, long rawContactId) {

        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(Data.CONTENT_URI);

        // The insert path passes -1, so it uses the back reference; the update path passes the
        // real id, so the backRef of 0 is ignored. An id of 0 would also fall through to the back
        // reference.
        if (rawContactId > 0) {
            builder = builder.withValue(
                    Data.RAW_CONTACT_ID,
                    rawContactId);
        } else {
            builder = builder.withValueBackReference(Data.RAW_CONTACT_ID,
                    backRef);
        }

        return builder;
    }

    /**
     * 昵称.
     * 
     * @param contact 联系人.
     * @param operList 批量操作列表.
     * @param rawContactInsertIndex 插入原始联系人的操作下标.
     * @param id id
     */
    private static void writeNicknames(Contact contact,
            List<ContentProviderOperation> operList,
            int rawContactInsertIndex, long id) {

        List<Nickname> nicknames = contact.getNicknames();

        if (nicknames == null) {
            return;
        }

        for (Nickname nicknameElement : nicknames) {

            String value = nicknameElement.getValue();
            String elementType = nicknameElement.getType();

            if (!XmlUtils.isBlank(value)) {
                // The default covers a null element type, so a nickname without a type is still
                // written.
                int dataType = CommonDataKinds.Nickname.TYPE_DEFAULT;
                if (elementType != null) {
                    if (elementType.equals("DEFAULT")) {
                        dataType = CommonDataKinds.Nickname.TYPE_DEFAULT;
                    } else if (elementType.equals("OTHER_NAME")) {
                        dataType = CommonDataKinds.Nickname.TYPE_OTHER_NAME;
                    } else if (elementType.equals("MAIDEN_NAME")) {
                        dataType = CommonDataKinds.Nickname.TYPE_MAIDEN_NAME;
                    } else if (elementType.equals("SHORT_NAME")) {
                        dataType = CommonDataKinds.Nickname.TYPE_SHORT_NAME;
                    } else if (elementType.equals("INITIALS")) {
                        dataType = CommonDataKinds.Nickname.TYPE_INITIALS;
                    } else {
                        // custom type
                        dataType = CommonDataKinds.Nickname.TYPE_CUSTOM;
                    }
                }

                ContentProviderOperation.Builder builder =
                        newDataInsert(rawContactInsertIndex, id)

                        .withValue(Data.MIMETYPE, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                                .withValue(CommonDataKinds.Nickname.NAME, value)
                                .withValue(CommonDataKinds.Nickname.TYPE, dataType);

                // LABEL is set only for custom rows, so built-in types carry no label.
                if (dataType == CommonDataKinds.Nickname.TYPE_CUSTOM) {
                    builder = builder.withValue(CommonDataKinds.Nickname.LABEL, elementType);
                }

                operList.add(builder.build());
            }
        }
    }

    /**
     * Writes one Phone insert per non-blank number, mapping the two-letter codes to provider
     * types. A null code becomes TYPE_OTHER, HM and WM become TYPE_MOBILE, and any other string
     * becomes TYPE_CUSTOM with that string as the label.
     */
    private static void writePhones(
            Contact contact,
            List<ContentProviderOperation> operList,
            int rawContactInsertIndex, long id) {

        List<PhoneticElement> phonesList = contact.getPhones();

        if (phonesList == null) {
            return;
        }

        for (PhoneticElement phone : phonesList) {

            String number = phone.getValue();

            // add a check to be sure number contains something
            if (XmlUtils.isBlank(number)) {
                continue;
            }

            // label and type hold the same value; label is used only when the type turns out to be
            // custom.
            String label = phone.getType();
            String type = phone.getType();

            int dataType;

            if (type == null) {
                dataType = Phone.TYPE_OTHER;
            } else if (type.equals("PH")) {
                dataType = Phone.TYPE_MAIN;
            } else if (type.equals("HP")) {
                dataType = Phone.TYPE_HOME;
            } else if (type.equals("WP")) {

                dataType = Phone.TYPE_WORK;
            } else if (type.equals("MP")) {

                dataType = Phone.TYPE_MOBILE;

            } else if (type.equals("HM")) {

                dataType = Phone.TYPE_MOBILE;

            } else if (type.equals("WM")) {

                dataType = Phone.TYPE_MOBILE;

            } else if (type.equals("FX")) {

                dataType = Phone.TYPE_OTHER_FAX;

            } else if (type.equals("HF")) {
                dataType = Phone.TYPE_FAX_HOME;
            }

            else if (type.equals("WF")) {
                dataType = Phone.TYPE_FAX_WORK;
            } else if (type.equals("PP")) {
                dataType = Phone.TYPE_PAGER;
            } else if (type.equals("OP")) {

                dataType = Phone.TYPE_OTHER;

            } else {
                dataType = Phone.TYPE_CUSTOM;
            }

            // The number is passed through XmlUtils.formatPhoneNumber after the type is chosen and
            // before it is stored.
            number = XmlUtils.formatPhoneNumber(number);

            ContentProviderOperation.Builder builder =
                    newDataInsert(rawContactInsertIndex, id)

                    .withValue(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(CommonDataKinds.Phone.NUMBER, number)
                            .withValue(
                            Phone.TYPE,
                            dataType);

            // Only custom rows carry a label, e.g. a type of "Car phone" is stored as TYPE_CUSTOM
            // with LABEL "Car phone".
            if (dataType == Phone.TYPE_CUSTOM) {

                builder = builder.withValue(Phone.LABEL, label);
            }
            operList.add(builder.build());
        }
    }

    /**
     * Writes one Email insert per non-blank address. HE, WE and ME map to home, work and mobile;
     * OE and a null type map to TYPE_OTHER; any other string becomes TYPE_CUSTOM with that string
     * as LABEL.
     */
    private static void writeEmails(
            Contact contact,
            List<ContentProviderOperation> operList,
            int rawContactInsertIndex, long id) {

        List<EmphasisElement> emailList = contact.getEmails();

        if (emailList == null) {
            return;
        }

        for (EmphasisElement email : emailList) {
            String emailAddr = email.getValue();

            if (XmlUtils.isBlank(emailAddr)) {
                continue;
            }

            String label = email.getType();

            String emailType = email.getType();

            int dataType;

            if (emailType == null) {
                dataType = Email.TYPE_OTHER;
            } else if (emailType.equals("HE")) {
                dataType = Email.TYPE_HOME;
            } else if (emailType.equals("WE")) {
                dataType = Email.TYPE_WORK;
            } else if (emailType.equals("ME")) {
                dataType = Email.TYPE_MOBILE;
            } else if (emailType.equals("OE")) {
                dataType = Email.TYPE_OTHER;
            } else {
                dataType = Email.TYPE_CUSTOM; // custom type
            }

            ContentProviderOperation.Builder builder =
                    newDataInsert(rawContactInsertIndex, id)

                    .withValue(Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(CommonDataKinds.Email.DATA, emailAddr)
                            .withValue(Email.TYPE,
                            dataType);

            // Only a custom type writes LABEL.
            if (dataType == Email.TYPE_CUSTOM) {
                builder = builder.withValue(Email.LABEL, label);
            }

            operList.add(builder.build());
        }
    }

    /**
     * Writes the Contacts provider IMs as record and data rows.
     * 
     * @param contact
     * @param operList
     * @param rawContactInsertIndex
     */
    private static void writeIms(Contact contact,
            List<ContentProviderOperation> operList,
            int rawContactInsertIndex, long id) {

        List<ImElement> imList = contact.getInstantMessages();

        if (imList == null) {
            return;
        }

        for (ImElement im : imList) {
            String data = im.getValue();

            if (XmlUtils.isBlank(data)) {
                continue;
            }

            String elementType = im.getType();

            // A null type keeps the PROTOCOL_CUSTOM default, and CUSTOM_PROTOCOL is then written
            // as null.
            int dataType = Im.PROTOCOL_CUSTOM;

            if (elementType != null) {

                if (elementType.equals("GTA")) {
                    dataType = Im.PROTOCOL_GOOGLE_TALK;
                } else if (elementType.equals("SKY")) {
                    dataType = Im.PROTOCOL_SKYPE;
                } else if (elementType.equals("QQ")) {
                    dataType = Im.PROTOCOL_QQ;
                } else if (elementType.equals("MSN")) {
                    dataType = Im.PROTOCOL_MSN;
                } else if (elementType.equals("ICQ")) {
                    dataType = Im.PROTOCOL_ICQ;
                } else if (elementType.equals("AIM")) {
                    dataType = Im.PROTOCOL_AIM;
                } else if (elementType.equals("YAH")) {
                    dataType = Im.PROTOCOL_YAHOO;
                } else if (elementType.equals("JAB")) {
                    dataType = Im.PROTOCOL_JABBER;
                } else {
                    dataType = Im.PROTOCOL_CUSTOM; // custom type
                }
            }

            ContentProviderOperation.Builder builder =
                    newDataInsert(rawContactInsertIndex, id)

                    .withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE)
                            .withValue(Im.DATA, data)
                            .withValue(Im.PROTOCOL, dataType);

            // CUSTOM_PROTOCOL is set only for custom protocols, and it receives the element's type
            // string unchanged.
            if (dataType == Im.PROTOCOL_CUSTOM) {
                builder = builder.withValue(Im.CUSTOM_PROTOCOL, elementType);
            }

            operList.add(builder.build());
        }
    }

    /**
     * Writes at most one Photo row, from getPhotoBytes; null or empty bytes add no operation.
     */
    private static void writePhoto(
            Contact contact,
            List<ContentProviderOperation> operList,
            int rawContactInsertIndex, long id) {

        byte[] imageBytes = contact.getPhotoBytes();

        if (imageBytes == null || imageBytes.length <= 0) {
            return;
        }

        ContentProviderOperation.Builder builder =
                newDataInsert(rawContactInsertIndex, id)

                .withValue(Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                        .withValue(Photo.PHOTO, imageBytes);

        operList.add(builder.build());
    }

    /**
     * Checks if all the values are null. Returns true if they are, false
     * otherwise.
     */
    private static boolean allNull(Object[] values) {
        // An empty array returns true because the loop never runs.
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes a single TYPE_WORK Organization row unless all four fields are null. Empty strings
     * count as present, so an all-empty organization still produces a row.
     */
    private static void writeOrganization(Contact contact,
            List<ContentProviderOperation> operList,
            int rawContactInsertIndex, long id) {

        String company = contact.getCompany();
        String jobTitle = contact.getJobTitle();
        String department = contact.getDepartment();
        String title = contact.getTitle();

        // If all the data is null then don't try to write anything
        if (allNull(new String[] {
                company, jobTitle, department, title
        })) {
            return;
        }

        ContentProviderOperation.Builder builder =
                newDataInsert(rawContactInsertIndex, id)

                .withValue(Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE);

        if (company != null) {
            builder = builder.withValue(Organization.COMPANY, company);
        }

        if (jobTitle != null) {
            // The job title goes to TITLE and the title goes to JOB_DESCRIPTION, matching the
            // columns loadOrganizationData read them from.
            builder = builder.withValue(Organization.TITLE, jobTitle);
        }

        if (department != null) {
            builder = builder.withValue(Organization.DEPARTMENT, department);
        }

        if (title != null) {
            builder = builder.withValue(Organization.JOB_DESCRIPTION, title);
        }

        // TYPE_WORK is set on every organization row written here.
        builder = builder.withValue(Organization.TYPE, Organization.TYPE_WORK);

        operList.add(builder.build());
    }

    /**
     * Writes the Contacts provider postal addresses as record and data rows.
     * 
     * @param contact
     * @param operList
     * @param rawContactInsertIndex
     */
    private static void writePostalAddresses(
            Contact contact,
            List<ContentProviderOperation> operList,
            int rawContactInsertIndex, long id) {

        // The address list comes from getAddresses.
        List<AddressElement> addrList = contact.getAddresses();

        if (addrList == null) {
            return;
        }

        // Each address with at least one non-null part becomes one StructuredPostal insert;
        // addresses whose parts are all null are skipped.
        for (AddressElement address : addrList) {

            final String city = address.getCity();
            final String country = address.getCountry();
            final String mb = address.getMb();
            final String zip = address.getZip();
            final String region = address.getProvince();
            final String street = address.getStreet();
            final String neighbourhood = address.getNeighborhood();
            final String formattedAddress = address.getFormattedAddress();

            // If all the data is null then don't try to write anything
            if (allNull(new String[] {
                    country, region, city, neighbourhood, street, mb, zip, formattedAddress
            })) {
                continue;
            }

            ContentProviderOperation.Builder builder =
                    newDataInsert(rawContactInsertIndex, id)

                    .withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);

            if (country != null) {
                builder = builder.withValue(StructuredPostal.COUNTRY, country);
            }

            if (region != null) {
                builder = builder.withValue(StructuredPostal.REGION, region);
            }

            if (city != null) {
                builder = builder.withValue(StructuredPostal.CITY, city);
            }

            if (neighbourhood != null) {
                builder = builder.withValue(StructuredPostal.NEIGHBORHOOD, neighbourhood);
            }

            if (street != null) {
                builder = builder.withValue(StructuredPostal.STREET, street);
            }

            if (mb != null) {
                builder = builder.withValue(StructuredPostal.POBOX, mb);
            }

            if (zip != null) {
                builder = builder.withValue(StructuredPostal.POSTCODE, zip);
            }

            if (formattedAddress != null) {
                // Data.DATA1 is the column that FORMATTED_ADDRESS names, so this writes back to
                // the column loadPostalAddress read from.
                builder = builder.withValue(Data.DATA1, formattedAddress);
            }

            int dataType;
            String elementType = address.getType();

            // HA, WA and OA map to home, work and other; any other string, and also null, becomes
            // TYPE_CUSTOM.
            if (elementType != null) {

                if (elementType.equals("HA")) {
                    dataType = StructuredPostal.TYPE_HOME;
                } else if (elementType.equals("WA")) {
                    dataType = StructuredPostal.TYPE_WORK;
                } else if (elementType.equals("OA")) {
                    dataType = StructuredPostal.TYPE_OTHER;
                }

                else {
                    // custom type
                    dataType = StructuredPostal.TYPE_CUSTOM;
                }
            } else {
                dataType = StructuredPostal.TYPE_CUSTOM;
            }

            // DATA2 is the type column for StructuredPostal, and DATA3 below is its label column.
            builder = builder.withValue(Data.DATA2, dataType);

            // A custom type stores the element's type string as the label; for a null type that
            // label is null.
            if (dataType == StructuredPostal.TYPE_CUSTOM) {
                // custom type
                builder = builder.withValue(Data.DATA3, elementType);

            }

            operList.add(builder.build());
        }
    }

    /**
     * Writes the Contacts provider Events as record and data rows.
     * 
     * @param contact
     * @param operList
     * @param rawContactInsertIndex
     */
    private static void writeEvents(Contact contact,
            List<ContentProviderOperation> operList,
            int rawContactInsertIndex, long id) {

        String bdate = contact.getBirthday();
        String adate = contact.getAnniversary();

        // Only null is skipped; an empty date string is still written.
        if (bdate != null) {

            ContentProviderOperation.Builder builder =
                    newDataInsert(rawContactInsertIndex, id)

                    .withValue(Data.MIMETYPE, CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                            .withValue(CommonDataKinds.Event.START_DATE, bdate)
                            .withValue(Event.TYPE,
                            Event.TYPE_BIRTHDAY);
            operList.add(builder.build());
        }

        if (adate != null) {

            ContentProviderOperation.Builder builder =
                    newDataInsert(rawContactInsertIndex, id)

                    .withValue(Data.MIMETYPE, CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                            .withValue(Event.START_DATE, adate)
                            .withValue(Event.TYPE,
                            Event.TYPE_ANNIVERSARY);
            operList.add(builder.build());
        }

        List<OtherInfo> list = contact.getCustomFields();

        if (list == null) {
            return;
        }

        // Custom fields of any other type, and those with a null type, add no Event rows.
        for (OtherInfo otherInfo : list) {

            String type = otherInfo.getType();

            if (type == null) {
                continue;
            }

            // 额外的生日
            if (type.equals("X-BIRTHDAY")) {

                // bdate is reused for each extra birthday; the main birthday has already been
                // queued above.
                bdate = otherInfo.getValue();

                if (bdate != null) {

                    ContentProviderOperation.Builder builder =
                            newDataInsert(rawContactInsertIndex, id)

                            .withValue(Data.MIMETYPE, CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                                    .withValue(Event.START_DATE, bdate)
                                    .withValue(Event.TYPE,
                                    Event.TYPE_BIRTHDAY);
                    operList.add(builder.build());
                }

            } else if (type.equals("X-ANNIVERSARY")) {

                // 纪念时间
                adate = otherInfo.getValue();

                if (adate != null) {

                    ContentProviderOperation.Builder builder =
                            newDataInsert(rawContactInsertIndex, id)

                            .withValue(Data.MIMETYPE, CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                                    .withValue(Event.START_DATE, adate)
                                    .withValue(Event.TYPE,
                                    Event.TYPE_ANNIVERSARY);

                    operList.add(builder.build());
                }
            }
        }
    }

    /*
     * note字段
     */
    private static void writeNotes(Contact contact,
            List<ContentProviderOperation> operList,
            int rawContactInsertIndex, long id) {

        // Notes come from getNotes. Null values are skipped, but empty strings are written.
        List<NtsElement> nts = contact.getNotes();

        if (nts == null) {
            return;
        }

        for (NtsElement nt : nts) {

            String value = nt.getValue();

            if (value != null) {
                // Each note becomes its own Note row, so a contact with three notes gets three
                // rows.
                ContentProviderOperation.Builder builder =
                        newDataInsert(rawContactInsertIndex, id)

                        .withValue(Data.MIMETYPE, CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                                .withValue(CommonDataKinds.Note.NOTE, value);
                operList.add(builder.build());
            }
        }
    }

    /*
     * website字段
     */
    private static void writeWebsites(Contact contact,
            List<ContentProviderOperation> operList,
            int rawContactInsertIndex, long id) {

        List<WebPageElement> wps = contact.getUrls();

        if (wps == null) {
            return;
        }

        for (WebPageElement wp : wps) {

            String value = wp.getValue();

            if (value != null) {

                // TYPE_CUSTOM is the default, so a null element type is stored as custom with a
                // null label.
                int dataType = Website.TYPE_CUSTOM;

                String elementType = wp.getType();

                if (elementType != null) {

                    if (elementType.equals("HW")) {
                        dataType = CommonDataKinds.Website.TYPE_HOME;
                    } else if (elementType.equals("WW")) {
                        dataType = CommonDataKinds.Website.TYPE_WORK;
                    } else if (elementType.equals("OW")) {
                        dataType = CommonDataKinds.Website.TYPE_OTHER;
                    }
                    
                    else {
                        dataType = CommonDataKinds.Website.TYPE_CUSTOM;
                    }
                }

                ContentProviderOperation.Builder builder =
                        newDataInsert(rawContactInsertIndex, id)

                        .withValue(Data.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                                .withValue(CommonDataKinds.Website.URL, value)
                                .withValue(CommonDataKinds.Website.TYPE, dataType);

                // LABEL is written only for custom rows.
                if (dataType == CommonDataKinds.Website.TYPE_CUSTOM) {
                    builder = builder.withValue(Website.LABEL, elementType);
                }

                operList.add(builder.build());
            }
        }
    }

    /**
     * Writes one Relation insert per non-null name; empty names are written. The fourteen known
     * names map to their constants, and any other string, or null, becomes TYPE_CUSTOM with the
     * type string as LABEL.
     */
    private static void writeRelations(Contact contact,
            List<ContentProviderOperation> operList,
            int rawContactInsertIndex, long id) {

        List<RelationElement> relations = contact.getRelations();

        if (relations == null) {
            return;
        }

        for (RelationElement relation : relations) {

            String value = relation.getValue();

            if (value != null) {
                // The custom default covers a null element type, so its label is written as null.
                int type = CommonDataKinds.Relation.TYPE_CUSTOM;

                String elementType = relation.getType();

                if (elementType != null) {

                    if (elementType.equals("SPOUSE")) {

                        type = CommonDataKinds.Relation.TYPE_SPOUSE;
                    } else if (elementType.equals("SISTER")) {

                        type = CommonDataKinds.Relation.TYPE_SISTER;
                    } else if (elementType.equals("RELATIVE")) {

                        type = CommonDataKinds.Relation.TYPE_RELATIVE;
                    } else if (elementType.equals("REFERRED_BY")) {

                        type = CommonDataKinds.Relation.TYPE_REFERRED_BY;
                    } else if (elementType.equals("PARTNER")) {

                        type = CommonDataKinds.Relation.TYPE_PARTNER;
                    } else if (elementType.equals("PARENT")) {
                        type = CommonDataKinds.Relation.TYPE_PARENT;
                    } else if (elementType.equals("MOTHER")) {
                        type = CommonDataKinds.Relation.TYPE_MOTHER;
                    } else if (elementType.equals("MANAGER")) {
                        type = CommonDataKinds.Relation.TYPE_MANAGER;
                    } else if (elementType.equals("FRIEND")) {
                        type = CommonDataKinds.Relation.TYPE_FRIEND;
                    } else if (elementType.equals("FATHER")) {
                        type = CommonDataKinds.Relation.TYPE_FATHER;
                    } else if (elementType.equals("DOMESTIC_PARTNER")) {
                        type = CommonDataKinds.Relation.TYPE_DOMESTIC_PARTNER;
                    } else if (elementType.equals("CHILD")) {
                        type = CommonDataKinds.Relation.TYPE_CHILD;
                    } else if (elementType.equals("BROTHER")) {
                        type = CommonDataKinds.Relation.TYPE_BROTHER;
                    } else if (elementType.equals("ASSISTANT")) {
                        type = CommonDataKinds.Relation.TYPE_ASSISTANT;
                    } else {
                        type = CommonDataKinds.Relation.TYPE_CUSTOM;
                    }
                }

                ContentProviderOperation.Builder builder =
                        newDataInsert(rawContactInsertIndex, id)

                        .withValue(Data.MIMETYPE, CommonDataKinds.Relation.CONTENT_ITEM_TYPE)
                                .withValue(CommonDataKinds.Relation.NAME, value)
                                .withValue(CommonDataKinds.Relation.TYPE, type);

                // Only custom relations carry a label, e.g. "Coach" is stored as TYPE_CUSTOM with
                // LABEL "Coach".
                if (type == CommonDataKinds.Relation.TYPE_CUSTOM) {
                    builder = builder.withValue(Relation.LABEL, elementType);
                }

                operList.add(builder.build());
            }
        }
    }

}
