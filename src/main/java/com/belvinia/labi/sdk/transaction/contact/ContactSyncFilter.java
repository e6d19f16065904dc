/*
 * Compares the device's raw contacts, contact groups and group memberships against the id map kept
 * in a RecordStore, and sorts the differences into public new, updated and deleted lists. The
 * filter methods clear and refill those lists. The normalize and apply methods then rewrite or
 * drop queued incoming operations (contactOps, groupOps, pendingMembers) using both those lists
 * and the id map, so the filters should run first for the lists to take effect. The other methods
 * write the id map back after local changes, storing group entries as dash-joined guid and version
 * and, for memberships, a comma list of member ids, and one method adds a membership row through
 * the contacts provider.
 */
package com.belvinia.labi.sdk.transaction.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.belvinia.labi.sdk.codec.DebugLog;
import com.belvinia.labi.sdk.codec.XmlUtils;
import com.belvinia.labi.sdk.transaction.RecordStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public final class ContactSyncFilter {
	private ContentResolver resolver;
	/**
	 * Filled by filterContacts. In each entry uid is the local raw contact id, revision the
	 * VERSION value and starred the STARRED value; guid is set only for updated and deleted
	 * entries.
	 */
	public Vector<AccountInfo> newContacts;
	public Vector<AccountInfo> deletedContacts;
	public Vector<AccountInfo> updatedContacts;
	/**
	 * Only read in this class: normalizeContactOps and applyContactOps edit it in place, and both
	 * return at once when it is null.
	 */
	public Vector<SyncItem> contactOps;
	/**
	 * Filled by filterGroups. first holds the local group id, second the mapped guid (left unset
	 * for new groups) and third the version.
	 */
	public Vector<StringTriple> newGroups;
	public Vector<StringTriple> deletedGroups;
	public Vector<StringTriple> updatedGroups;
	/**
	 * Only read in this class, by normalizeGroupOps and applyGroupOps, which return at once when
	 * it is null.
	 */
	public Vector<SyncRecord> groupOps;
	/**
	 * Id map used by every filter and written by the record-keeping methods; the queries used here
	 * expose _luid, _guid, _revision, _starred and _cids columns.
	 */
	private RecordStore mappingTable;
	/**
	 * Filled by filterGroupMembers, with one record per member added to or dropped from a mapped
	 * group; resolvePendingMembers prunes both lists.
	 */
	public Vector<ContactGroupRecord> newMembers;
	public Vector<ContactGroupRecord> deletedMembers;
	/**
	 * Only read here; resolvePendingMembers matches its records against newMembers and
	 * deletedMembers by lid and luid.
	 */
	public Vector<ContactRecord> pendingMembers;
	/**
	 * The context is used only to obtain the ContentResolver behind every provider query and
	 * insert.
	 */
	public ContactSyncFilter(RecordStore mappingTable, Context context) {
		this.mappingTable = mappingTable;
		this.resolver = context.getContentResolver();
	}
	/**
	 * 打开各数据源，开始比较
	 */
	public final void filterContacts() {
		DebugLog.log("ContactService", "Contact filte() start");
		// The result vectors are reused across runs, so a caller holding a reference sees them
		// emptied rather than replaced.
		if (newContacts == null)
			newContacts = new Vector<AccountInfo>();
		else
			newContacts.clear();
		if (updatedContacts == null)
			updatedContacts = new Vector<AccountInfo>();
		else
			updatedContacts.clear();
		if (deletedContacts == null)
			deletedContacts = new Vector<AccountInfo>();
		else
			deletedContacts.clear();
		StringBuilder sb = new StringBuilder();
		String[] projection = new String[] {
			RawContacts._ID, 
			RawContacts.VERSION, 
			RawContacts.STARRED
			};
		// Keeps non-deleted raw contacts whose account type contains neither sim nor uim, plus
		// those with no account type. The IS NULL branch is needed because a NOT LIKE test on NULL
		// is never true, so rows with no account would otherwise be dropped.
		sb.append("deleted = 0 ");
		sb.append("and ((account_type not like '%sim%' and account_type not like '%uim%' ) OR account_type IS NULL )");
		DebugLog.log("ContactService", "sqlwhere:" + sb.toString());
		// query the latest snapshot
		String sortOrder = RawContacts._ID + " ASC";
		// Ascending _ID order matters: the walk below is a sorted merge, and it assumes the map
		// cursor is also ordered by numeric luid.
		Cursor snapshot = resolver.query(RawContacts.CONTENT_URI, projection,
				sb.toString(), null, sortOrder);
		// A null cursor ends the run with all three lists already emptied.
		if (snapshot == null) {
			DebugLog.log("ContactService", "can't read any local contact");
			return;
		}
		DebugLog.log("ContactService", "snapshot count:" + snapshot.getCount());
		int cidIdx = snapshot.getColumnIndexOrThrow(RawContacts._ID);
		int crevIdx = snapshot.getColumnIndexOrThrow(RawContacts.VERSION);
		int cnsIdx = snapshot.getColumnIndexOrThrow(RawContacts.STARRED);
		// query the map table
		Cursor mapping = mappingTable.queryAll();
		int midIdx = mapping.getColumnIndexOrThrow("_luid");
		int mguidIdx = mapping.getColumnIndexOrThrow("_guid");
		int mrevIdx = mapping.getColumnIndexOrThrow("_revision");
		int msIdx = mapping.getColumnIndexOrThrow("_starred");
		DebugLog.log("ContactService","IDmap count:" + mapping.getCount());
		// Two-cursor merge on numeric id. Example: snapshot ids 1,3,4 against map ids 1,2,4. Id 1
		// matches and counts as updated only if version or starred differ. Then 3 > 2, so map row
		// 2 is deleted and only the map advances. Then 3 < 4, so 3 is new and only the snapshot
		// advances. Finally 4 matches.
		snapshot.moveToFirst();
		mapping.moveToFirst();
		while (!snapshot.isAfterLast()) {
			// Stays false only when the map cursor is already past its end, which ends the merge
			// so the leftover loops below handle the rest.
			boolean mapHasRows = false;
			String sid = snapshot.getString(cidIdx);
			String srev = snapshot.getString(crevIdx);
			String sns = snapshot.getString(cnsIdx);
			while (!mapping.isAfterLast()) {
				mapHasRows = true;
				String lid = mapping.getString(midIdx);
				String gid = mapping.getString(mguidIdx);
				String rev = mapping.getString(mrevIdx);
				String ns = mapping.getString(msIdx);
				AccountInfo item = null;
				// Equality is tested on the strings, but ordering is decided by parseInt, so the
				// ids compared here must be plain decimal integers.
				if (sid.equals(lid)) {
					if (!rev.equals(srev) || !ns.equals(sns)) {
						// find a update item
						DebugLog.log("ContactService","find a update item");
						// Updated items carry the mapping guid and the current revision and
						// starred values. Deleted items use the same fields for the mapped values.
						item = new AccountInfo();
						item.setUid(lid);
						item.setGuid(gid);
						item.setRevision(srev);
						item.setStarred(sns);
						updatedContacts.add(item);
					}
					// matched one item, move snapshot to the next record
					snapshot.moveToNext();
					//move map the next record
					mapping.moveToNext();
					break;
				} else if (Integer.parseInt(sid) < Integer.parseInt(lid)) {
					DebugLog.log("ContactService", "find a new item");
					// snapshot id < map id, means new item, move snapshot to the next record
					item = new AccountInfo();
					item.setUid(sid);
					item.setRevision(srev);
					item.setStarred(sns);
					newContacts.add(item);
					snapshot.moveToNext();
					break;
				} else if (Integer.parseInt(sid) > Integer.parseInt(lid)) {
					DebugLog.log("ContactService", "find a detele item");
					// snapshot id > map id, means deleted item,
					//move map to the next record
					item = new AccountInfo();
					item.setUid(lid);
					item.setGuid(gid);
					item.setRevision(rev);
					item.setStarred(ns);
					deletedContacts.add(item);
					mapping.moveToNext();
					break;
				}
			}
			// map exhausted, so break
			if (!mapHasRows)
				break;
		}
		// Snapshot rows left after the map ran out have no mapping, so each one is new.
		if (!snapshot.isAfterLast()) {
			while (!snapshot.isAfterLast()) {
				String sid = snapshot.getString(cidIdx);
				String srev = snapshot.getString(crevIdx);
				String sns = snapshot.getString(cnsIdx);
				DebugLog.log("ContactService", "find a new contact");
				AccountInfo item = new AccountInfo();
				item.setUid(sid);
				item.setRevision(srev);
				item.setStarred(sns);
				newContacts.add(item);
				snapshot.moveToNext();
			}
		}
		// Map rows left after the snapshot ran out no longer exist locally, so each is deleted and
		// keeps its mapped guid, revision and starred value.
		if (!mapping.isAfterLast()) {
			while (!mapping.isAfterLast()) {
				String lid = mapping.getString(midIdx);
				String gid = mapping.getString(mguidIdx);
				String rev = mapping.getString(mrevIdx);
				String ns = mapping.getString(msIdx);

				DebugLog.log("ContactService", "find a delete contact");
				AccountInfo item = new AccountInfo();
				item.setUid(lid);
				item.setGuid(gid);
				item.setRevision(rev);
				item.setStarred(ns);
				deletedContacts.add(item);
				mapping.moveToNext();
			}
		}
		snapshot.close();
		mapping.close();
	}
	/**
	 * 比较分组的改变状况
	 */
	public final void filterGroups() {

		DebugLog.log("ContactService", "Contact groups filte() start");
		// filte group mapping
		if (newGroups == null)
			newGroups = new Vector<StringTriple>();
		else
			newGroups.clear();
		if (updatedGroups == null)
			updatedGroups = new Vector<StringTriple>();
		else
			updatedGroups.clear();
		if (deletedGroups == null)
			deletedGroups = new Vector<StringTriple>();
		else
			deletedGroups.clear();
		// query the contact groups snapshot
		String[] projection = new String[] {
			ContactsContract.Groups._ID,
			ContactsContract.Groups.VERSION 
			};
		// LIKE with a leading percent matches titles that end with the given text, so groups whose
		// titles end in those two phrases are left out, along with deleted rows.
		String sqlWhere = "deleted=0 and title not like '%My Contacts' and title not like '%Starred in Android'";
		// query the latest snapshot
				String sortOrder = ContactsContract.Groups._ID + " ASC";
				// Sorted by _ID for the same merge as filterContacts; the map side comes from
				// queryRevisions and is expected in the same numeric order.
				Cursor snapshot = resolver
						.query(ContactsContract.Groups.CONTENT_URI, projection,
								sqlWhere, null, sortOrder);
		if (snapshot == null) {
			DebugLog.log("ContactService", "can't read any contact group");
			return;
		}
		DebugLog.log("ContactService", "snapshot count:" + snapshot.getCount());
		int cidIdx = snapshot.getColumnIndexOrThrow(Groups._ID);
		int crevIdx = snapshot.getColumnIndexOrThrow(Groups.VERSION);
		// query the map table
		Cursor mapping = mappingTable.queryRevisions();

		DebugLog.log("ContactService","IDmap count:" + mapping.getCount());
		int midIdx = mapping.getColumnIndexOrThrow("_luid");
		int mguidIdx = mapping.getColumnIndexOrThrow("_guid");
		int mrevIdx = mapping
				.getColumnIndexOrThrow("_revision");
		snapshot.moveToFirst();
		mapping.moveToFirst();
		// Same merge as filterContacts, except that a matched group counts as updated only when
		// its version differs; there is no starred column here.
		while (!snapshot.isAfterLast()) {
			boolean mapHasRows = false;
			String sid = snapshot.getString(cidIdx);
			String srev = snapshot.getString(crevIdx);
			while (!mapping.isAfterLast()) {
				mapHasRows = true;
				String lid = mapping.getString(midIdx);
				String gid = mapping.getString(mguidIdx);
				String rev = mapping.getString(mrevIdx);
				StringTriple item = null;
				if (sid.equals(lid)) {
					if (!rev.equals(srev)) {
						// find a update contact group
						DebugLog.log("ContactService",
								"find a update group");
						item = new StringTriple();
						item.setFirst(lid);
						item.setSecond(gid);
						item.setThird(srev);
						updatedGroups.add(item);
					}
					// matched one group, move snapshot to the next record
					snapshot.moveToNext();
					// move map the next record
					mapping.moveToNext();
					break;
				} else if (Integer.parseInt(sid) < Integer
						.parseInt(lid)) {
					DebugLog.log("ContactService", "find a new group");
					// snapshot id < map id, means new group, move
					// snapshot
					// to the next record
					item = new StringTriple();
					// A new group has no guid yet, so second stays unset.
					item.setFirst(sid);
					item.setThird(srev);
					newGroups.add(item);
					snapshot.moveToNext();
					break;
				} else if (Integer.parseInt(sid) > Integer
						.parseInt(lid)) {
					DebugLog.log("ContactService",
							"find a detele group");
					// snapshot id > map id, means deleted group, move
					// map
					// to the next record
					item = new StringTriple();
					item.setFirst(lid);
					item.setSecond(gid);
					item.setThird(rev);
					deletedGroups.add(item);
					mapping.moveToNext();
					break;
				}
			}
			if (!mapHasRows) {
				// map exhausted, so break
				break;
			}
		}
		// remaining snapshot groups are new
		if (!snapshot.isAfterLast()) {
			while (!snapshot.isAfterLast()) {
				DebugLog.log("ContactService", "find a new group..");
				String sid = snapshot.getString(cidIdx);
				String srev = snapshot.getString(crevIdx);
				StringTriple item = new StringTriple();
				item.setFirst(sid);
				item.setThird(srev);
				newGroups.add(item);
				snapshot.moveToNext();
			}
		}
		// Mapped groups past the end of the snapshot are gone locally, so they go to deletedGroups
		// with their mapped guid and version.
		if (!mapping.isAfterLast()) {
			while (!mapping.isAfterLast()) {
				DebugLog.log("ContactService","find a delete group ..");
				String lid = mapping.getString(midIdx);
				String gid = mapping.getString(mguidIdx);
				String rev = mapping.getString(mrevIdx);
				StringTriple item = new StringTriple();
				item.setFirst(lid);
				item.setSecond(gid);
				item.setThird(rev);
				deletedGroups.add(item);
				mapping.moveToNext();
			}
		}
		snapshot.close();
		mapping.close();
	}
	/**
	 * 获取各分组成员类别名改变情况
	 * @param lastMapping 上次同步后的分组成员列表
	 */
	public final void filterGroupMembers( RecordStore lastMapping) {
		DebugLog.log("ContactService","group members filte() start");
		// filte group mapping
		if (newMembers == null)
			newMembers = new Vector<ContactGroupRecord>();
		else
			newMembers.clear();
		if (deletedMembers == null)
			deletedMembers = new Vector<ContactGroupRecord>();
		else
			deletedMembers.clear();
		// 获取联系人id--GUID map表
		Cursor cursor = lastMapping.queryLuidGuid();
		// Maps member luid to guid from the previous mapping, so each reported member can carry
		// its guid.
		Hashtable<String, String> memberIdAndGuidInIDMap = new Hashtable<String, String>();
		int LUID = cursor.getColumnIndexOrThrow("_luid");
		int GUID = cursor.getColumnIndexOrThrow("_guid");
		// moveToNext from the position before the first row visits every row. An empty result
		// leaves the table empty, and guidOf then returns null for every member.
		while (cursor != null && cursor.moveToNext()) {
			memberIdAndGuidInIDMap.put(cursor.getString(LUID), cursor
					.getString(GUID));
		}
		cursor.close();
		// 获取有效状态的分组ID列表
		ArrayList<String> groupIdList = new ArrayList<String>();
		// Every non-deleted group is included here, without the title filter used by filterGroups.
		String[] project = new String[] { Groups._ID };
		String sqlWhere = "deleted=0";
		Cursor groupCursor = resolver.query(Groups.CONTENT_URI, project,
				sqlWhere, null, Groups._ID + " ASC");
		if (groupCursor == null) {
			DebugLog.log("ContactService", "can't read group info");
			return;
		}
		int LID = groupCursor.getColumnIndexOrThrow(Groups._ID);
		while (groupCursor.moveToNext()) {
			groupIdList.add(groupCursor.getString(LID));
		}
		// Builds the IN list from the group ids: for example, ids 2, 5 and 9 give (2,5,9).
		StringBuffer inSelection = new StringBuffer();
		inSelection.append("(");
		for (int i = 0; i < groupIdList.size(); i++) {
			inSelection.append(groupIdList.get(i));
			if (i < groupIdList.size() - 1) {
				inSelection.append(",");
			}
		}
		inSelection.append(")");
		groupCursor.close();
		// 从local获取联系人分组关系的列表
		String[] groupMemberProject = new String[] {
				GroupMembership.RAW_CONTACT_ID, GroupMembership.GROUP_ROW_ID };
		ContentResolver resolver = this.resolver;
		String groupMemberWhere = GroupMembership.GROUP_ROW_ID + " in "
				+ inSelection.toString()
				+ " and "
				+ ContactsContract.Data.MIMETYPE
				+ "='"
				+ GroupMembership.CONTENT_ITEM_TYPE + "'";
		// Selects GroupMembership data rows, each pairing a raw contact with one of the live
		// groups listed above.
		Cursor groupMemberCursor = resolver.query(ContactsContract.Data.CONTENT_URI,
				groupMemberProject, groupMemberWhere, null, null);
		if (groupMemberCursor == null) {
			DebugLog.log("ContactService", "can't read group member info");
			return;
		}
		
		DebugLog.log("ContactService","cursor count is "+ groupMemberCursor.getCount());
		// Holds one entry per group: its value is the group id, and the member ids are added to
		// it. The list is kept sorted by ascending numeric group id so the merge below can walk it
		// beside the map cursor.
		ArrayList<CsvValueHolder> memberIdAndGroupIdListInLocal = new ArrayList<CsvValueHolder>();
		// 从本地获取的联系人及其所属分组关系
		int groupIdColumn = groupMemberCursor
				.getColumnIndexOrThrow(GroupMembership.GROUP_ROW_ID);
		int memberIdColumn = groupMemberCursor
				.getColumnIndexOrThrow(GroupMembership.RAW_CONTACT_ID);
		while (groupMemberCursor.moveToNext()) {
			String groupId = groupMemberCursor.getString(groupIdColumn);
			String memberId = groupMemberCursor.getString(memberIdColumn);
			CsvValueHolder memberIdAndGroupIdLocal = new CsvValueHolder();
			memberIdAndGroupIdLocal.setValue(groupId);
			memberIdAndGroupIdLocal.addValue(memberId);
			// 将各用户分组按分组id升序插入列表
			int size = memberIdAndGroupIdListInLocal.size();
			if (size == 0) {
				memberIdAndGroupIdListInLocal.add(memberIdAndGroupIdLocal);
			} else {
				boolean placed = false;
				// Scans from the end. Example: list [3,7] and group 5. 5 is not greater than 7 but
				// is greater than 3, so it is inserted at index 1, giving [3,5,7]. A second row
				// for group 7 merges its member into the existing entry. Group 2 is smaller than
				// every entry and goes to index 0.
				for (int i = size - 1; i >= 0; i--) {
					CsvValueHolder refMemberIdAndGroupId = memberIdAndGroupIdListInLocal
							.get(i);
					if (Long.parseLong(groupId) > Long
							.parseLong(refMemberIdAndGroupId.getValue())) {
						memberIdAndGroupIdListInLocal.add(i + 1,
								memberIdAndGroupIdLocal);
						placed = true;
						break;
					}
					if (Long.parseLong(groupId) == Long
							.parseLong(refMemberIdAndGroupId.getValue())) { // 同一分组，合并 member
						refMemberIdAndGroupId.addValue(memberId);
						placed = true;
						break;
					}
				}
				if (!placed)
					memberIdAndGroupIdListInLocal.add(0,
							memberIdAndGroupIdLocal);
			}
		}
		groupMemberCursor.close();

		// queryCids gives one row per mapped group, with its luid, guid and stored comma list of
		// member ids. The merge assumes these rows are ordered by numeric group luid, like the
		// local list.
		Cursor memberMapping = mappingTable.queryCids();
		DebugLog.log("ContactService","IDmap count is "+ memberMapping.getCount());
		// memberMapping指向备份表
		int mLUID = memberMapping.getColumnIndexOrThrow("_luid");
		int mGUID = memberMapping.getColumnIndexOrThrow("_guid");
		int mCIDS = memberMapping.getColumnIndexOrThrow("_cids");
		// 以local为主，逐条比对
		memberMapping.moveToFirst();
		// Merges local groups with map rows. Unlike the other filters, a map row whose id is below
		// the local one is consumed without breaking, so the inner loop keeps deleting stale map
		// groups until it reaches or passes the current local group.
		for (int i = 0; i < memberIdAndGroupIdListInLocal.size(); i++) {
			boolean mapHasRows = false; // 表示MAP中是否还有可比较的记录
			CsvValueHolder local = memberIdAndGroupIdListInLocal.get(i);
			String LidInLocal = local.getValue();
			String cidsInLocal = local.getValues();
			DebugLog.log("ContactService","lidInlocal:" + LidInLocal);
			DebugLog.log("ContactService","cidsInLocal:" + cidsInLocal);
			while (!memberMapping.isAfterLast()) {
				mapHasRows = true;
				String LidInLabi = memberMapping.getString(mLUID);
				String GidInLabi = memberMapping.getString(mGUID);
				String CidsInLabi = memberMapping.getString(mCIDS);
				DebugLog.log("ContactService","LidInLabi:" + LidInLabi);
				DebugLog.log("ContactService","GidInLabi:" + GidInLabi);
				DebugLog.log("ContactService","CidsInLabi:" + CidsInLabi);
				if (LidInLocal.equals(LidInLabi)) {
					DebugLog.log("ContactService","lid equals LUID");
					// 在两个版本的group里都有，但cids可能有变化
					if (!XmlUtils.isBlank(cidsInLocal)
							&& !XmlUtils.isBlank(CidsInLabi)) {
						DebugLog.log("ContactService","111111111111111");
						// Both sides have members, so compareCids runs both ways: first for ids
						// found only in the map (dropped members), then for ids found only locally
						// (added members).
						String[] cidslocal = cidsInLocal.split(",");
						String[] cidslabi = CidsInLabi.split(",");
						String[] addCids = compareCids(cidslocal, cidslabi);
						if (addCids != null) { // 在mapping中有而local中无的
							for (String cid : addCids) {
								ContactGroupRecord member = new ContactGroupRecord();
								String gid = guidOf(
										memberIdAndGuidInIDMap,
										cid);
								// This layout is read back by addMemberRecord and
								// removeMemberRecord. lid holds the local group id, gid the
								// group's guid from the mapping, luid the member's luid, and
								// guid the member's guid, or null when the member is
								// unmapped.
								member.setLid(LidInLocal);
								member.setLuid(cid);
								member.setGid(GidInLabi);
								member.setGuid(gid);
								member
										.setActime(System
												.currentTimeMillis());
								deletedMembers.add(member);
								DebugLog.log("ContactService"," find delete group member");
							}
						}
						addCids = compareCids(cidslabi, cidslocal);
						if (addCids != null) { // 在local中有而mapping中无的
							for (String cid : addCids) {
								ContactGroupRecord member = new ContactGroupRecord();
								String gid = guidOf(
										memberIdAndGuidInIDMap,
										cid);
								member.setLid(LidInLabi);
								member.setLuid(cid);
								member.setGid(GidInLabi);
								member.setGuid(gid);
								member
										.setActime(System
												.currentTimeMillis());
								newMembers.add(member);
								DebugLog.log("ContactService"," find new group member");
							}
						}
					} else if (XmlUtils.isBlank(CidsInLabi)
							&& !XmlUtils.isBlank(cidsInLocal)) {
						// mapping中无成员，local中的成员全部为新成员
						DebugLog.log("ContactService","222222222222222222222");
						// Every local member counts as new and is queued from last to first.
						String[] cidslocal = cidsInLocal.split(",");
						for (int j = cidslocal.length - 1; j >= 0; j--) {
							ContactGroupRecord member = new ContactGroupRecord();
							String gid = guidOf(
									memberIdAndGuidInIDMap,
									cidslocal[j]);
							member.setLid(LidInLocal);
							member.setLuid(cidslocal[j]);
							member.setGid(GidInLabi);
							member.setGuid(gid);
							member
									.setActime(System
											.currentTimeMillis());
							newMembers.add(member);
							DebugLog.log("ContactService"," find new group member");
						}
					} else if (XmlUtils.isBlank(cidsInLocal)
							&& !XmlUtils.isBlank(CidsInLabi)) {
						// local中无成员，mapping中的成员全部需删除
						DebugLog.log("ContactService","3333333333333333");
						String[] cidslabi = CidsInLabi.split(",");
						for (int j = 0; j < cidslabi.length; j++) {
							ContactGroupRecord member = new ContactGroupRecord();
							String gid = guidOf(
									memberIdAndGuidInIDMap,
									cidslabi[j]);
							member.setLid(LidInLabi);
							member.setLuid(cidslabi[j]);
							member.setGid(GidInLabi);
							member.setGuid(gid);
							member
									.setActime(System
											.currentTimeMillis());
							deletedMembers.add(member);
							DebugLog.log("ContactService"," find delete group member");
						}
					}
					// 移向下一条
					memberMapping.moveToNext();
					break; // 完成当前组的比对，跳出
				} else if (Integer.parseInt(LidInLocal) < (Integer
						.parseInt(LidInLabi))) {
					// 本地新加的组，忽略其成员
					DebugLog.log("ContactService","ignore a new group member");
					// A local group below the current map row was never mapped. Its members are
					// skipped, and the map cursor stays put for the next local group.
					break;
				} else if (Integer.parseInt(LidInLocal) > Integer
						.parseInt(LidInLabi)) {
					// 需删除
					DebugLog.log("ContactService","lid > LUID");
					// A map group below the current local one no longer exists locally. All its
					// stored members are queued for deletion, last to first, and the map advances
					// without leaving the inner loop.
					if (!XmlUtils.isBlank(CidsInLabi)) {
						String[] cidslabi = CidsInLabi.split(",");
						if (cidslabi != null) { // 在mapping中有而local中无的，need
												// delete
							for (int j = cidslabi.length - 1; j >= 0; j--) {
								String cid = cidslabi[j];
								ContactGroupRecord member = new ContactGroupRecord();
								String gid = guidOf(
										memberIdAndGuidInIDMap,
										cid);
								member.setLid(LidInLabi);
								member.setLuid(cid);
								member.setGid(GidInLabi);
								member.setGuid(gid);
								member
										.setActime(System
												.currentTimeMillis());
								deletedMembers.add(member);
								DebugLog.log("ContactService"," find delete group member");
							}
						}
					}
					// 移向下一个
					memberMapping.moveToNext();
				}
			}
			// Once the map is used up, the remaining local groups are never visited, so members of
			// groups beyond the last mapped id produce no entries.
			if (!mapHasRows) {
				// map exhausted, so break
				break;
			}
		}
		// mapping中剩余的组，其成员全部需删除
		if (!memberMapping.isAfterLast()) {
			DebugLog.log("ContactService","4444444444444444444");
			while (!memberMapping.isAfterLast()) {
				String LidInLabi = memberMapping.getString(mLUID);
				String GidInLabi = memberMapping.getString(mGUID);
				String CidsInLabi = memberMapping.getString(mCIDS);
				if (!XmlUtils.isBlank(CidsInLabi)) {
					String[] cidslabi = CidsInLabi.split(",");
					if (cidslabi != null) { // 在mapping中有而local中无的，need delete
						for(int j=cidslabi.length-1;j>=0;j--){
						    String cid = cidslabi[j];
							ContactGroupRecord member = new ContactGroupRecord();
							String gid = guidOf(
									memberIdAndGuidInIDMap,
									cid);
							member.setLid(LidInLabi);
							member.setLuid(cid);
							member.setGid(GidInLabi);
							member.setGuid(gid);
							member
									.setActime(System
											.currentTimeMillis());
							deletedMembers.add(member);
							DebugLog.log("ContactService","a delete group member");
						}
					}
				}
				memberMapping.moveToNext();
			}
		}
		memberMapping.close();
		DebugLog.log("ContactService","group members filte() end");
	}
	/**
	 * Returns the ids in the second array that are absent from the first, in their order and
	 * without repeats, or null when there are none. Example: first [1,2], second [2,3,3]. 2 is
	 * already in the set; the first 3 is added and kept; the second 3 is rejected. The result is
	 * [3].
	 */
	private static String[] compareCids(String[] cidslocal, String[] cidslabi) {
		String addSet = "";
		Set<String> refSet = new HashSet<String>();
		for (int i = 0; i < cidslocal.length; i++) {
			refSet.add(cidslocal[i]);
		}
		for (int j = 0; j < cidslabi.length; j++) {
			String cid = cidslabi[j];
			if (refSet.add(cid)) // return false if contains
				addSet += cid + ",";
		}
		// Trims the trailing comma. Any kept id yields at least two characters, so a length of one
		// or zero means nothing was kept.
		if (addSet.length() > 1) {
			addSet = addSet.substring(0, addSet.length() - 1);
			return addSet.split(",");
		}
		return null;
	}
	/**
	 * Returns the guid stored for the given member luid, or null when the table is null, empty or
	 * has no entry for that luid.
	 */
	private static String guidOf(Hashtable<String, String> refMap, String idLabi) {
		if (refMap == null)
			return null;
		Iterator<String> iter = refMap.keySet().iterator();
		if (!iter.hasNext())
			return null;
		return refMap.get(idLabi);
	}
	/**
	 * Cancels queued member changes already carried out by insertMemberIntoGroup. That method
	 * stores the group luid in lid and the member luid in luid, and these are matched against
	 * lid and luid of the queued records.
	 */
	public final void resolvePendingMembers() {
		if (pendingMembers == null || pendingMembers.size() == 0)
			return;
		Iterator<ContactRecord> it = pendingMembers.iterator();
		while (it.hasNext()) {
			ContactRecord target = it.next();
			// Records whose group guid has no local id in the map are left untouched.
			String lid = mappingTable.getLuidByGuid(target.getGid());
			if (lid == null) {
				continue;
			}
			String type = target.getAction();
			// 如果待处理的分组成员已经包含在待删除的成员中，则去掉其中一条
			if (deletedMembers != null && deletedMembers.size() > 0) {
				Iterator<ContactGroupRecord> rIt = deletedMembers.iterator();
				while (rIt.hasNext()) {
					ContactGroupRecord ref = rIt.next();
					if (ref.getLuid().equals(target.getLuid())) {
						if (ref.getLid().equals(target.getLid())) {
							// A pending delete that is already in deletedMembers removes the
							// filter's duplicate. A pending record with any other action that
							// matches a detected delete is dropped from pendingMembers instead.
							if (type.equals("del"))
								rIt.remove();
							else
								it.remove();
							// Only the first matching entry is handled.
							break;
						}
					}
				}
			}
			// 如果待处理的分组成员已经包含在待增加的成员中，则在待增加列表中删除
			if (newMembers != null && newMembers.size() > 0) {
				Iterator<ContactGroupRecord> rIt = newMembers.iterator();
				while (rIt.hasNext()) {
					ContactGroupRecord ref = rIt.next();
					if (ref.getLuid().equals(target.getLuid())) {
						if (ref.getLid().equals(target.getLid())) {
							// A pending record matching a new member removes that entry from
							// newMembers, even if the record was itself just dropped above.
							rIt.remove();
							break;
						}
					}
				}
			}
		}
	}
	/**
	 * 校正分组操作队列：本地id为空或正在同步时，将set操作改为add操作
	 */
	public final void normalizeGroupOps() {
		if (groupOps == null)
			return;

		// Only set actions are rewritten: a blank group id or a running sync turns set into add,
		// while del and add stay as they are. ContactSyncManager.syncing is read for each record
		// at the time of this call.
		for (SyncRecord record : groupOps) {
			// 本地id为空,只能是新加
			if (XmlUtils.isBlank(record.getGroupId())) {
				if (!record.getAction().equals("del")) {
					if (record.getAction().equals("set")) {
						record.setAction("add");
					}
				}
			}
			// 在同步过程中收到的修改指令，改为新增
			if (ContactSyncManager.syncing) {
				if (record.getAction().equals("set")) {
					record.setAction("add");
				}
			}
		}
	}
	/**
	 * 结合本地分组的增删改情况，规范分组操作队列
	 */
	public final void applyGroupOps() {
		if (groupOps == null || groupOps.size() == 0)
			return;

		for (Iterator<SyncRecord> it = groupOps.iterator(); it.hasNext();) {
			SyncRecord record = it.next();
			// 根据guid取得本地luid
			String luid = mappingTable.getLuidByGuid(record.getGuid());
			// A non-null luid means the incoming guid is already mapped to a local group.
			String type = record.getAction();
			// 如果luid有效，表示新来分组在原分组snapshot中已存在
			if (luid != null) {
				// A delete of a mapped group supersedes any local update or delete of it: both are
				// removed from the change lists and the record is kept unchanged.
				if (type.equals("del")) {
					// 如果是删除指令
					if (updatedGroups != null)
						removeGroupById(updatedGroups, luid);
					if (deletedGroups != null)
						removeGroupById(deletedGroups, luid);
					continue;
				} else if (type.equals("set")) {
					if (updatedGroups != null)
						removeGroupById(updatedGroups, luid);
				} else if (type.equals("add")) {
					// 修改对应的luid和version
					record.setGroupId(luid);
					// The add is redirected to the existing local group: it carries the stored
					// version, is marked not visible and deleted, and any local update of that
					// group is discarded.
					record.setClistamp(mappingTable.getVersion(luid));
					record.setVisible(false);
					record.setDeleted(true);

					// 从修改组中去掉这个已存在的组
					if (updatedGroups != null)
						removeGroupById(updatedGroups, luid);
				}
			}
			// 本地id在映射表中存在
			if (mappingTable.contains(record.getGroupId())) {
				// The map knows the record's group id, so local updates of it are dropped, and the
				// record itself is removed when the group was also deleted locally.
				if (updatedGroups != null)
					removeGroupById(updatedGroups, record.getGroupId());
				if (deletedGroups != null)
					if (hasGroupWithId(deletedGroups, record.getGroupId()))
						it.remove();
			} else {
				// For ids unknown to the map, a del is disabled and a set becomes add. When
				// newGroups exists, this applies only to ids listed in it; when it is null, every
				// unknown id is adjusted.
				if (newGroups != null) { // 处理新建组
					if (newGroups != null) { // 如果指令队列中有对这条信息的操作，则需要将其置位无效
						if (hasGroupWithId(newGroups, record.getGroupId())) {
							if (type.equals("del")) { // 将删除操作置位无效
								record.setEnabled(false);
							} else if (type.equals("set")) {
								// 将set操作转为add操作
								record.setAction("add");
							} else if (type.equals("add")) {
								// 有了再加一次没用
							}
						}
					}
				} else {
					if (type.equals("del")) { // 将删除操作置位无效
						record.setEnabled(false);
					} else if (type.equals("set")) {
						// 将set操作转为add操作
						record.setAction("add");
					} else if (type.equals("add")) {
						// 有了再加一次没用
					}
				}
			}
		}
	}
	/**
	 * Removes every entry whose first field equals the id, not just the first one.
	 */
	private static void removeGroupById(Vector<StringTriple> refVector,
			String id) {
		Iterator<StringTriple> itor = refVector.iterator();
		while (itor.hasNext()) {
			StringTriple item = itor.next();
			if (item.getFirst().equals(id)) {
				itor.remove();
			}
		}
	}
	/**
	 * Stops at the first entry whose first field equals the id.
	 */
	private static boolean hasGroupWithId(Vector<StringTriple> refVector,
			String id) {
		boolean result = false;
		for (StringTriple item : refVector) {
			if (item.getFirst().equals(id)) {
				result = true;
				break;
			}
		}
		return result;
	}
	/**
	 * 校正联系人操作队列：本地id为空或正在同步时，将set操作改为add操作
	 */
	public final void normalizeContactOps() {
		if (contactOps == null)
			return;

		// Same rule as normalizeGroupOps, keyed on the item's luid: set becomes add when the luid
		// is blank or a sync is running.
		for (SyncItem item : contactOps) {
			// 本地id为空,只能是新加
			if (XmlUtils.isBlank(item.getLuid())) {
				if (!item.getAction().equals("del")) {
					if (item.getAction().equals("set")) {
						item.setAction("add");
					}
				}
			}
			// 在同步过程中收到的修改指令，改为新增
			if (ContactSyncManager.syncing) {
				if (item.getAction().equals("set")) {
					item.setAction("add");
				}
			}
		}
	}
	/**
	 * 结合本地联系人的增删改情况，规范联系人操作队列
	 */
	public final void applyContactOps() {
		if (contactOps == null || contactOps.size() == 0)
			return;
		
		// Mirrors applyGroupOps on the contact lists. It uses luid in place of the group id, and
		// setSyncable(false) where groups use setVisible(false). A non-null luid from the guid
		// lookup means the contact is already mapped locally.
		for (Iterator<SyncItem> it = contactOps.iterator(); it.hasNext();) {
			SyncItem record = it.next();
			// 根据guid取得本地luid
			String luid = mappingTable.getLuidByGuid(record.getGuid());
			String type = record.getAction();
			// 如果luid有效，表示新来联系人在原snapshot中已存在
			if (luid != null) {
				if (type.equals("del")) {
					// 如果是删除指令
					if (updatedContacts != null)
						removeContactById(updatedContacts, luid);
					if (deletedContacts != null)
						removeContactById(deletedContacts, luid);
					continue;
				} else if (type.equals("set")) {
					if (updatedContacts != null)
						removeContactById(updatedContacts, luid);
				} else if (type.equals("add")) {
					// 修改对应的luid和version
					record.setLuid(luid);
					record.setClistamp(mappingTable.getVersion(luid));
					record.setSyncable(false);
					record.setDeleted(true);
					if (updatedContacts != null)
						removeContactById(updatedContacts, luid);
				}
			}
			// 本地id在映射表中存在
			if (mappingTable.contains(record.getLuid())) {
				if (updatedContacts != null)
					removeContactById(updatedContacts, record.getLuid());
				if (deletedContacts != null)
					if (hasContactWithId(deletedContacts, record.getLuid()))
						it.remove();
			} else {
				// For unmapped luids, when newContacts exists only those listed in it have del
				// disabled or set turned into add; when it is null, every unmapped record is
				// adjusted.
				if (newContacts != null) {
					if (newContacts != null) {
						//如果指令队列中有对这条信息的操作，则需要将其置位无效
						if(hasContactWithId(newContacts, record.getLuid())){
							if (type.equals("del")) {
								// 将删除操作置位无效
								record.setEnabled(false);
							} else if (type.equals("set")) {
								// 将set操作转为add操作
								record.setAction("add");
							} else if (type.equals("add")) {
								//有了再加一次没用
							}
						}
					}
				} else {
					if (type.equals("del")) {
						// 将删除操作置位无效
						record.setEnabled(false);
					} else if (type.equals("set")) {
						// 将set操作转为add操作
						record.setAction("add");
					} else if (type.equals("add")) {
						//有了再加一次没用
					}
				}
			}
		}
	}
	/**
	 * Removes every entry whose uid equals the id.
	 */
	private static void removeContactById(Vector<AccountInfo> refVector,
			String id) {
		Iterator<AccountInfo> itor = refVector.iterator();
		while (itor.hasNext()) {
			AccountInfo item = itor.next();
			if (item.getUid().equals(id)) {
				itor.remove();
			}
		}
	}
	private static boolean hasContactWithId(Vector<AccountInfo> refVector,
			String id) {
		boolean result = false;
		for (AccountInfo item : refVector) {
			if (item.getUid().equals(id)) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Appends the member's local id to the group's stored member list in the map. The group luid
	 * comes from mappingTable by group guid, and the member luid from lastMapping by member guid;
	 * nothing is written when either is blank. Example: guid g1, version 4, stored cids 10,12 and
	 * member 15 give g1-4-10,12,15.
	 */
	public final void syncGroupMember(ContactRecord target,
			RecordStore lastMapping) {
		String groupGuid = target.getGid();
		String groupLuid = mappingTable.getLuidByGuid(groupGuid);
		if (XmlUtils.isBlank(groupLuid))
			return;
		if (XmlUtils.isBlank(groupLuid))
			return;
		// The version is read live from the provider, so the stored revision is refreshed on every
		// append.
		String groupRevision = queryGroupVersion(groupLuid);
		String memberId = lastMapping.getLuidByGuid(target.getGuid());
		String cids = queryGroupCids(groupLuid);
		if(XmlUtils.isBlank(cids)){
			if (!XmlUtils.isBlank(memberId)) {
				String syncString = joinThreeFields(groupGuid, groupRevision, memberId);
				mappingTable.update(groupLuid, syncString);
			}
		}else{
			if(!XmlUtils.isBlank(memberId)){
				String syncString = joinThreeFields(groupGuid, groupRevision, cids+","+memberId);
				mappingTable.update(groupLuid, syncString);
			}
		}
	}
	/**
	 * 将操作记录中的联系人从分组映射的成员列表中删除，并保存至mapping
	 * 
	 * @param target
	 *            操作记录
	 */
	public final void removeMemberFromGroup(ContactRecord target) {
		String groupId = target.getLid();
		String groupGuid = target.getGid();
		String groupRevision = queryGroupVersion(groupId);
		String memberLuid = target.getLuid();
		String cidsInMap = queryGroupCids(groupId);
		if (XmlUtils.isBlank(cidsInMap))
			return;
		String[] cids = cidsInMap.split(",");
		String newCids = "";
		ArrayList<String> cidsList = new ArrayList<String>();
		// 逆序取出cids
		for (int i = cids.length - 1; i >= 0; i--) {
			cidsList.add(cids[i]);
		}
		// Because the ids were reversed before filtering, the remaining ids are stored in reverse
		// order: 10,12,15 without 12 becomes 15,10. A null member luid keeps no id at all, so the
		// list then becomes -1.
		for (String cid : cidsList) {
			if (memberLuid != null && !memberLuid.equals(cid))
				newCids += cid + ",";
		}
		if (newCids.length() > 1)
			newCids = newCids.substring(0, newCids.length() - 1);
		// An emptied list is stored as -1 rather than left blank.
		if (XmlUtils.isBlank(newCids))
			newCids = "-1";
		String value = joinThreeFields(groupGuid, groupRevision, newCids);
		// 用最新的值覆盖旧值
		if (!XmlUtils.isBlank(groupId)) {
			// The update is keyed by the group's local id, taken from the record's lid.
			mappingTable.update(groupId, value);
		}
	}
	/**
	 * String.valueOf turns a null first argument into the text null, and concatenation does the
	 * same for a null second argument. Example: g1 and 4 give g1-4.
	 */
	private static String joinWithDash(String s1, String s2) {
		return String.valueOf(s1) + "-" + s2;
	}
	/**
	 * 修改group之后，更新group的映射属性
	 * 
	 * @param groupRecord
	 *            操作记录，里面有被修改的group的本地id
	 */
	public final void updateGroupRecord(SyncRecord groupRecord) {
		// The clistamp receives the group version here. Null means no live group row has this id, and then
		// nothing is recorded.
		String version = queryGroupVersion(groupRecord.getGroupId());
		if (version == null) {
			return;
		}

		String mapstr = joinWithDash(groupRecord.getGuid(), version);

		// get version.
		groupRecord.setClistamp(version);
		// Uses insert, whereas saveGroupRecord writes the same guid-version form with update.
		mappingTable.insert(groupRecord.getGroupId(), mapstr);
	}
	/**
	 * Builds the same value as updateGroupRecord but writes it with update. The string is built
	 * before the null check and written only when the group row exists.
	 */
	public final void saveGroupRecord(SyncRecord groupRecord) {
		String version = queryGroupVersion(groupRecord.getGroupId());
		String mapstr = joinWithDash(groupRecord.getGuid(), version);
		if (version != null) {
			groupRecord.setClistamp(version);
			mappingTable.update(groupRecord.getGroupId(), mapstr);
		}
	}
	/**
	 * 根据local groupId查询group version
	 * 
	 * @param groupId
	 * @return
	 */
	private String queryGroupVersion(String groupId) {
		// Looks up the row by id without filtering on the deleted flag, so a group that is flagged
		// deleted but still present still yields its version.
		ContentResolver resolver = this.resolver;
		String[] groupProject = new String[] { ContactsContract.Groups._ID,
				ContactsContract.Groups.VERSION };
		// The id is passed as a bound argument, so it needs no quoting in the selection.
		String groupWhere = ContactsContract.Groups._ID + "=?";
		Cursor groupCursor = resolver.query(ContactsContract.Groups.CONTENT_URI,
				groupProject, groupWhere,
				new String[] { groupId }, null);
		int revision_index = groupCursor
				.getColumnIndexOrThrow(ContactsContract.Groups.VERSION);
		String groupVersion = null;
		if (groupCursor.moveToFirst()) {
			groupVersion = groupCursor.getString(revision_index);
			groupCursor.close();
			return groupVersion;
		} else {
			groupCursor.close();
			return null;
		}
	}
	/**
	 * Drops the map row keyed by the record's local group id.
	 */
	public final void deleteGroupRecord(SyncRecord groupRecord) {
		mappingTable.remove(groupRecord.getGroupId());
	}
	/**
	 * Appends the member's luid to the group's stored comma list and rewrites the row as
	 * guid-version-list, reading a fresh version from the provider. A blank group id or member id
	 * writes nothing; a blank stored list starts a new list with just this member.
	 */
	public final void addMemberRecord(ContactGroupRecord newMember) {
		String groupId = newMember.getLid();
		String groupGuid = newMember.getGid();
		String groupRevision = queryGroupVersion(groupId);
		String memberId = newMember.getLuid();
		String cids = queryGroupCids(groupId);
		if (XmlUtils.isBlank(groupId))
			return;
		if(XmlUtils.isBlank(cids)){
			if (XmlUtils.isBlank(memberId))
				return;
			String value = joinThreeFields(groupGuid,
					groupRevision, memberId);
			mappingTable.update(groupId, value);
		}else{
			if (XmlUtils.isBlank(memberId))
				return;
			String value = joinThreeFields(groupGuid,
					groupRevision, cids + "," + memberId);
			mappingTable.update(groupId, value);
		}
	}
	/**
	 * Example: g1, 4 and 10,12 give g1-4-10,12; null parts become the text null.
	 */
	private static String joinThreeFields(String t1, String t2, String t3) {
		return String.valueOf(t1) + "-" + t2 + "-" + t3;
	}
	/**
	 * Counterpart of addMemberRecord: rebuilds the stored list without this member, in reverse
	 * order, and stores -1 when none remain. Only a null stored list stops it early.
	 */
	public final void removeMemberRecord(ContactGroupRecord delMember) {
		String groupId = delMember.getLid();
		String groupGuid = delMember.getGid();
		String groupRevision = queryGroupVersion(groupId);
		String memberId = delMember.getLuid();
		String cids = queryGroupCids(groupId);
		if (cids == null)
			return;
		String[] cidsSet = cids.split(",");
		String newCids = "";
		ArrayList<String> cidsList = new ArrayList<String>();
		// 逆序取出cids
		for (int i = cidsSet.length - 1; i >= 0; i--) {
			cidsList.add(cidsSet[i]);
		}
		for (String cid : cidsList) {
			if (memberId != null && !memberId.equals(cid))
				newCids += cid + ",";
		}
		if (newCids.length() > 1)
			newCids = newCids.substring(0, newCids.length() - 1);
		if (XmlUtils.isBlank(newCids))
			newCids = "-1";
		String value = joinThreeFields(groupGuid, groupRevision,
				newCids);
		if (!XmlUtils.isBlank(groupId))
			mappingTable.update(groupId, value);
	}
	/**
	 * Returns the _cids value from the last row the map returns for this group id, or null when
	 * the cursor is null or empty.
	 */
	private String queryGroupCids(String groupId) {
		Cursor cursor_cids = mappingTable.getCids(groupId);
		String cids = null;
		if (cursor_cids != null) {
			int cids_index = cursor_cids
					.getColumnIndexOrThrow("_cids");
			cursor_cids.moveToFirst();
			while (!cursor_cids.isAfterLast()) {
				cids = cursor_cids.getString(cids_index);
				cursor_cids.moveToNext();
			}
		}
		if (cursor_cids != null)
			cursor_cids.close();
		return cids;
	}
	/**
	 * 根据给定的本地联系人，将其与对应的分组通过ContentProvider绑定在一起
	 * <p>
	 * 如果联系人在本地库中没有记录则不需要处理。
	 * </p>
	 * 
	 * @param pendingInsertMember
	 *            联系人操作指令
	 */
	public final void insertMemberIntoGroup(
			ContactRecord pendingInsertMember, RecordStore lastMapping) {
		// 从映射表中获取groupId对应的本地分组id
		String groupId = mappingTable.getLuidByGuid(pendingInsertMember
				.getGid());
		// 取得联系人的本地id
		String memberId = lastMapping.getLuidByGuid(pendingInsertMember
				.getGuid());
		if (memberId == null || "".equals(memberId))
			return;
		if ("".equals(groupId) || groupId == null)
			return;

		ContentResolver cr = this.resolver;
		// Counts existing membership rows for this contact and group, so the insert below runs
		// only when none exist and no duplicate GroupMembership row is created.
		Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, null,
				GroupMembership.RAW_CONTACT_ID + "=? AND "
						+ ContactsContract.Data.MIMETYPE + "=? AND "
						+ GroupMembership.GROUP_ROW_ID + "=?", new String[] {
						memberId, GroupMembership.CONTENT_ITEM_TYPE, groupId },
				null);
		// A null cursor counts as zero and so leads to an insert.
		int counter = 0;
		if (cursor != null) {
			counter = cursor.getCount();
		}
		if (cursor != null)
			cursor.close();
		cursor = null;
		if (counter == 0) {
			// not added before
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, memberId);
			values.put(GroupMembership.GROUP_ROW_ID, groupId);
			values.put(ContactsContract.Data.MIMETYPE,
					GroupMembership.CONTENT_ITEM_TYPE);
			cr.insert(ContactsContract.Data.CONTENT_URI, values);
		}
		// These fields are what resolvePendingMembers matches on: lid holds the group luid and
		// luid the member luid.
		pendingInsertMember.setLid(groupId);
		pendingInsertMember.setLuid(memberId);
		// The time stamp is set whether or not a row was inserted.
		pendingInsertMember.setClistamp(String.valueOf(System
				.currentTimeMillis()));
	}
}
