/*
 * Carries a device's sync-status fields in two roles: callers fill it through setters and send it,
 * and SyncStatusIQProvider fills it from a response. getBody wraps one item element inside a query
 * element in the jabber:iq:syncStatus namespace, writing each non-blank field in a fixed order.
 */
package com.belvinia.labi.sdk.transaction.authentication;

import com.belvinia.labi.sdk.codec.Packet;
import com.belvinia.labi.sdk.codec.XmlUtils;

public final class SyncStatusRequest extends Packet {

  /**
   * Every field starts null and is written into the body only after a setter gives it a value that
   * passes XmlUtils.isBlank.
   */
  private String imei = null;
  private String imsi = null;
  private String pnum = null;
  private String detect = null;
  private String istatus = null;
  private String platform = null;
  private String version = null;
  private String timezone = null;
  private String cntStatus = null;
  private String smsStatus = null;
  private String crcStatus = null;
  private String calStatus = null;
  private String photoStatus = null;
  private String isPush = null;
  private String buildno = null;
  private String channelno = null;
  /**
   * language has no initializer, but as an object field it still defaults to null like the rest.
   */
  private String language;
  private String osInfo = null;
  private String brand=null;
  private String model=null;

  public final void setIsPush(String is_push) {
    isPush = is_push;
  }

  public final void setImei(String imei) {
    this.imei = imei;
  }

  public final void setImsi(String imsi) {
    this.imsi = imsi;
  }

  public final void setPnum(String pnum) {
    this.pnum = pnum;
  }

  public final void setDetect(String detect) {
    this.detect = detect;
  }

  public final void setIstatus(String istatus) {
    this.istatus = istatus;
  }

  public final void setPlatform(String platform) {
      this.platform = platform;
  }

  public final String getPlatform() {
      return platform;
  }
  public final void setVersion(String version) {
      this.version  = version;
  }

  public final String getVersion() {
      return version;
  }

  public final void setTimezone(String timezone) {
    this.timezone = timezone;
  }
  public final String getTimezone() {
      return this.timezone;
  }

  public final void setCntStatus(String cntStatus) {
    this.cntStatus = cntStatus;
  }

  public final void setSmsStatus(String smsStatus) {
    this.smsStatus = smsStatus;
  }

  public final void setCrcStatus(String crcStatus) {
    this.crcStatus = crcStatus;
  }

  public final void setCalStatus(String calStatus) {
    this.calStatus = calStatus;
  }

  public final void setPhotoStatus(String photoStatus) {
    this.photoStatus = photoStatus;
  }

  /**
   * Set from the items attribute of a response; it defaults to 0 and is not written into the
   * request body.
   */
  private int itemCount;

  public final void setItemCount(int items) {
    itemCount = items;
  }

  public final int getItemCount() {
    return itemCount;
  }

  @Override
  public final String getBody() {
    StringBuilder buf = new StringBuilder();
    // Every body includes the namespaced query wrapper, while the other request classes in this
    // package emit only item elements.
    buf.append("<query xmlns=\"jabber:iq:syncStatus\">");

    buf.append("<item>");
    // A field that is null or fails XmlUtils.isBlank is left out entirely rather than written as
    // an empty element.
    if (!XmlUtils.isBlank(imei)) {
      buf.append("<imei>").append(imei).append("</imei>");
    }

    if (!XmlUtils.isBlank(imsi)) {
      buf.append("<imsi>").append(imsi).append("</imsi>");
    }

    if (!XmlUtils.isBlank(pnum)) {
      buf.append("<pnum>").append(pnum).append("</pnum>");
    }

    if (!XmlUtils.isBlank(detect)) {
      buf.append("<detect>").append(detect).append("</detect>");
    }

    if (!XmlUtils.isBlank(istatus)) {
      buf.append("<istatus>").append(istatus).append("</istatus>");
    }

    if (!XmlUtils.isBlank(platform)) {
        buf.append("<platform>").append(platform).append("</platform>");
    }

    if (!XmlUtils.isBlank(version)) {
        buf.append("<version>").append(version).append("</version>");
    }

    if (!XmlUtils.isBlank(timezone)) {
        buf.append("<timezone>").append(timezone).append("</timezone>");
    }

    // The element names cntstatus, smsstatus, crcstatus and calstatus are written in lower case,
    // while photoStatus keeps its capital; the receiving side sees the names exactly as written
    // here.
    if (!XmlUtils.isBlank(cntStatus)) {
      buf.append("<cntstatus>").append(cntStatus).append("</cntstatus>");
    }
    
    if (!XmlUtils.isBlank(smsStatus)) {
        buf.append("<smsstatus>").append(smsStatus).append("</smsstatus>");
    }
    
    if (!XmlUtils.isBlank(crcStatus)) {
        buf.append("<crcstatus>").append(crcStatus).append("</crcstatus>");
    }

    if (!XmlUtils.isBlank(calStatus)) {
        buf.append("<calstatus>").append(calStatus).append("</calstatus>");
    }
    
    if (!XmlUtils.isBlank(photoStatus)) {
        buf.append("<photoStatus>").append(photoStatus).append("</photoStatus>");
    }
    
    if (!XmlUtils.isBlank(buildno)) {
      buf.append("<buildno>").append(buildno).append("</buildno>");
    }

    if (!XmlUtils.isBlank(channelno)) {
      buf.append("<channelno>").append(channelno).append("</channelno>");
    }

    if (!XmlUtils.isBlank(language)) {
      buf.append("<language>").append(language).append("</language>");
    }

    if (!XmlUtils.isBlank(brand)) {
      buf.append("<brand>").append(brand).append("</brand>");
    }

    if (!XmlUtils.isBlank(model)) {
      buf.append("<model>").append(model).append("</model>");
    }
    
    // Example: with imei "123" and language "en" set, the body is <query
    // xmlns="jabber:iq:syncStatus"><item><imei>123</imei><language>en</language></item></query>.
    buf.append("</item>");
    buf.append("</query>");

    return buf.toString();
  }

  public final void setBuildno(String buildno) {
    this.buildno = buildno;
  }

  /**
   * Getters exist only for platform, version, timezone, itemCount, buildno, channelno, language
   * and osInfo; the other fields can be set but not read back.
   */
  public final String getBuildno() {
    return buildno;
  }

  public final void setChannelno(String channelno) {
    this.channelno = channelno;
  }

  public final String getChannelno() {
    return channelno;
  }

  public final void setLanguage(String language) {
    this.language = language;
  }

  public final String getLanguage() {
    return language;
  }

  public final void setOsInfo(String osinfo) {
    this.osInfo = osinfo;
  }

  public final String getOsInfo() {
    return osInfo;
  }

    public final void setBrand(String brand) {
        this.brand = brand;
    }

    public final void setModel(String model) {
        this.model = model;
    }
}
