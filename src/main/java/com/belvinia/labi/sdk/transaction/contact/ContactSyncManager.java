/*
 * Keeps the device's raw contacts, contact groups and group memberships in step with a remote
 * service by sending XML requests through HttpUtils.squeeze. Local-to-remote mappings are kept in
 * tbl_cnt and tbl_cgs, and tbl_cot is handed to ContactManager. runSync takes the branch chosen by
 * syncStatus, which setSyncMode sets and runSync may override. It then runs groups, contacts and
 * group members in that order, each as a local-to-server upload followed by applying server
 * changes in batches. Server change lists are fetched page by page from a stored stamp, and the
 * largest applied timestamp is written back through LocalSettings. restoreContacts replays only
 * the server side on a background thread, and a ContentObserver queues sync events when contacts
 * or groups change.
 */
package com.belvinia.labi.sdk.transaction.contact;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.belvinia.labi.sdk.codec.DebugLog;
import com.belvinia.labi.sdk.codec.DeviceInfo;
import com.belvinia.labi.sdk.codec.NestedException;
import com.belvinia.labi.sdk.codec.Packet;
import com.belvinia.labi.sdk.codec.XmlUtils;
import com.belvinia.labi.sdk.store.LocalSettings;
import com.belvinia.labi.sdk.net.HttpUtils;
import com.belvinia.labi.sdk.transaction.RecordStore;
import com.belvinia.labi.sdk.transaction.SyncEngine;
import com.belvinia.labi.sdk.transaction.SyncEvent;
import com.belvinia.labi.sdk.transaction.SyncEvent.Operation;
import com.belvinia.labi.sdk.transaction.SyncEvent.ServiceType;
import com.belvinia.labi.sdk.transaction.SyncEvent.Trigger;
import com.belvinia.labi.sdk.transaction.authentication.LaBiForLewaService;
import com.belvinia.labi.sdk.transaction.authentication.TimestampIQProvider;
import com.belvinia.labi.sdk.ui.LaBiForLewaApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public final class ContactSyncManager {

	/**
	 * Static flag raised by restoreContacts for the life of its thread. While it is true, the
	 * server-to-client contact progress reports pass 2 instead of 1 as their last argument.
	 */
	public static boolean syncing = false;

	/**
	 * Response parsers, one per request family. Each is handed to HttpUtils.squeeze and the reply
	 * is cast to the matching type; for example contactUploadParser yields the GuidTimeList
	 * checked after the contact add, set and del calls.
	 */
	private ContactSyncProvider contactDetailParser;
	private SyncResponseProvider contactSyncParser;
	private GuidSyncResultParser contactUploadParser;

	private SyncCountResponseParser countParser;
	private TimestampIQProvider timestampParser;
	private GroupSyncResponseParser groupUploadParser;

	private GroupSyncProvider groupSyncParser;
	private ContactResponseParser groupDetailParser;

	private MemberSyncResultParser memberSyncParser;

	/**
	 * tbl_cnt maps a raw contact id to "<version>-<guid>-<starred>". tbl_cgs maps a local group id
	 * to "<guid or group id>-<getThird>" and backs groupChangeSet. tbl_cot is only passed to
	 * ContactManager.
	 */
	private RecordStore contactTable;
	private RecordStore contactExtrasTable;
	private RecordStore groupMemberTable;
	/**
	 * Holds the contact change lists (new, updated, deleted, and the server contactOps) that the
	 * phases read; runSync empties them at the start of each pass.
	 */
	private ContactSyncFilter contactChangeSet;
	private ContactManager contactManager;

	private ContactChangeObserver contactObserver;

	private SyncEngine syncEngine;

	/**
	 * Last applied server stamps for contacts, groups and members. Each is loaded from
	 * LocalSettings (defaulting to "0") or forced to "1" in "all" mode, is sent as the prev value
	 * of its paged fetch, and is only ever raised afterwards.
	 */
	private String contactSvrStamp;
	private String groupSvrStamp;
	private String groupMemberSvrStamp;
	/**
	 * Paging cursor shared by the three fetch methods: reset to null before each fetch, filled
	 * from the first page's timestamp, and sent as next on every later page.
	 */
	private String cursor;

	/**
	 * Server-side change time read in the DELETE branch. A fetch happens only when it is
	 * numerically greater than the matching stamp, so "0" against "0" skips it.
	 */
	private String groupSvrTime;

	private String contactSvrTime;

	/**
	 * Opens tbl_cnt for contacts, tbl_cgs for group keys and tbl_cot for the contact manager. One
	 * observer is registered for both RawContacts and Groups, including descendant URIs, and
	 * release() unregisters it.
	 */
	public ContactSyncManager(final SyncEngine engine) {
		super();
		syncEngine = engine;
		contactSvrStamp = null;
		groupSvrStamp = null;
		groupMemberSvrStamp = null;
		cursor = null;
		groupSvrTime = null;
		contactSvrTime = null;
		batchIndex = 0;
		batchSize = 20;
		uploadIndex = 0;
		updateIndex = 0;
		deleteIndex = 0;

		contactDetailParser = new ContactSyncProvider();
		contactSyncParser = new SyncResponseProvider();
		contactUploadParser = new GuidSyncResultParser();
		countParser = new SyncCountResponseParser();
		timestampParser = new TimestampIQProvider();
		groupUploadParser = new GroupSyncResponseParser();
		groupSyncParser = new GroupSyncProvider();
		groupDetailParser = new ContactResponseParser();
		memberSyncParser = new MemberSyncResultParser();
		contactTable = new RecordStore(LaBiForLewaApp.getInstance(),
				"tbl_cnt");
		groupMemberTable = new RecordStore(LaBiForLewaApp.getInstance(),
				"tbl_cgs");
		// groupChangeSet wraps tbl_cgs and contactChangeSet wraps tbl_cnt. Both must exist before
		// runSync, which clears their lists unconditionally.
		groupChangeSet = new ContactSyncFilter(groupMemberTable,
				LaBiForLewaApp.getInstance());
		contactChangeSet = new ContactSyncFilter(contactTable,
				LaBiForLewaApp.getInstance());

		contactExtrasTable = new RecordStore(LaBiForLewaApp.getInstance(), "tbl_cot");

		contactManager = new ContactManager(LaBiForLewaApp.getInstance(),
				contactExtrasTable);
		contactObserver = new ContactChangeObserver();

		// Both registrations share contactObserver, so a change under either URI feeds the same
		// one-second throttle in onChange.
		LaBiForLewaApp
				.getInstance()
				.getContentResolver()
				.registerContentObserver(ContactsContract.RawContacts.CONTENT_URI,
						true, contactObserver);
		LaBiForLewaApp
		.getInstance()
		.getContentResolver()
		.registerContentObserver(ContactsContract.Groups.CONTENT_URI,
				true, contactObserver);
		groupManager = new GroupManager(LaBiForLewaApp.getInstance());
	}

	/**
	 * Clears tbl_cnt and tbl_cot but leaves tbl_cgs untouched. An IOException is logged and
	 * swallowed; if it comes from tbl_cnt, the tbl_cot reset is skipped.
	 */
	public final void resetLocalStore() {
		DebugLog.log("ContactService", "Contact ResetLocalStoreMap() start");
		try {
			contactTable.reset();
			contactExtrasTable.reset();
		} catch (IOException e) {
			DebugLog.log("ContactService",
					"Contact ResetLocalStoreMap() exception");
			e.printStackTrace();
		}
		DebugLog.log("ContactService", "Contact ResetLocalStoreMap() end");
	}

	/**
	 * Closes the three tables and unregisters the observer. Each field is nulled, so a second call
	 * does nothing. runSync and restoreContacts must not run afterwards, because they dereference
	 * the tables.
	 */
	public final void release() {
		if (contactTable != null) {
			contactTable.close();
			contactTable = null;
		}
		if (groupMemberTable != null) {
			groupMemberTable.close();
			groupMemberTable = null;
		}
		if (contactExtrasTable != null) {
			contactExtrasTable.close();
			contactExtrasTable = null;
		}
		if (contactObserver != null) {
			LaBiForLewaApp.getInstance().getContentResolver()
					.unregisterContentObserver(contactObserver);
			contactObserver = null;
		}
	}

	/**
	 * Runs one full pass on the calling thread. Each return path calls removeSyncEvent: with true
	 * on success, cancel or an early abort, and with false when a phase threw. Except on cancel,
	 * the result is reported through feedbackResult with code 1.
	 */
	public final void runSync() {
		boolean success = true;

		// A blank access token gets one refresh attempt. If it is still blank, the pass ends with
		// a failure report before any table is touched.
		if (XmlUtils.isBlank(LaBiForLewaService.accessToken)) {
			LaBiForLewaService.refreshAccessToken();
			if (XmlUtils.isBlank(LaBiForLewaService.accessToken)) {
				syncEngine.removeSyncEvent(true);
				LaBiForLewaService.feedbackResult(false, 1);
				return;
			}
		}

		DebugLog.log("ContactService", "getLocalContactNum() start");

		int cntNum = 0;
		// Counts raw contacts that are not deleted and whose account type contains neither sim nor
		// uim, or is null. The count only chooses the mode, so the cursor is closed right away.
		final String sqlWher = "deleted = 0 and ((account_type not like '%sim%'"
				+ " and account_type not like '%uim%' ) OR account_type IS NULL )";

		final String[] sqlWher_column = { RawContacts._ID };
		Cursor rawContactCursor;
		// sim 通讯录不参加同步
		rawContactCursor = LaBiForLewaApp
				.getInstance()
				.getContentResolver()
				.query(RawContacts.CONTENT_URI, sqlWher_column, sqlWher,
						null, RawContacts._ID + " ASC");

		if (rawContactCursor != null) {
			cntNum = rawContactCursor.getCount();
		}
		if(rawContactCursor!=null){
			rawContactCursor.close();
		}

		DebugLog.log("ContactService", "local contact num:"+cntNum);
		DebugLog.log("ContactService", "getLocalContactNum() end");

		// With no countable local contacts, the pass becomes a full one: syncMode "all",
		// syncStatus ALL, and tbl_cnt and tbl_cot emptied. A reset failure aborts with a failure
		// report.
		if (cntNum == 0) {
			syncMode = "all";
			syncStatus = Operation.ALL;
			try {

				contactTable.reset();
				contactExtrasTable.reset();

			} catch (Exception e) {
				e.printStackTrace();
				syncEngine.removeSyncEvent(true);
				LaBiForLewaService.feedbackResult(false, 1);
				return;

			}
		} else {

			LaBiForLewaApp.getInstance();
			// Otherwise checkSyncStamp decides. 2 aborts with a failure report, 1 forces
			// syncStatus to ADD, and any other value keeps the syncStatus last given to
			// setSyncMode.
			int actionResult = LaBiForLewaApp.getService().checkSyncStamp();
			if (actionResult == 2) {
				DebugLog.log("ContactService", "get sync stamp result == 2");
				syncEngine.removeSyncEvent(true);
				LaBiForLewaService.feedbackResult(false, 1);
				return;
			}
			if (actionResult == 1){
				DebugLog.log("ContactService", "get sync stamp result == 1");
				syncStatus = Operation.ADD;
			}
			
		}	
			
		// The string mode is read from LocalSettings only while the field is still null. That is
		// the first pass of this instance, unless the empty-store branch above already set it.
		// With no stored mode and no stored contact stamp the result is "all"; otherwise "new" is
		// chosen and persisted.
		if (null == this.syncMode) {

			syncMode = LocalSettings.getInstance(LaBiForLewaApp.getInstance())
					.getSyncMode();

			String strSvrStamp = LocalSettings.getInstance(
					LaBiForLewaApp.getInstance()).getContactSvrStamp();
			if (syncMode == null && strSvrStamp == null) {
				syncMode = "all";

			} else {
				syncMode = "new";
				LocalSettings.getInstance(LaBiForLewaApp.getInstance())
						.setSyncMode(syncMode);

			}
		}

		DebugLog.log("ContactService", "cntSyncMode:" + syncMode);

		try {
			// hasChanges is raised only by the contact and group uploads, and decides below
			// whether a follow-up event is queued.
			hasChanges = false;

			// Both change sets are emptied first so that nothing left from an earlier pass,
			// including one aborted midway, is replayed. Only what this pass's filter and fetch
			// calls add gets processed.
			final ContactSyncFilter contactChanges = contactChangeSet;
			DebugLog.log("ContactService", "Contact filte end() start");
			if (contactChanges.newContacts != null) {
				contactChanges.newContacts.clear();
			}
			if (contactChanges.updatedContacts != null) {
				contactChanges.updatedContacts.clear();
			}
			if (contactChanges.deletedContacts != null) {
				contactChanges.deletedContacts.clear();
			}
			if (contactChanges.contactOps != null) {
				contactChanges.contactOps.clear();
			}
			DebugLog.log("ContactService", "Contact filte end() end");

			final ContactSyncFilter groupChanges = groupChangeSet;
			DebugLog.log("ContactService",
					"Contact groups filte endGroup() start");
			if (groupChanges.newGroups != null) {
				groupChanges.newGroups.clear();
			}
			if (groupChanges.updatedGroups != null) {
				groupChanges.updatedGroups.clear();
			}
			if (groupChanges.deletedGroups != null) {
				groupChanges.deletedGroups.clear();
			}
			if (groupChanges.groupOps != null) {
				groupChanges.groupOps.clear();
			}
			if (groupChanges.newMembers != null) {
				groupChanges.newMembers.clear();
			}
			if (groupChanges.deletedMembers != null) {
				groupChanges.deletedMembers.clear();
			}
			if (groupChanges.pendingMembers != null) {
				groupChanges.pendingMembers.clear();
			}
			DebugLog.log("ContactService",
					"Contact groups filte endGroup() end");

			// Groups run first, then contacts, then members. The member phase is given
			// contactTable, which it reads after the contact phase has written this pass's new
			// mappings.
			syncGroup();

			syncContact();

			syncGroupMemberInfo();

			// Reached only when all three phases returned normally. A failed first full pass
			// therefore keeps the field at "all", and the next pass runs in full again.
			if ("all".equals(syncMode)) {
				LocalSettings.getInstance(LaBiForLewaApp.getInstance())
						.setSyncMode("new");
				syncMode = "new";
			}

			// In manual mode, when this pass uploaded something and no contact event is already
			// waiting, a follow-up event with operation DELETE and trigger REMOTE is queued one
			// second ahead.
			if (!LaBiForLewaService.isAutoSync()
					&& !syncEngine.hasWaitingEvent(ServiceType.CONTACT)
					&& hasChanges) {
				SyncEvent syncEvent;
				syncEvent = new SyncEvent();
				syncEvent.setOperation(Operation.DELETE);
				syncEvent.setServiceType(ServiceType.CONTACT);
				final Long current = System.currentTimeMillis();
				syncEvent.setCreatedTime(current);
				syncEvent.setScheduledTime(current + 1000);
				syncEvent.setTrigger(Trigger.REMOTE);
				syncEngine.addSyncEvent(syncEvent);
			}

		} catch (NestedException e) {
			e.printStackTrace();
			syncEngine.removeSyncEvent(true);
			return;
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
			DebugLog.log("ContactService", "sync contact Error");
		}

		if (success) {
			syncEngine.removeSyncEvent(true);
			LaBiForLewaService.feedbackResult(true, 1);
		} else {
			syncEngine.removeSyncEvent(false);
			LaBiForLewaService.feedbackResult(false, 1);
		}

	}

	/**
	 * Counters shared by every phase. Each phase resets the ones it uses before its loops, so the
	 * phases must run one after another. processedCount and pendingCount feed sendProgress, and
	 * the three index fields are positions in the change lists.
	 */
	private int pendingCount;
	private int processedCount;
	private int batchIndex = 0;
	private int batchSize = 20;
	private int uploadIndex = 0;
	private int updateIndex = 0;
	private int deleteIndex = 0;
	private int newItemCount;
	private int updateItemCount;
	private int deleteItemCount;
	private boolean hasChanges = false;
	private String syncMode;

	/**
	 * Reused across batches. Holds the change entries sent in the current batch, in request order,
	 * so the reply can be mapped back to local ids.
	 */
	private Vector<AccountInfo> contactUploadList = null;
	private Vector<SyncItem> contactSvrUpdateList = null;

	/**
	 * Uploads new, updated and deleted local contacts in three consecutive loops, calling
	 * sync.contacts.add, .set or .del once per batch. tbl_cnt is written only after a RESULT
	 * reply. Example: 100 new contacts without photos on a phone use batchSize 40, so requests go
	 * out after items 40, 80 and 100. A non-RESULT reply throws and ends the pass, while earlier
	 * batches keep their tbl_cnt rows.
	 */
	private void uploadContactChanges() throws Exception {
		DebugLog.log("ContactService", "syncContactToSvr() start");
		newItemCount = contactChangeSet.newContacts != null ? contactChangeSet.newContacts
				.size() : 0;
		updateItemCount = contactChangeSet.updatedContacts != null ? contactChangeSet.updatedContacts
				.size() : 0;
		deleteItemCount = contactChangeSet.deletedContacts != null ? contactChangeSet.deletedContacts
				.size() : 0;
		DebugLog.log("ContactService", "newItemSize:" + newItemCount);
		DebugLog.log("ContactService", "updateItemSize:" + updateItemCount);
		DebugLog.log("ContactService", "deleteItemSize:" + deleteItemCount);
		pendingCount = newItemCount + updateItemCount + deleteItemCount;
		if (pendingCount <= 0) {
			return;
		}
		hasChanges = true;
		processedCount = 0;
		LaBiForLewaService.sendProgress("c2s", processedCount, pendingCount,
				1);

		uploadIndex = 0;
		updateIndex = 0;
		deleteIndex = 0;

		if (contactUploadList != null) {
			contactUploadList.clear();
		} else {
			contactUploadList = new Vector<AccountInfo>();
		}

		// Contacts are loaded in one bulk call keyed by uid. An entry whose contact is not found
		// is counted as processed but never sent, and the flush check below runs only for entries
		// whose contact loaded.
		if (newItemCount > 0 && newItemCount > uploadIndex) {
			final Hashtable<String, Contact> loaded = contactManager
					.bulkLoad(contactChangeSet.newContacts);
			moveUpdatedToEnd(contactChangeSet.newContacts, loaded);
			DebugLog.log("ContactService", "sync new contact");
			batchSize = getBatchSize();

			final ValueList valueList = new ValueList();
			while (uploadIndex < newItemCount) {
				final AccountInfo info = contactChangeSet.newContacts
						.get(uploadIndex++);
				++processedCount;

				Contact contact;
				final String uuid = info.getUid();
				final String listStamp = info.getRevision();
				contact = loaded.get(uuid);
				if (contact != null) {
					if (!XmlUtils.isBlank(String
							.valueOf(contact.getLocalUid()))) {

						contactUploadList.add(info);
						// New contacts go up without a global uid and carry the listed revision as
						// their list stamp.
						contact.clearGlobalUid();
						contact.setListStamp(listStamp);
						valueList.addElement(contact);
					}

					// A contact with photo state 1 gets its photo loaded and shrinks the batch to
					// getSmallBatchSize(). The batch is then flushed at the next multiple of 5 (10
					// on tablets) instead of 40 (80). moveUpdatedToEnd puts these contacts last so
					// earlier batches keep the full size.
					if (1 == contact.getPhotoState()) {
						contactManager.loadPhoto(contact);
						batchSize = getSmallBatchSize();
					}
					if ((uploadIndex % batchSize == 0)
							|| (uploadIndex == newItemCount)) {
						batchSize = getBatchSize();
						if (valueList.getElements().size() > 0) {
							// This check runs before every request. When isCancelRequested() is true the
							// whole pass aborts with NestedException, which runSync treats as a
							// cancel and reports no result.
							if (this.syncEngine.isCancelRequested()) {
								throw new NestedException("sync canceled");
							}

							final GuidTimeList result = (GuidTimeList) HttpUtils.squeeze(
									valueList.toXml(), "sync.contacts.add",
									contactUploadParser);
							if ((result == null)
									|| (result.getType() != Packet.IqType.RESULT)) {
								throw new Exception(
										" sync new contact response Error");
							}
							// The i-th guid in the reply is stored against the i-th queued entry,
							// so the mapping relies on the reply listing guids in request order.
							// Queued entries beyond the end of the reply get no tbl_cnt row.
							final List<String> guids = result.getGuids();
							if (guids != null && contactUploadList != null) {
								final List<String> keys = new ArrayList<String>();
								final List<String> value = new ArrayList<String>();
								for (int i = 0; i < guids.size(); i++) {

									keys.add(contactUploadList.get(i).getUid());
									// Each tbl_cnt value is "<getRevision>-<guid>-<getStarred>". For
									// example, "7", "9001" and "0" give "7-9001-0".
									value.add(contactUploadList.get(i)
											.getRevision()
											+ "-"
											+ guids.get(i)
											+ "-"
											+ contactUploadList.get(i)
													.getStarred());


								}
								// 添加tbl_cnt表数据

								contactTable.replaceBatch(keys, value);
								LaBiForLewaService.sendProgress("c2s",processedCount, pendingCount,1);
							}
						}
						// The queue and payload are cleared even when nothing was sent, so skipped
						// entries never leak into the next batch.
						contactUploadList.clear();
						valueList.clear();
					}
				}

			}
			loaded.clear();
		}

		// Updates send each contact with its known guid. On success, the tbl_cnt rows are
		// overwritten with values built from the change entries themselves; the reply is only
		// checked for its type.
		if (updateItemCount > 0 && updateItemCount > updateIndex) {
			final Hashtable<String, Contact> loaded = contactManager
					.bulkLoad(contactChangeSet.updatedContacts);
			moveUpdatedToEnd(contactChangeSet.updatedContacts, loaded);
			DebugLog.log("ContactService", " sync update contact");
			contactUploadList.clear();
			batchSize = getBatchSize();
			final ValueList valueList = new ValueList();
			while (updateIndex < updateItemCount) {
				final AccountInfo info = contactChangeSet.updatedContacts
						.get(updateIndex++);
				++processedCount;

				Contact contact;
				final String uuid = info.getUid();
				final String listStamp = info.getRevision();
				final String guid = info.getGuid();
				contact = loaded.get(uuid);
				if (contact != null) {
					if (!XmlUtils.isBlank(String
							.valueOf(contact.getLocalUid()))) {
						contactUploadList.add(info);
						contact.setGlobalUid(guid);
						contact.setListStamp(listStamp);
						valueList.addElement(contact);
					}
					if (1 == contact.getPhotoState()) {
						contactManager.loadPhoto(contact);
						batchSize = getSmallBatchSize();
					}
					if ((updateIndex % batchSize == 0)
							|| (updateIndex == updateItemCount)) {
						batchSize = getBatchSize();
						if (valueList.getElements().size() > 0) {
							if (this.syncEngine.isCancelRequested()) {
								throw new NestedException("sync canceled");
							}

							final GuidTimeList result = (GuidTimeList) HttpUtils.squeeze(
									valueList.toXml(), "sync.contacts.set",
									contactUploadParser);
							if ((result == null)
									|| (result.getType() != Packet.IqType.RESULT)) {
								throw new Exception(
										"sync update contact response Error");
							}
							if (contactUploadList != null) {
								final List<String> keys = new ArrayList<String>();
								final List<String> value = new ArrayList<String>();
								for (final AccountInfo uploaded : contactUploadList) {
									keys.add(uploaded.getUid());
									value.add(uploaded.getRevision() + "-"
											+ uploaded.getGuid() + "-"
											+ uploaded.getStarred());
								}
								// 更新tbl_cnt表
								contactTable.updateBatch(keys, value);
								LaBiForLewaService.sendProgress("c2s",processedCount, pendingCount,1);
							}
						}
						contactUploadList.clear();
						valueList.clear();
					}
				}
			}
		}

		// Deletes need no local lookup: a bare Contact is built from the entry's uid, guid and
		// revision. No photo is loaded here, so batches keep the full size.
		if (deleteItemCount > 0 && deleteItemCount > deleteIndex) {
			DebugLog.log("ContactService", " have delete contact");
			batchSize = getBatchSize();
			contactUploadList.clear();
			final ValueList valueList = new ValueList();
			while (deleteIndex < deleteItemCount) {
				final AccountInfo info = contactChangeSet.deletedContacts
						.get(deleteIndex++);
				++processedCount;
				// Every deleted entry is queued for removal from tbl_cnt, including entries
				// lacking a uid, getGuid or getRevision, which are not sent. The queued keys are
				// removed only when their batch also sends at least one complete item.
				contactUploadList.add(info);
				if (!XmlUtils.isBlank(info.getUid())
						&& !XmlUtils.isBlank(info.getGuid())
						&& !XmlUtils.isBlank(info.getRevision())) {
					final Contact contact = new Contact();

					contact.setLocalUid(info.getUid());
					contact.setGlobalUid(info.getGuid());
					contact.setListStamp(info.getRevision());
					valueList.addElement(contact);

				}

				if ((deleteIndex % batchSize == 0)
						|| (deleteIndex == deleteItemCount)) {
					if (valueList.getElements().size() > 0) {
						if (this.syncEngine.isCancelRequested()) {
							throw new NestedException("sync canceled");
						}
						final GuidTimeList result = (GuidTimeList) HttpUtils.squeeze(
								valueList.toXml(), "sync.contacts.del",
								contactUploadParser);
						if ((result == null)
								|| (result.getType() != Packet.IqType.RESULT)) {
							throw new Exception(
									"sync delete contact response Error");
						}
						if (contactUploadList != null) {
							final List<String> keys = new ArrayList<String>();
							for (final AccountInfo uploaded : contactUploadList) {

								keys.add(uploaded.getUid());
							}
							// 删除tbl_cnt表数据
							contactTable.removeBatch(keys);
							LaBiForLewaService.sendProgress("c2s",processedCount, pendingCount,1);
						}
					}
					contactUploadList.clear();
					valueList.clear();
				}
			}
		}
	}

	// Items whose contact has photo state 1 are moved to the end of the list.
	private static void moveUpdatedToEnd(Vector<AccountInfo> uploadList,
			Hashtable<String, Contact> contacts) {
		// Removing an item shifts later items left, so i steps back and size shrinks to avoid
		// revisiting moved items. Example: [a*, b, c*, d], with * for photo state 1, ends as [b,
		// d, a*, c*], and the photo entries keep their relative order. Entries whose uid is not in
		// contacts stay in place.
		int size = uploadList.size();

		for (int i = 0; i < size; i++) {
			AccountInfo info = uploadList.get(i);
			Contact contact = contacts.get(info.getUid());
			if (contact != null && 1 == contact.getPhotoState()) {
				uploadList.remove(i);
				uploadList.add(info);
				size--;
				i--;
			}

		}
	}

	/**
	 * Reads version and starred for the given raw contact ids in one query and builds each tbl_cnt
	 * value, pairing keys and contacts by index. Keys are joined unquoted into "_id IN (...)", so
	 * each must be a bare row id. Example: key "12" with version 3, starred 1 and global uid 9001
	 * gives "3-9001-1" and list stamp "3". A key with no row gives just "9001" and an empty list
	 * stamp. Returns null when no cursor comes back.
	 */
	private static List<String> queryContactKeys(List<String> keys,
			List<Contact> contacts) {
		DebugLog.log("ContactService", "bulkLoad contact");
		StringBuffer buffer = new StringBuffer();
		buffer.append("(");
		for (int i = 0; i < keys.size(); i++) {
			if (i < keys.size() - 1) {
				buffer.append(keys.get(i) + ",");
			} else {
				buffer.append(keys.get(i));
			}
		}
		buffer.append(")");
		DebugLog.log("ContactService", "bulkLoadValue: sqlwher is " + buffer);
		Cursor cursor = LaBiForLewaApp
				.getInstance()
				.getContentResolver()
				.query(RawContacts.CONTENT_URI,
						new String[] { "_id", "version", "starred" },
						"_id IN " + buffer, null, null);
		if (cursor == null) {
			return null;
		}
		List<String> values = new ArrayList<String>();
		Hashtable<String, String[]> rows = new Hashtable<String, String[]>();
		int idIndex = cursor.getColumnIndexOrThrow("_id");
		int versionIndex = cursor.getColumnIndexOrThrow("version");
		int starredIndex = cursor.getColumnIndexOrThrow("starred");
		while (cursor.moveToNext()) {
			DebugLog.log("ContactService",
					"bulkLoadValue: id is " + cursor.getString(idIndex));
			String id = cursor.getString(idIndex);
			if (id != null) {
				String[] row = new String[2];
				row[0] = cursor.getString(versionIndex);
				row[1] = cursor.getString(starredIndex);
				rows.put(id, row);
			}
		}
		cursor.close();
		for (int i = 0; i < keys.size(); i++) {
			String[] row = rows.get(keys.get(i));
			Contact contact = contacts.get(i);
			if (row != null) {
				contact.setListStamp(row[0]);
				values.add(row[0] + "-" + contact.getGlobalUid() + "-"
						+ row[1]);
			} else {
				contact.setListStamp("");
				values.add(String.valueOf(contact.getGlobalUid()));
			}
		}
		DebugLog.log("ContactService",
				"bulkLoadValue: keysize is " + keys.size());
		DebugLog.log("ContactService",
				"bulkLoadValue: valuesize is " + values.size());
		return values;
	}

	/**
	 * Applies the server operations in contactOps. They are first split into add, set and del
	 * lists, and each list is then handled in batches that end with an acknowledgement through
	 * sync.contactsS2C.set whenever there is something to confirm. The largest action time among
	 * handled items becomes the new contact stamp. Example: stamp "500" with handled times 480 and
	 * 620 stores "620"; if all times are at or below 500, the stamp is left unchanged.
	 */
	private void syncContactsFromServer() throws Exception {
		long maxTimeStamp = Long.MIN_VALUE;
		pendingCount = contactChangeSet.contactOps != null ? contactChangeSet.contactOps
				.size() : 0;
		if (pendingCount <= 0) {
			return;
		}
		processedCount = 0;
		if(syncing){
			LaBiForLewaService.sendProgress("s2c", processedCount,
					pendingCount, 2);
		}else{
			LaBiForLewaService.sendProgress("s2c", processedCount,
					pendingCount, 1);

		}

		batchIndex = 0;
		// Both branches give 20, so download batches are the same size on tablets and phones.
		batchSize = DeviceInfo.isTablet() ? 20 : 20;
		List<SyncItem> addSvrList = null;
		List<SyncItem> setSvrList = null;
		List<SyncItem> delSvrList = null;
		for (int i = 0; i < pendingCount; i++) {
			SyncItem item = contactChangeSet.contactOps.get(i);
			// getAction holds the server action: "set" updates, "del" deletes, anything else adds. A
			// "set" for a contact missing locally becomes an add with luid "-1". Long.parseLong
			// throws on a non-numeric luid, which fails the pass.
			if (item.getAction().equals("set")) {
				long guid = Long.parseLong(item.getLuid());
				if (!contactManager.rawContactExists(guid)) {
					DebugLog.log("ContactService",
							"Tried to update a non existing contact. Creating a new one.");
					item.setLuid("-1");
					if (addSvrList == null) {
						addSvrList = new ArrayList<SyncItem>();
					}
					addSvrList.add(item);
					DebugLog.log(
							"ContactService",
							"Add item(luid = " + item.getLuid()
									+ " , guid = " + item.getGuid()
									+ " ) into addSvrList");

				} else {
					if (setSvrList == null) {
						setSvrList = new ArrayList<SyncItem>();
					}
					setSvrList.add(item);
					DebugLog.log(
							"ContactService",
							"Add item(luid = " + item.getLuid()
									+ " , guid = " + item.getGuid()
									+ " ) into setSvrList");
				}
			} else if (item.getAction().equals("del")) {
				if (delSvrList == null) {
					delSvrList = new ArrayList<SyncItem>();
				}
				delSvrList.add(item);
				DebugLog.log("ContactService",
						"Add item(luid = " + item.getLuid() + " , guid = "
								+ item.getGuid() + " ) into delSvrList");
			} else {
				if (addSvrList == null) {
					addSvrList = new ArrayList<SyncItem>();
				}
				addSvrList.add(item);
				DebugLog.log("ContactService",
						"Add item(luid = " + item.getLuid() + " , guid = "
								+ item.getGuid() + " ) into addSvrList");
			}

		}

		List<SyncItem> statusSyncList = new ArrayList<SyncItem>();

		if (addSvrList != null) {
			// insert from server
			DebugLog.log("ContactService", "syncContactFromSvr() addSvrList = "
					+ addSvrList.size());
			// Items with getSyncable false are not requested but are still acknowledged in the
			// same batch. Syncable ones are acknowledged only after a downloaded contact with the
			// same global uid has been inserted and both luid and guid are non-blank.
			GuidList guids = new GuidList();
			for (int i = 0, addSize = addSvrList.size(); i < addSize;) {
				processedCount++;
				final SyncItem item = addSvrList.get(i++);
				statusSyncList.add(item);
				if (item.getSyncable()) {
					guids.addGuid(item.getGuid());
					DebugLog.log("ContactService",
							"syncContactFromSvr() add S2C request guid"
									+ item.getGuid());
				} else {
					DebugLog.log("ContactService",
							"syncContactFromSvr() not really add guid"
									+ item.getGuid());
				}

				if ((i % batchSize == 0) || (i == addSize)) {
					if (this.syncEngine.isCancelRequested()) {
						throw new NestedException("sync canceled");
					}
					SyncItemList contactList = null;
					SyncItemBatch resultList = null;
					if (guids.getSize() > 0) {
						contactList = (SyncItemList) HttpUtils.squeeze(guids.toXml(),
								"sync.contactsS2C.get", contactDetailParser);

						if ((contactList == null)
								|| (contactList.getType() != Packet.IqType.RESULT)) {
							throw new Exception(
									"sync contact infor from server Error");
						}
						List<Contact> add = contactList.getItems();
						if (add == null) {
							throw new Exception(
									"sync contact infor from server Error");
						}
						if (add.size() > 0) {

							DebugLog.log("ContactService",
									"syncContactFromSvr() bulkAdd start");
							// queryContactKeys pairs the returned ids with add by position, so
							// insertContacts must return them in the same order as add.
							List<String> luid = contactManager.insertContacts(add);
							DebugLog.log("ContactService",
									"syncContactFromSvr() bulkAdd finish");

							DebugLog.log("ContactService",
									"syncContactFromSvr() bulkLoadValue start");
							List<String> values = queryContactKeys(luid, add);
							DebugLog.log("ContactService",
									"syncContactFromSvr() bulkLoadValue finish");

							DebugLog.log("ContactService",
									"syncContactFromSvr() batchAdd start");
							contactTable.replaceBatch(luid, values);
							DebugLog.log("ContactService",
									"syncContactFromSvr() batchAdd finish");

							// Matching is by global uid. The item takes the new local id and the
							// list stamp just read, and is flagged with setDeleted(true). An item
							// whose contact is missing from the reply is neither acknowledged nor
							// counted toward the stamp.
							for (int j = 0; j < add.size(); j++) {
								final Contact contact = add.get(j);
								SyncItem syncItem = findContactByGuid(
										statusSyncList, contact.getGlobalUid());
								if (syncItem != null) {
									syncItem.setLuid(String.valueOf(contact.getLocalUid()));
									syncItem.setClistamp(contact.getListStamp());
									syncItem.setDeleted(true);
									if (!XmlUtils.isBlank(syncItem.getLuid())
											&& !XmlUtils.isBlank(syncItem
													.getGuid())) {
										if (resultList == null) {
											resultList = new SyncItemBatch();
										}
										resultList.addItem(syncItem);
									}

									if (syncItem.getActime() > maxTimeStamp) {
										maxTimeStamp = syncItem.getActime();
									}
								}
							}
						}

					}
					// This loop runs even when no guid was requested, which is how a batch made up
					// only of non-syncable items still gets acknowledged.
					for (int j = 0; j < statusSyncList.size(); j++) {
						SyncItem syncItem = statusSyncList.get(j);
						if (syncItem != null && !syncItem.getSyncable()) {
							if (resultList == null) {
								resultList = new SyncItemBatch();
							}
							resultList.addItem(syncItem);
						}

					}

					// mark remote items as synced
					if (resultList != null) {
						final Packet feedback = HttpUtils.squeeze(
								resultList.toXml(), "sync.contactsS2C.set",
								timestampParser);
						if ((feedback == null)
								|| (feedback.getType() != Packet.IqType.RESULT)) {
							throw new Exception(
									"feed back sync contact info Error");
						}
					}
					// Cleared for each batch, so findContactByGuid searches only the items of the
					// current batch.
					statusSyncList.clear();
					guids.clear();
					if(syncing){
						LaBiForLewaService.sendProgress("s2c", processedCount,pendingCount, 2);
					}else{
						LaBiForLewaService.sendProgress("s2c", processedCount,pendingCount, 1);
						
					}
				}
			}
		}

		if (setSvrList != null) {
			// update from server
			DebugLog.log("ContactService", "syncContactFromSvr() setSvrList = "
					+ setSvrList.size());
			// Updates request the full contact for every item. Each downloaded contact takes its
			// local id from the matching item before updateContacts runs, and the ids that call
			// returns become the tbl_cnt keys.
			GuidList guids = new GuidList();
			for (int i = 0, setSize = setSvrList.size(); i < setSize;) {
				processedCount++;
				final SyncItem item = setSvrList.get(i++);
				statusSyncList.add(item);
				guids.addGuid(item.getGuid());
				if ((i % batchSize == 0) || (i == setSize)) {
					if (this.syncEngine.isCancelRequested()) {
						throw new NestedException("sync canceled");
					}
					SyncItemList contactList = null;
					SyncItemBatch resultList = null;
					if (guids.getSize() > 0) {
						contactList = (SyncItemList) HttpUtils.squeeze(guids.toXml(),
								"sync.contactsS2C.get", contactDetailParser);

						if ((contactList == null)
								|| (contactList.getType() != Packet.IqType.RESULT)) {
							throw new Exception(
									"sync contact infor from server Error");
						}
						List<Contact> add = contactList.getItems();
						if (add == null) {
							throw new Exception(
									"sync contact infor from server Error");
						}
						if (add.size() > 0) {

							for (int j = 0; j < add.size(); j++) {
								final Contact contact = add.get(j);
								SyncItem syncItem = findContactByGuid(
										statusSyncList, contact.getGlobalUid());
								if (syncItem != null) {
									contact.setLocalUid(syncItem.getLuid());
								}
							}

							DebugLog.log("ContactService",
									"syncContactFromSvr() bulkUpdate start");
							List<String> luid = contactManager
									.updateContacts(add);
							DebugLog.log("ContactService",
									"syncContactFromSvr() bulkUpdate finish");

							DebugLog.log("ContactService",
									"syncContactFromSvr() bulkLoadValue start");
							List<String> values = queryContactKeys(luid, add);
							DebugLog.log("ContactService",
									"syncContactFromSvr() bulkLoadValue finish");

							DebugLog.log("ContactService",
									"syncContactFromSvr() batchUpdate start");
							contactTable.updateBatch(luid, values);
							DebugLog.log("ContactService",
									"syncContactFromSvr() batchUpdate finish");

							for (int j = 0; j < add.size(); j++) {
								final Contact contact = add.get(j);
								SyncItem syncItem = findContactByGuid(
										statusSyncList, contact.getGlobalUid());
								if (syncItem != null) {
									syncItem.setClistamp(contact.getListStamp());
									syncItem.setDeleted(true);
									if (!XmlUtils.isBlank(syncItem.getLuid())
											&& !XmlUtils.isBlank(syncItem
													.getGuid())) {
										if (resultList == null) {
											resultList = new SyncItemBatch();
										}
										resultList.addItem(syncItem);
									}

									if (syncItem.getActime() > maxTimeStamp) {
										maxTimeStamp = syncItem.getActime();
									}

								}
							}
						}

					}
					// mark remote items as synced
					if (resultList != null) {
						final Packet feedback = HttpUtils.squeeze(
								resultList.toXml(), "sync.contactsS2C.set",
								timestampParser);
						if ((feedback == null)
								|| (feedback.getType() != Packet.IqType.RESULT)) {
							throw new Exception(
									"feed back sync contact info Error");
						}
					}
					statusSyncList.clear();
					guids.clear();
					if(syncing){
						LaBiForLewaService.sendProgress("s2c", processedCount,pendingCount, 2);
					}else{
						LaBiForLewaService.sendProgress("s2c", processedCount,pendingCount, 1);
						
					}

				}
			}
		}

		if (delSvrList != null) {

			// delete confirmed from server
			DebugLog.log("ContactService", "syncContactFromSvr() delSvrList = "
					+ delSvrList.size());

			// Deletes need no download. Only enabled items are removed locally and from tbl_cnt.
			// Every item with a non-blank luid and guid is acknowledged, and every item's action
			// time counts toward the stamp, whether enabled or not.
			for (int i = 0, delSize = delSvrList.size(); i < delSize;) {
				processedCount++;
				final SyncItem item = delSvrList.get(i++);
				statusSyncList.add(item);
				if ((i % batchSize == 0) || (i == delSize)) {
					if (this.syncEngine.isCancelRequested()) {
						throw new NestedException("sync canceled");
					}
					List<String> delete = null;
					SyncItemBatch resultList = null;
					for (SyncItem syncItem : statusSyncList) {
						if (syncItem.getEnabled()) {
							if (delete == null) {
								delete = new ArrayList<String>();
							}
							delete.add(syncItem.getLuid());
						}
						if (!XmlUtils.isBlank(syncItem.getLuid())
								&& !XmlUtils.isBlank(syncItem.getGuid())) {
							if (resultList == null) {

								resultList = new SyncItemBatch();
							}
							resultList.addItem(syncItem);
						}
						if (syncItem.getActime() > maxTimeStamp) {
							maxTimeStamp = syncItem.getActime();
						}

					}
					if (delete != null) {
						DebugLog.log("ContactService",
								"syncContactFromSvr() bulkDelete start");
						contactManager.bulkDelete(delete); // 删除联系人
						DebugLog.log("ContactService",
								"syncContactFromSvr() bulkDelete finish");
						DebugLog.log("ContactService",
								"syncContactFromSvr() batchRemove start");
						contactTable.removeBatch(delete); // 删除tbl_cnt表
						DebugLog.log("ContactService",
								"syncContactFromSvr() batchRemove finish");
					}
					// mark remote items as synced

					if (resultList != null) {
						final Packet feedback = HttpUtils.squeeze(
								resultList.toXml(), "sync.contactsS2C.set",
								timestampParser);
						if ((feedback == null)
								|| (feedback.getType() != Packet.IqType.RESULT)) {
							throw new Exception(
									"feed back sync contact info Error");
						}
					}
					statusSyncList.clear();

					if(syncing){
						LaBiForLewaService.sendProgress("s2c", processedCount,pendingCount, 2);
					}else{
						LaBiForLewaService.sendProgress("s2c", processedCount,pendingCount, 1);
						
					}
				}
			}

		}

		// contactSvrStamp must hold a number here. syncContact's DELETE and ALL branches load it
		// with "0" as the default, and fetchContactSyncInfo sets "1" in "all" mode.
		if (maxTimeStamp != Long.MIN_VALUE
				&& maxTimeStamp > Long.parseLong(contactSvrStamp)) {
			contactSvrStamp = String.valueOf(maxTimeStamp);
			LocalSettings.getInstance(LaBiForLewaApp.getInstance())
					.setContactSvrStamp(contactSvrStamp);
		}
	}

	/**
	 * syncStatus picks how the change set is filled. ADD only scans local changes. DELETE fetches
	 * server operations only when the stored server time is newer than the stored stamp. ALL scans
	 * local changes, fetches everything and calls applyContactOps before normalizing. Uploads run
	 * before server changes are applied, and syncStatus must be set before this runs.
	 */
	private void syncContact() throws Exception {

		DebugLog.log("ContactService", "syncContact() start");

		if (syncStatus.getValue() == Operation.ADD.getValue()) {
			contactChangeSet.filterContacts();
		} else if (syncStatus.getValue() == Operation.DELETE.getValue()) {
			contactSvrStamp = LocalSettings.getInstance(
					LaBiForLewaApp.getInstance()).getContactSvrStamp();
			if (contactSvrStamp == null)
				contactSvrStamp = "0";
			contactSvrTime = LocalSettings.getInstance(LaBiForLewaApp.getInstance())
					.getContactSvrTime();
			if (contactSvrTime == null)
				contactSvrTime = "0";
			DebugLog.log("ContactService", "cntLastSvr:" + contactSvrStamp);
			DebugLog.log("ContactService", "tmCnt:" + contactSvrTime);
			// Example: tmCnt "900" against stamp "850" fetches. Equal values, or a missing time
			// read as "0", skip the fetch, and contactOps stays as runSync cleared it.
			if (Long.parseLong(contactSvrTime) > Long.parseLong(contactSvrStamp)) {
				fetchContactSyncInfo();
				contactChangeSet.normalizeContactOps();
			}

		} else if (syncStatus.getValue() == Operation.ALL.getValue()) {
			contactChangeSet.filterContacts();
			contactSvrStamp = LocalSettings.getInstance(
					LaBiForLewaApp.getInstance()).getContactSvrStamp();
			if (contactSvrStamp == null)
				contactSvrStamp = "0";
			fetchContactSyncInfo();
			contactChangeSet.applyContactOps();
			contactChangeSet.normalizeContactOps();

		}

		uploadContactChanges();
		syncContactsFromServer();

	}

	/**
	 * Group counters and queues mirror the contact ones. Each StringTriple holds the local group
	 * id first, the group id used in requests second, and the value written after the dash in
	 * tbl_cgs third.
	 */
	private int newGroupCount;
	private int updateGroupCount;
	private int deleteGroupCount;
	private Vector<StringTriple> groupUploadList = null;
	private Vector<SyncRecord> groupSvrUpdateList = null;

	/**
	 * Per-batch queues for member uploads and for members to acknowledge; both are cleared after
	 * each flush.
	 */
	private Vector<ContactGroupRecord> memberUploadList;

	private Vector<ContactRecord> memberSvrList;

	private GroupManager groupManager;


	private ContactSyncFilter groupChangeSet;

	/**
	 * Sends locally added and removed memberships in batches of 100 through
	 * sync.ContactGroupMember.add and .del, skipping records with a blank lid or luid. After a
	 * RESULT reply, the sent records are added to or removed from groupChangeSet. Unlike the other
	 * uploads, it sends no progress and leaves hasChanges untouched.
	 */
	private void uploadGroupMemberChanges() throws Exception {
		int size;
		newItemCount = groupChangeSet.newMembers != null ? groupChangeSet.newMembers
				.size() : 0;
		deleteItemCount = groupChangeSet.deletedMembers != null ? groupChangeSet.deletedMembers
				.size() : 0;

		DebugLog.log("ContactService", "newGroupMemberSize:" + newItemCount);
		DebugLog.log("ContactService", "deleteGroupMemberSize:"
				+ deleteItemCount);
		pendingCount = newItemCount + deleteItemCount;
		if (pendingCount <= 0) {
			return;
		}
		uploadIndex = 0;
		deleteIndex = 0;
		batchSize = 100;
		if (memberUploadList != null) {
			memberUploadList.clear();
		} else {
			memberUploadList = new Vector<ContactGroupRecord>();
		}
		if (newItemCount > 0 && newItemCount > uploadIndex) {

			DebugLog.log("ContactService", "sync new group member");
			ContactRefList refList = new ContactRefList();
			while (uploadIndex < newItemCount) {
				ContactGroupRecord record = groupChangeSet.newMembers
						.get(uploadIndex++);
				if (!XmlUtils.isBlank(record.getLid())
						&& !XmlUtils.isBlank(record.getLuid())) {
					memberUploadList.add(record);
					refList.addItem(record);
				}
				if (uploadIndex % batchSize == 0 || uploadIndex == newItemCount) {

					List<ContactGroupRecord> items = refList.getItems();
					if (items.size() > 0) {
						if (this.syncEngine.isCancelRequested()) {
							throw new NestedException("sync canceled");
						}
						Packet result = HttpUtils.squeeze(refList.toXml(),
								"sync.ContactGroupMember.add", timestampParser);
						if ((result == null)
								|| (result.getType() != Packet.IqType.RESULT)) {
							throw new Exception("sync new group member Error");
						}
						// Only the records actually sent in this batch are recorded, not every
						// entry that was read.
						size = memberUploadList.size();
						for (int i = 0; i < size; i++) {
							groupChangeSet.addMemberRecord((memberUploadList
									.get(i)));
						}
					}
					memberUploadList.clear();
					refList.clear();
				}
			}
		}

		if (deleteItemCount > 0 && deleteItemCount > deleteIndex) {

			DebugLog.log("ContactService", " sync delete group member");
			memberUploadList.clear();
			ContactRefList refList = new ContactRefList();
			while (deleteIndex < deleteItemCount) {
				ContactGroupRecord record = groupChangeSet.deletedMembers
						.get(deleteIndex++);
				if (!XmlUtils.isBlank(record.getLid())
						&& !XmlUtils.isBlank(record.getLuid())) {
					memberUploadList.add(record);
					refList.addItem(record);
				}
				if (deleteIndex % batchSize == 0
						|| deleteIndex == deleteItemCount) {
					List<ContactGroupRecord> items = refList.getItems();
					if (items.size() > 0) {
						if (this.syncEngine.isCancelRequested()) {
							throw new NestedException("sync canceled");
						}
						Packet result = HttpUtils.squeeze(refList.toXml(),
								"sync.ContactGroupMember.del", timestampParser);
						if ((result == null)
								|| (result.getType() != Packet.IqType.RESULT)) {
							throw new Exception(
									"sync delete group member Error");
						}
						size = memberUploadList.size();
						for (int i = 0; i < size; i++) {
							groupChangeSet
									.removeMemberRecord(memberUploadList.get(i));
						}
					}
					memberUploadList.clear();
					refList.clear();
				}
			}
		}
	}

	/**
	 * Collects the server's member changes into pendingMembers, 100 per page. Example: a reported
	 * count of 250 requests pages 1, 2 and 3 and then stops, because 250 is not above 300. A count
	 * of 0 stops after one request. The loop follows the count from the latest reply.
	 */
	private void fetchGroupMemberSync() throws Exception {

		int resultSize;
		if ("all".equals(syncMode)) {
			groupMemberSvrStamp = "1";
		}
		batchIndex = 0;
		batchSize = 100;
		cursor = null;
		if (groupChangeSet.pendingMembers != null) {
			groupChangeSet.pendingMembers.clear();
		}
		PageSyncItemV2 packet = new PageSyncItemV2();

		do {
			batchIndex++;
			packet.setSync(syncMode); // 设置同步模式
			packet.setNext(cursor);
			packet.setPrev(groupMemberSvrStamp);
			packet.setPage(String.valueOf(batchIndex));
			packet.setPages(String.valueOf(batchSize));

			if (this.syncEngine.isCancelRequested()) {
				throw new NestedException("sync canceled");
			}
			ContactGroupMemberQuery resultMember = (ContactGroupMemberQuery) HttpUtils.squeeze(
					packet.toXml(), "sync.ContactGroupMemberS2C.sync",
					memberSyncParser);
			if ((resultMember == null)
					|| (resultMember.getType() != Packet.IqType.RESULT)) {
				throw new Exception("get group member sync infor Error");
			}

			// Only the first page's timestamp is kept; later pages send that same value as next.
			if (cursor == null) {
				cursor = String.valueOf(resultMember.getTimestamp());
			}

			resultSize = resultMember.getCount();
			if (resultSize > 0) {
				List<ContactRecord> members = resultMember.getMembers();
				if (members != null && members.size() != 0) {
					if (groupChangeSet.pendingMembers == null) {
						groupChangeSet.pendingMembers = new Vector<ContactRecord>();
					}
					for (final ContactRecord r : members) {
						groupChangeSet.pendingMembers.add(r);
					}
				}
			}

		} while (resultSize > batchIndex * batchSize);
	}

	/**
	 * Applies pendingMembers locally and acknowledges them in batches of 100 through
	 * sync.ContactGroupMemberS2C.set, then raises the stored member stamp to the largest member
	 * timestamp seen. Members whose action is neither add nor del, and adds that are not editable,
	 * are still acknowledged when enabled. A null entry is skipped together with the flush check
	 * for its index.
	 */
	private void applyGroupMemberChanges() throws Exception {

		long maxTimeStamp = Long.MIN_VALUE;
		pendingCount = groupChangeSet.pendingMembers != null ? groupChangeSet.pendingMembers
				.size() : 0; // 挂起的联系人个数
		if (pendingCount <= 0) {

			return;
		}
		batchIndex = 0;
		batchSize = 100;
		if (memberSvrList != null) {
			memberSvrList.clear();
		} else {
			memberSvrList = new Vector<ContactRecord>();
		}
		while (batchIndex < pendingCount) {
			ContactRecord member = groupChangeSet.pendingMembers
					.get(batchIndex++);
			if (member != null) {
				// Adds apply only to editable members and deletes only to visible ones. A failed
				// local delete disables the member so it is left out of the acknowledgement.
				if (member.getAction().equals("add")) {
					if (member.getEditable()) {

						groupChangeSet.insertMemberIntoGroup(member,
								contactTable);
						groupChangeSet.syncGroupMember(member, contactTable);
					}
				} else if (member.getAction().equals("del")
						&& member.getVisible()) {
					try {
						groupManager.removeMembership(member);
						groupChangeSet.removeMemberFromGroup(member);
					} catch (Exception e) {
						e.printStackTrace();
						DebugLog.log("ContactService", "delete local member fail");
						member.setEnabled(false);
					}
				}

				// The largest getTimestamp seen becomes the stored group-member stamp below, and
				// that stamp only moves forward.
				if (member.getTimestamp() > maxTimeStamp) {
					maxTimeStamp = member.getTimestamp();
				}

				if (member.getEnabled()) {
					memberSvrList.add(member);
				}

				if ((batchIndex % batchSize == 0)
						|| (batchIndex == pendingCount)) {

					ContactItemList contactList = new ContactItemList();
					// A member is acknowledged only when it is enabled and its lid and luid
					// are non-blank.
					for (ContactRecord contactGroup : memberSvrList) {
						if (contactGroup.getEnabled()
								&& !XmlUtils.isBlank(contactGroup.getLid())
								&& !XmlUtils.isBlank(contactGroup.getLuid())) {
							contactList.addContact(contactGroup);
						}
					}
					if (contactList.getCount() > 0) {
						Packet feedback = HttpUtils.squeeze(contactList.toXml(),
								"sync.ContactGroupMemberS2C.set", timestampParser);
						if ((feedback == null)
								|| (feedback.getType() != Packet.IqType.RESULT)) {
							throw new Exception(
									"feed back sync group member infor Error");
						}
					}
					memberSvrList.clear();
				}
			}
		}
		// groupMemberSvrStamp must be numeric here. syncGroupMemberInfo's DELETE and ALL branches
		// load it with "0" as the default, and fetchGroupMemberSync sets "1" in "all" mode.
		if (maxTimeStamp != Long.MIN_VALUE
				&& maxTimeStamp > Long.parseLong(groupMemberSvrStamp)) {
			groupMemberSvrStamp = String.valueOf(maxTimeStamp);

			LocalSettings.getInstance(LaBiForLewaApp.getInstance())
					.setGroupMemberSvrStamp(groupMemberSvrStamp); // 服务器时间戳
		}

	}

	private String groupMemberSvrTime;

	/**
	 * The same three-way choice as syncContact, applied to memberships. ADD calls
	 * filterGroupMembers with contactTable. DELETE fetches when the stored member time exceeds the
	 * stamp. ALL filters, fetches and calls resolvePendingMembers. Uploads run before server
	 * changes are applied.
	 */
	private void syncGroupMemberInfo() throws Exception {

		DebugLog.log("ContactService", "syncGroupMembers() start");
		if (syncStatus.getValue() == Operation.ADD.getValue()) {

			groupChangeSet.filterGroupMembers(contactTable);

		} else if (syncStatus.getValue() == Operation.DELETE.getValue()) {
			groupMemberSvrStamp = LocalSettings.getInstance(
					LaBiForLewaApp.getInstance()).getGroupMemberSvrStamp();
			if (groupMemberSvrStamp == null)
				groupMemberSvrStamp = "0";
			groupMemberSvrTime = LocalSettings.getInstance(LaBiForLewaApp.getInstance())
					.getGroupMemberSvrTime();
			if (groupMemberSvrTime == null)
				groupMemberSvrTime = "0";
			DebugLog.log("ContactService", "cntgmLastSvr:"
					+ groupMemberSvrStamp);
			DebugLog.log("ContactService", "tmGM:" + groupMemberSvrTime);
			if (Long.parseLong(groupMemberSvrTime) > Long.parseLong(groupMemberSvrStamp)) {
				fetchGroupMemberSync();
			}

		} else if (syncStatus.getValue() == Operation.ALL.getValue()) {

			groupChangeSet.filterGroupMembers(contactTable);
			groupMemberSvrStamp = LocalSettings.getInstance(
					LaBiForLewaApp.getInstance()).getGroupMemberSvrStamp();
			if (groupMemberSvrStamp == null)
				groupMemberSvrStamp = "0";
			fetchGroupMemberSync();
			groupChangeSet.resolvePendingMembers();
		}

		uploadGroupMemberChanges();
		applyGroupMemberChanges();
	}

	/**
	 * Walks groupOps in batches of 50. Visible adds and all sets are collected for one
	 * sync.ContactGroupS2C.get per batch, while deletes of enabled records are applied locally at
	 * once. Downloaded groups are then inserted or updated and their records saved, and handled
	 * records are acknowledged. Adds that are not visible are never requested. processedCount
	 * grows, but no progress is sent.
	 */
	private void syncGroupsFromServer() throws Exception {
		long maxTimeStamp = Long.MIN_VALUE;
		pendingCount = groupChangeSet.groupOps != null ? groupChangeSet.groupOps
				.size() : 0;
		if (pendingCount <= 0) {

			return;
		}
		batchIndex = 0;
		batchSize = 50;
		processedCount = 0;
		if (groupSvrUpdateList != null) {
			groupSvrUpdateList.clear();
		} else {
			groupSvrUpdateList = new Vector<SyncRecord>();
		}
		GroupIdList groupList = new GroupIdList();
		while (batchIndex < pendingCount) {
			SyncRecord groupRecord = groupChangeSet.groupOps.get(batchIndex);
			batchIndex++;
			processedCount++;
			if (groupRecord.getAction().equals("add")) { // svr_add
				if (groupRecord.isVisibleFlag()) {
					groupList.addGid(groupRecord.getGuid());
				}
			} else if (groupRecord.getAction().equals("set")) { // svr_set
				groupList.addGid(groupRecord.getGuid());
			} else if (groupRecord.getAction().equals("del")) { // svr_delete
				// A delete counts as handled from the start and loses that flag only if the local
				// delete throws. A disabled delete stays flagged without touching local data, so
				// it can still be acknowledged.
				groupRecord.setDeleted(true);
				if (groupRecord.getEnabled()) {
					try {
						groupManager.deleteGroup(Long.parseLong(groupRecord
								.getGroupId()));
						groupChangeSet.deleteGroupRecord(groupRecord);
					} catch (Exception e) {
						e.printStackTrace();
						DebugLog.log("ContactService", "delete local group fail");
						groupRecord.setDeleted(false);
					}
				}
			}
			groupSvrUpdateList.add(groupRecord);
			// Each batch both requests details for the gids it collected and acknowledges its
			// records. groupSvrUpdateList holds every record of the batch, not only the requested
			// ones.
			if (batchIndex % batchSize == 0 || batchIndex == pendingCount) {
				if (groupList.getCount() > 0) {
					if (this.syncEngine.isCancelRequested()) {
						throw new NestedException("sync canceled");
					}

					ContactGroupSyncQuery resultSet = (ContactGroupSyncQuery) HttpUtils.squeeze(
							groupList.toXml(), "sync.ContactGroupS2C.get",
							groupDetailParser);
					if ((resultSet == null)
							|| resultSet.getType() != Packet.IqType.RESULT) {
						throw new Exception(" sync group info from server Error");
					}
					// Each downloaded group is matched by guid within the current batch, and an
					// exception while matching abandons the rest of this reply. A failed insert or
					// update clears the handled flag set by findGroupByGuid, which keeps the
					// record out of the acknowledgement.
					List<GroupItem> groups = resultSet.getEntries();
					if (groups != null && groupSvrUpdateList != null) {
						for (int i = 0; i < groups.size(); i++) {
							GroupItem group = groups.get(i);
							try {
								groupRecord = findGroupByGuid(groupSvrUpdateList,
										group.getGroupId());
							} catch (Exception e) {
								e.printStackTrace();
								break;
							}
							if (groupRecord != null) {
								if (groupRecord.getAction().equals("add")
										&& groupRecord.isVisibleFlag()) {
									long id = -1;
									try {
										id = groupManager.insertGroup(group);
									} catch (Exception e) {
										e.printStackTrace();
										DebugLog.log("ContactService",
												"add a group fail");
										groupRecord.setDeleted(false);
										continue;
									}
									groupRecord.setDeleted(true);

									groupRecord.setGroupId(String.valueOf(id));

									groupChangeSet.updateGroupRecord(groupRecord);
								} else if (groupRecord.getAction().equals("set")) {
									long id = -1;
									try {
										id = groupManager.updateGroup(Long
												.parseLong(groupRecord
														.getGroupId()), group);
									} catch (Exception e) {
										e.printStackTrace();
										DebugLog.log("ContactService",
												"update a group fail");
										groupRecord.setDeleted(false);
										continue;
									}
									groupRecord.setDeleted(true);
									// updateGroup may return a different id. When it does, the
									// record takes the new id and goes through updateGroupRecord;
									// an unchanged id goes through saveGroupRecord.
									if (groupRecord.getGroupId().equals(
											String.valueOf(id))) { // id 无变化
										groupChangeSet
												.saveGroupRecord(groupRecord);
									} else {
										groupRecord.setGroupId(String
												.valueOf(id));

										groupChangeSet
												.updateGroupRecord(groupRecord);
									}
								}
								// getTimestamp is parsed as a number, and its maximum becomes the
								// stored group stamp. A non-numeric value throws and fails the
								// pass.
								if (Long.parseLong(group.getTimestamp()) > maxTimeStamp) {
									maxTimeStamp = Long.parseLong(group
											.getTimestamp());
								}
							}
						}
					}

				}
				// The acknowledgement runs even for batches that requested no details, which is
				// how delete-only batches are confirmed. This reply fails only when it is null or
				// of type ERROR, whereas the other replies in this class must be RESULT.
				if (groupSvrUpdateList != null && groupSvrUpdateList.size() > 0) {
					ContactChangeList feedBackList = new ContactChangeList();

					for (SyncRecord feedBackGroup : groupSvrUpdateList) {

						// Only handled records that have a group id, a guid and a clistamp are
						// acknowledged.
						if (feedBackGroup.isDeletedFlag()
								&& !XmlUtils.isBlank(feedBackGroup.getGroupId())
								&& !XmlUtils.isBlank(feedBackGroup.getGuid())
								&& !XmlUtils.isBlank(feedBackGroup.getClistamp())) {

							feedBackList.addChange(feedBackGroup);
						}
					}
					if (feedBackList.getSize() > 0) {
						Packet feedback = HttpUtils.squeeze(feedBackList.toXml(),
								"sync.ContactGroupS2C.set", timestampParser);
						if ((feedback == null)
								|| (feedback.getType() == Packet.IqType.ERROR)) {
							throw new Exception(
									"feedback sync group from server Error");
						}
					}
				}
				groupList.clear();
				groupSvrUpdateList.clear();
			}

		}
		// Example: stamp "1" in "all" mode, with group timestamps "40" and "75", stores "75".
		if (maxTimeStamp != Long.MIN_VALUE
				&& maxTimeStamp > Long.parseLong(groupSvrStamp)) {
			groupSvrStamp = String.valueOf(maxTimeStamp);
			LocalSettings.getInstance(LaBiForLewaApp.getInstance())
					.setGroupSvrStamp(groupSvrStamp);
		}

	}

	/**
	 * Uploads new, updated and deleted local groups in batches of 50 through
	 * sync.ContactGroup.add, .set and .del, and updates tbl_cgs after each RESULT reply. Groups
	 * that fail to load, or load with a blank name, are counted but not sent. Any pending group
	 * raises hasChanges, yet no progress is reported.
	 */
	private void syncGroupsToServer() throws Exception {

		newGroupCount = groupChangeSet.newGroups != null ? groupChangeSet.newGroups
				.size() : 0;
		updateGroupCount = groupChangeSet.updatedGroups != null ? groupChangeSet.updatedGroups
				.size() : 0;
		deleteGroupCount = groupChangeSet.deletedGroups != null ? groupChangeSet.deletedGroups
				.size() : 0;

		DebugLog.log("ContactService", "new group :" + newGroupCount);
		DebugLog.log("ContactService", "update group :" + updateGroupCount);
		DebugLog.log("ContactService", "delete group :" + deleteGroupCount);

		pendingCount = newGroupCount + updateGroupCount + deleteGroupCount;
		if (pendingCount <= 0) { // nochange
			return;
		} else {
			hasChanges = true;
		}
		processedCount = 0;

		uploadIndex = 0; // 上传“add_new”数据索引
		updateIndex = 0; // 上传“set_update”数据索引
		deleteIndex = 0; // 上传“delete”数据索引
		batchSize = 50;
		if (groupUploadList != null) {
			groupUploadList.clear();
		} else {
			groupUploadList = new Vector<StringTriple>();
		}
		if (newGroupCount > 0 && newGroupCount > uploadIndex) {
			DebugLog.log("ContactService", "sync new group");
			RecordList groupList = new RecordList();
			while (uploadIndex < newGroupCount) {
				StringTriple localGroup = groupChangeSet.newGroups
						.get(uploadIndex);
				uploadIndex++;
				processedCount++;
				String localuid = localGroup.getFirst();
				GroupItem contactGroup = null;
				try {
					contactGroup = groupManager.loadGroup(localuid);
				} catch (Exception e) {
					e.printStackTrace();
					DebugLog.log("ContactService", "load new group fail");
				}
				if (contactGroup != null
						&& !XmlUtils.isBlank(String.valueOf(contactGroup
								.getLocalId()))
						&& !XmlUtils.isBlank(contactGroup.getGroupName())) {
					groupUploadList.add(localGroup);
					// New groups go up with their group id reset, and the reply's i-th guid is
					// paired with the i-th queued triple. Example: guid "77" for a triple whose
					// third value is "5" stores "77-5" under the triple's first value.
					contactGroup.resetGroupId();
					groupList.addElement(contactGroup);
				}
				if ((uploadIndex % batchSize == 0)
						|| (uploadIndex == newGroupCount)) {
					if (groupList.getElements().size() > 0) {
						if (this.syncEngine.isCancelRequested()) {
							throw new NestedException("sync canceled");
						}

						GuidTimeListV2 result = (GuidTimeListV2) HttpUtils.squeeze(
								groupList.toXml(), "sync.ContactGroup.add",
								groupUploadParser);
						if ((result == null)
								|| (result.getType() != Packet.IqType.RESULT)) {
							throw new Exception(
									"sync new contact response Error");
						}

						List<String> groupIds = result.getGuids();
						if (groupIds != null && groupUploadList != null) {
							List<String> key = new ArrayList<String>();
							List<String> value = new ArrayList<String>();
							for (int i = 0; i < groupIds.size(); i++) {
								key.add(groupUploadList.get(i).getFirst());
								value.add(groupIds.get(i)
										+ "-"
										+ groupUploadList.get(i)
												.getThird());
							}
							groupMemberTable.replaceBatch(key, value);
						}
					}
					groupUploadList.clear();
					groupList.clear();
				}
			}
		}
		if (updateGroupCount > 0 && updateGroupCount > updateIndex) { // 有修改的数据
			DebugLog.log("ContactService", " sync update group");
			groupUploadList.clear();
			RecordList groupList = new RecordList();

			while (updateIndex < updateGroupCount) {
				StringTriple localGroup = groupChangeSet.updatedGroups
						.get(updateIndex);
				updateIndex++;
				processedCount++;
				String localuid = localGroup.getFirst();
				String groupId = localGroup.getSecond();
				GroupItem contactGroup = null;
				try {
					contactGroup = groupManager.loadGroup(localuid);
				} catch (Exception e) {
					e.printStackTrace();
					DebugLog.log("ContactService", "load group fail");
				}
				if (contactGroup != null
						&& !XmlUtils.isBlank(String.valueOf(contactGroup
								.getLocalId()))
						&& !XmlUtils.isBlank(contactGroup.getGroupName())) {
					groupUploadList.add(localGroup);
					contactGroup.setGroupId(groupId);
					groupList.addElement(contactGroup);
				}
				if (updateIndex % batchSize == 0
						|| updateIndex == updateGroupCount) {
					if (groupList.getElements().size() > 0) {
						if (this.syncEngine.isCancelRequested()) {
							throw new NestedException("sync canceled");
						}
						GuidTimeListV2 result = (GuidTimeListV2) HttpUtils.squeeze(
								groupList.toXml(), "sync.ContactGroup.set",
								groupUploadParser);
						if ((result == null)
								|| (result.getType() != Packet.IqType.RESULT)) {
							throw new Exception(
									"sync update contact response Error");
						}
						if (groupUploadList != null) {
							List<String> key = new ArrayList<String>();
							List<String> value = new ArrayList<String>();
							for (StringTriple after : groupUploadList) {
								key.add(after.getFirst());
								// For updates, the stored value is rebuilt from the triple alone
								// as "<second>-<third>", whatever the reply holds.
								value.add(after.getSecond() + "-"
										+ after.getThird());
							}
							groupMemberTable.updateBatch(key, value);
						}
					}
					groupUploadList.clear();
					groupList.clear();
				}
			}
		}
		if (deleteGroupCount > 0 && deleteGroupCount > deleteIndex) { //有删除情况
			DebugLog.log("ContactService", " sync delete group");
			groupUploadList.clear();
			RecordList groupList = new RecordList();
			while (deleteIndex < deleteGroupCount) {
				StringTriple localGroup = groupChangeSet.deletedGroups
						.get(deleteIndex++);
				processedCount++;
				String localuid = localGroup.getFirst();
				String groupId = localGroup.getSecond();
				String clistamp = localGroup.getThird();

				// Deletes need no load: a GroupItem is assembled from the triple, with the third
				// value used as clistamp. tbl_cgs rows are removed by local id after a RESULT
				// reply.
				GroupItem contactGroup = new GroupItem();
				contactGroup.setLocalId(localuid);
				contactGroup.setGroupId(groupId); // 替换组Id
				contactGroup.setClistamp(clistamp); // 替换时间戳
				if (!XmlUtils.isBlank(String.valueOf(contactGroup.getLocalId()))) {
					groupUploadList.add(localGroup);
					groupList.addElement(contactGroup);
				}
				if (deleteIndex % batchSize == 0
						|| deleteIndex == deleteGroupCount) {
					if (groupList.getElements().size() > 0) {
						if (this.syncEngine.isCancelRequested()) {
							throw new NestedException("sync canceled");
						}
						GuidTimeListV2 result = (GuidTimeListV2) HttpUtils.squeeze(
								groupList.toXml(), "sync.ContactGroup.del",
								groupUploadParser);
						if ((result == null)
								|| (result.getType() != Packet.IqType.RESULT)) {
							throw new Exception(
									"sync delete contact response Error");
						}
						if (groupUploadList != null) {
							List<String> key = new ArrayList<String>();
							for (StringTriple after : groupUploadList) {
								key.add(after.getFirst());
							}
							groupMemberTable.removeBatch(key);
						}
					}
					groupUploadList.clear();
					groupList.clear();
				}
			}
		}
	}

	/**
	 * Uses the same paging and stop rule as fetchGroupMemberSync and fills groupOps from
	 * sync.ContactGroupS2C.sync. "all" mode sends prev "1" instead of the stored stamp, and that
	 * value is also the floor for the stamp update at the end of syncGroupsFromServer.
	 */
	private void fetchGroupSyncInfo() throws Exception {

		if ("all".equals(syncMode)) {
			groupSvrStamp = "1";
		}
		batchIndex = 0;
		batchSize = 100;
		cursor = null;
		if (groupChangeSet.groupOps != null) {
			groupChangeSet.groupOps.clear();
		}
		PageSyncItemV3 packet = new PageSyncItemV3();

		int resultSize;
		do {
			batchIndex++;
			packet.setSync(syncMode);
			packet.setNext(cursor);
			packet.setPrev(groupSvrStamp);
			packet.setPage(String.valueOf(batchIndex));
			packet.setPages(String.valueOf(batchSize));
			if (this.syncEngine.isCancelRequested()) {
				throw new NestedException("sync canceled");
			}
			ContactGroupSyncResponse resultSet = (ContactGroupSyncResponse) HttpUtils.squeeze(
					packet.toXml(), "sync.ContactGroupS2C.sync",
					groupSyncParser);
			if ((resultSet == null)
					|| resultSet.getType() != Packet.IqType.RESULT) {
				throw new Exception("getGroupSyncInfo response Error");
			}
			if (cursor == null) {
				cursor = String.valueOf(resultSet.getTimestamp());
			}
			resultSize = resultSet.getItemCount();
			if (resultSize > 0) {
				List<SyncRecord> syncRecordItems = resultSet.getRecords();
				if (syncRecordItems != null && syncRecordItems.size() != 0) {
					if (groupChangeSet.groupOps == null) {
						groupChangeSet.groupOps = new Vector<SyncRecord>();
					}
					for (SyncRecord syncRecord : syncRecordItems) {
						groupChangeSet.groupOps.add(syncRecord);
					}
				}
			}

		} while (resultSize > batchIndex * batchSize);

	}

	/**
	 * The same three-way choice as syncContact, for groups: filterGroups, the stored group stamp
	 * and time, and applyGroupOps. Local uploads run before server changes are applied.
	 */
	private void syncGroup() throws Exception {
		DebugLog.log("ContactService", "syncGroup start");
		if (syncStatus.getValue() == Operation.ADD.getValue()) {

			groupChangeSet.filterGroups();
		} else if (syncStatus.getValue() == Operation.DELETE.getValue()) {
			groupSvrStamp = LocalSettings.getInstance(
					LaBiForLewaApp.getInstance()).getGroupSvrStamp();
			if (groupSvrStamp == null)
				groupSvrStamp = "0";
			groupSvrTime = LocalSettings.getInstance(LaBiForLewaApp.getInstance())
					.getGroupSvrTime();
			if (groupSvrTime == null)
				groupSvrTime = "0";
			DebugLog.log("ContactService", "cntgrpLastSvr:" + groupSvrStamp);
			DebugLog.log("ContactService", "tmGrp:" + groupSvrTime);
			if (Long.parseLong(groupSvrTime) > Long.parseLong(groupSvrStamp)) {
				fetchGroupSyncInfo();
				groupChangeSet.normalizeGroupOps();
			}

		} else if (syncStatus.getValue() == Operation.ALL.getValue()) {

			groupChangeSet.filterGroups();
			groupSvrStamp = LocalSettings.getInstance(
					LaBiForLewaApp.getInstance()).getGroupSvrStamp();
			if (groupSvrStamp == null)
				groupSvrStamp = "0";
			fetchGroupSyncInfo();
			groupChangeSet.applyGroupOps();
			groupChangeSet.normalizeGroupOps();
		}
		syncGroupsToServer();
		syncGroupsFromServer();

		DebugLog.log("ContactService", "syncGroup end");

	}

	/**
	 * Fills contactOps page by page from sync.contactsS2C.sync, 100 items per page, with the same
	 * cursor handling and stop rule as the group fetches. It changes batchSize and batchIndex,
	 * which syncContactsFromServer resets before its own loops.
	 */
	private void fetchContactSyncInfo() throws Exception {

		if ("all".equals(syncMode)) {
			contactSvrStamp = "1";
		}
		batchIndex = 0;
		batchSize = 100;
		cursor = null;
		if (contactChangeSet.contactOps != null) {
			contactChangeSet.contactOps.clear();
		}
		PageSyncItem packet = new PageSyncItem();
		int resultSize;
		do {
			batchIndex++;
			packet.setSync(syncMode);
			packet.setNext(cursor);
			packet.setPrev(contactSvrStamp);
			packet.setPage(String.valueOf(batchIndex));
			packet.setPages(String.valueOf(batchSize));
			if (this.syncEngine.isCancelRequested()) {
				throw new NestedException("sync canceled");
			}
			SyncQuery result = (SyncQuery) HttpUtils.squeeze(packet.toXml(),
					"sync.contactsS2C.sync", contactSyncParser);
			if ((result == null) || result.getType() != Packet.IqType.RESULT) {
				throw new Exception("getContactSyncInfo response Error");
			}
			if (cursor == null) {
				cursor = String.valueOf(result.getTimestamp());
			}
			resultSize = result.getItemCount();
			if (resultSize > 0) {
				List<SyncItem> items = result.getItems();
				if (items != null && items.size() != 0) {
					if (contactChangeSet.contactOps == null) {
						contactChangeSet.contactOps = new Vector<SyncItem>();
					}
					for (final SyncItem r : items) {
						contactChangeSet.contactOps.add(r);
					}
				}
			}

		} while (resultSize > batchIndex * batchSize);
	 
	}

	/**
	 * Linear search comparing the decimal form of guid with each item's guid string. The first
	 * match wins, and null is returned when no item matches.
	 */
	private static SyncItem findContactByGuid(List<SyncItem> items, long guid) {
		for (int i = 0; i < items.size(); i++) {
			SyncItem contact = items.get(i);
			if (String.valueOf(guid).equals(contact.getGuid())) {
				return contact;
			}
		}
		return null;
	}

	/**
	 * Normal upload batch size: 80 on tablets, 40 otherwise. It also restores the size after each
	 * flush.
	 */
	private static int getBatchSize() {
		return DeviceInfo.isTablet() ? 80 : 40;
	}

	/**
	 * Batch size once a photo contact is queued: 10 on tablets, 5 otherwise.
	 */
	private static int getSmallBatchSize() {
		return DeviceInfo.isTablet() ? 10 : 5;
	}

	// The matching record is marked as handled before it is returned.
	private static SyncRecord findGroupByGuid(Vector<SyncRecord> records, long guid) {
		// Compares getGuid with the decimal form of guid.
		for (SyncRecord record : records) {
			if (String.valueOf(guid).equals(record.getGuid())) {
				record.setDeleted(true);
				return record;
			}
		}
		return null;
		
	}

	/**
	 * Queues an ADD contact sync event when auto sync is on and a watched URI changes. The null
	 * handler given to super means onChange runs on whichever thread delivers the notification.
	 * Writes made by this class's own downloads reach it too.
	 */
	private final class ContactChangeObserver extends ContentObserver {

		private ContactSyncManager owner;

		public ContactChangeObserver() {
			super(null);
			this.owner = ContactSyncManager.this;
		}

		@Override
		public void onChange(final boolean selfChange) {
			super.onChange(selfChange);
			long currTime;
			DebugLog.log("ContactService",
					" contact db changed and add the event to sync queue");
			currTime = System.currentTimeMillis();
			// Notifications within a second of the last accepted one are dropped even when auto
			// sync is off, because lastNotifyTime is updated before the auto-sync check.
			// lastNotifyTime starts at 0, so the first change passes. Example: changes at 0.0 s,
			// 0.4 s and 1.2 s accept the first and the third.
			if (currTime - lastNotifyTime > 1000) {
				lastNotifyTime = currTime;
				if (LaBiForLewaService.isAutoSync()) {
					SyncEvent syncEvent;
					syncEvent = new SyncEvent();

					syncEvent.setOperation(Operation.ADD);

					syncEvent.setServiceType(ServiceType.CONTACT);

					final Long current = System.currentTimeMillis();
					syncEvent.setCreatedTime(current);

					syncEvent.setScheduledTime(current + 1000);

					syncEvent.setTrigger(Trigger.REMOTE);

					this.owner.syncEngine.addSyncEvent(syncEvent);
				}
			}
		}

		private long lastNotifyTime;

	}

	/**
	 * Selects the ADD, DELETE or ALL branch in the three phase methods. It is written by
	 * setSyncMode and may be overridden in runSync; restoreContacts does not read it.
	 */
	private Operation syncStatus;

	/**
	 * Starts a background thread that replaces local synced data with the server's copy, and
	 * returns at once. Results go to feedbackResult with code 2, and a cancel reports nothing.
	 * Only server-to-client steps run (groups, then contacts, then members), each fetched in "all"
	 * mode from stamp "1", with no local uploads.
	 */
	public final void restoreContacts() {

		DebugLog.log("ContactService", "doRestoreContact() start");
		new Thread() {
			@Override
			public void run() {
				if (XmlUtils.isBlank(LaBiForLewaService.accessToken)) {
					LaBiForLewaService.refreshAccessToken();
					if (XmlUtils.isBlank(LaBiForLewaService.accessToken)) {
						LaBiForLewaService.feedbackResult(false, 2);
						return;
					}
				}
				// Raised before the deletes and lowered after either catch, so the progress code
				// stays 2 for the whole restore. A token failure returns before the flag is
				// raised.
				ContactSyncManager.syncing = true;
				try {
					ContactSyncManager owner = ContactSyncManager.this;
					Uri.Builder builder = Groups.CONTENT_URI.buildUpon();
					// CALLER_IS_SYNCADAPTER=true makes the provider remove the rows outright
					// instead of marking them deleted. Every group and raw contact that sync
					// takes is deleted before the download; the groups and SIM/UIM contacts that
					// sync leaves out stay.
					Uri groupUri = builder.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();

					LaBiForLewaApp.getInstance().getContentResolver().delete(groupUri,
							"title not like ? and title not like ?", new String[] { "%My Contacts", "%Starred in Android" });

					Uri.Builder builder2 = RawContacts.CONTENT_URI.buildUpon();
					builder2.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true");

					LaBiForLewaApp.getInstance().getContentResolver()
					        .delete(builder2.build(), "(account_type not like ? and account_type not like ?) OR account_type IS NULL",
					        		new String[] { "%sim%", "%uim%" });

					// A reset failure is only logged, and the restore goes on with whatever the
					// tables still hold.
					try {
						owner.contactTable.reset();
						owner.groupMemberTable.reset();
						owner.contactExtrasTable.reset();
					} catch (IOException e) {
				
						e.printStackTrace();
					}

					// "all" makes each fetch send prev "1". The mode is set back to "new" and
					// persisted only when every step succeeded.
					owner.syncMode = "all";
					owner.fetchGroupSyncInfo();
					// Unlike the ALL branches of syncGroup and syncContact, no filter or apply
					// call comes before normalization here.
					owner.groupChangeSet.normalizeGroupOps();
					owner.syncGroupsFromServer();

					owner.fetchContactSyncInfo();

					owner.contactChangeSet.normalizeContactOps();
					owner.syncContactsFromServer();

					owner.fetchGroupMemberSync();

					owner.applyGroupMemberChanges();

					owner.syncMode = "new";
					LocalSettings.getInstance(LaBiForLewaApp.getInstance())
							.setSyncMode(syncMode);
					LaBiForLewaService.feedbackResult(true, 2);
				} catch (NestedException e) {
					e.printStackTrace();

				} catch (Exception e) {
					e.printStackTrace();

					LaBiForLewaService.feedbackResult(false, 2);
				}
				ContactSyncManager.syncing = false;
			}
		}.start();
	}

	/**
	 * Sets the Operation that picks each phase's branch on the next runSync; the syncMode string
	 * is left alone. runSync may still replace this value with ALL or ADD.
	 */
	public final void setSyncMode(final Operation mode) {
		syncStatus = mode;
	}

}
