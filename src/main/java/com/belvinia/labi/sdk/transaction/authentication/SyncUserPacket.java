/*
 * Carries the sync-user record as strings. SyncUserParser fills the fields from tm* elements and
 * from the query's items attribute, and LaBiForLewaService reads items and the three counts.
 * getBody writes the same elements back out under a jabber:iq:syncUser query, skipping any blank
 * field, so the single item element holds only the values that are set.
 */
package com.belvinia.labi.sdk.transaction.authentication;

import com.belvinia.labi.sdk.codec.Packet;
import com.belvinia.labi.sdk.codec.XmlUtils;

public final class SyncUserPacket extends Packet {

	private String contactCount;        //联系人数量
    private String groupCount;          //群组数量
    private String memberCount;         //群联系人数量
    private String smsCount;            //短信数量
    private String crc;                 //用来描述同步数据的完整性
    private String callCount;           //通话记录数
    private String forwardSms;          //消息转发
    private String photo;               //截图备份数量
    private String expiredContacts;     //继续同步的超时联系人数量
    private String expiredSms;          //继续同步的超时短信数量
    private String backupContacts;      //备份联系人数量限额
    private String backupSms;           //备份短信数量限额
    /**
     * Comes from the query attribute rather than from the item body. "0" and "1" choose the path
     * in sendGetSyncUserPacket, and getBody never writes it.
     */
    private String items;
    
    
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	
	public void setItems(String items) {
		this.items = items;
		
	}
	
	public String getItems() {
		return this.items;
	}
	
	public void setContactCount(String contactCount) {
		this.contactCount = contactCount;
	}
	
	public String getContactCount() {
		return this.contactCount;
	}
	
	public void setGroupCount(String groupCount) {
		this.groupCount = groupCount;
	}
	
	public String getGroupCount() {
		return this.groupCount;
	}

	public void setMemberCount(String memberCount) {
		this.memberCount = memberCount;
	}
	
	public String getMemberCount() {
		return this.memberCount;
	}
	
	public void setSmsCount(String smsCount) {
		this.smsCount = smsCount;
	}
	
	public void setCrc(String crc) {
		this.crc = crc;
	}
	
	public void setCallCount(String callCount) {
		this.callCount = callCount;
	}
	
	public void setForwardSms(String forwardSms) {
		this.forwardSms = forwardSms;
	}
	
	public void setExpiredContacts(String expiredContacts) {
		this.expiredContacts = expiredContacts;
	}
	
	public void setExpiredSms(String expiredSms) {
		this.expiredSms = expiredSms;
	}
	
	public void setBackupContacts(String backupContacts) {
		this.backupContacts = backupContacts;
	}
	
	public void setBackupSms(String backupSms) {
		this.backupSms = backupSms;
	}
	
	@Override
	public String getBody() {
		
	StringBuilder body = new StringBuilder();
        
        // The tag names match the ones SyncUserParser reads, so a parsed packet writes back the
        // same elements, minus any blank values.
        body.append("<query xmlns=\"jabber:iq:syncUser\">");
        //同步数据的描述
        body.append("<item>");
        // With only contactCount "12" and crc "ab" set, the body is a query holding one item with
        // tmcnt 12 and tmcrc ab and nothing else.
        if(!XmlUtils.isBlank(contactCount))
            body.append("<tmcnt>").append(contactCount).append("</tmcnt>");//联系人数量
        if(!XmlUtils.isBlank(groupCount))
            body.append("<tmcntgrp>").append(groupCount).append("</tmcntgrp>");//群组数量
        if(!XmlUtils.isBlank(memberCount))
            body.append("<tmcntgm>").append(memberCount).append("</tmcntgm>");//群联系人数量
        if(!XmlUtils.isBlank(smsCount))
            body.append("<tmsms>").append(smsCount).append("</tmsms>");//短信数量
        // crc follows the same rule as the other fields: it is left out when blank.
        if(!XmlUtils.isBlank(crc))
            body.append("<tmcrc>").append(crc).append("</tmcrc>");
        if(!XmlUtils.isBlank(callCount))
            body.append("<tmcal>").append(callCount).append("</tmcal>");//通话记录数量
        if(!XmlUtils.isBlank(forwardSms))
            body.append("<tmsfw>").append(forwardSms).append("</tmsfw>");//消息转发数量
        if(!XmlUtils.isBlank(photo))
            body.append("<tmphoto>").append(photo).append("</tmphoto>");//截图备份数量
        if(!XmlUtils.isBlank(expiredContacts))
            body.append("<tmexpcnt>").append(expiredContacts).append("</tmexpcnt>");
        if(!XmlUtils.isBlank(expiredSms))
            body.append("<tmexpsms>").append(expiredSms).append("</tmexpsms>");
        if(!XmlUtils.isBlank(backupContacts))
            body.append("<tmbakcnt>").append(backupContacts).append("</tmbakcnt>");
        if(!XmlUtils.isBlank(backupSms))
            body.append("<tmbaksms>").append(backupSms).append("</tmbaksms>");
        //XML结束
        body.append("</item>");
        // The query is closed even when every field is blank, leaving an empty item element.
        body.append("</query>");
        return body.toString();
	}

}
