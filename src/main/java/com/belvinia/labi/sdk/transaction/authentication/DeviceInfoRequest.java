/*
 * Collects device details through setters and renders them as a single item element sent to a
 * fixed destination. A field is written only when it has a value, always in the same order, so an
 * instance with nothing set yields <item></item>.
 */
package com.belvinia.labi.sdk.transaction.authentication;

import android.text.TextUtils;

import com.belvinia.labi.sdk.codec.Packet;
import com.belvinia.labi.sdk.codec.XmlUtils;

public final class DeviceInfoRequest extends Packet {

	private String imei = null;
	private String imsi = null;
	private String platform = null;
	private String version = null;
	private String timezone = null;
	private String cntStatus = null;
	private String buildno = null;
	private String channelno = null;
	private String language = null;
	private String osInfo = null;
	private String brand = null;
	private String model = null;

	public final void setBrand(String brand) {
		this.brand = brand;
	}

	public final void setModel(String model) {
		this.model = model;
	}

	public DeviceInfoRequest() {
		super();
		// The destination is fixed here, so every instance is addressed to the same host.
		setTo("host.example");
	}

	public final void setImei(String imei) {
		this.imei = imei;
	}

	public final void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public final void setPlatform(String platform) {
		this.platform = platform;
	}

	public final void setVersion(String version) {
		this.version = version;
	}

	public final void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	@Override
	public final String getBody() {
		StringBuilder sb = new StringBuilder();
		sb.append("<item>");
		// Brand and model are tested with TextUtils.isEmpty, which is true only for null or a
		// zero-length string, so a string of spaces is still written; the other fields are tested
		// with XmlUtils.isBlank.
		if (!TextUtils.isEmpty(brand)) {
			// Brand, model, platform, version and osInfo pass through XmlUtils.escape before they
			// are inserted; the other values are appended as stored.
			sb.append("<brand>").append(XmlUtils.escape(brand)).append("</brand>");
		}

		if (!TextUtils.isEmpty(model)) {
			sb.append("<model>").append(XmlUtils.escape(model)).append("</model>");
		}

		if (!XmlUtils.isBlank(imei)) {
			sb.append("<imei>").append(imei).append("</imei>");
		}

		if (!XmlUtils.isBlank(imsi)) {
			sb.append("<imsi>").append(imsi).append("</imsi>");
		}

		if (!XmlUtils.isBlank(platform)) {
			sb.append("<platform>").append(XmlUtils.escape(platform))
					.append("</platform>");
		}

		if (!XmlUtils.isBlank(version)) {
			sb.append("<version>").append(XmlUtils.escape(version))
					.append("</version>");
		}

		if (!XmlUtils.isBlank(timezone)) {
			sb.append("<timezone>").append(timezone).append("</timezone>");
		}

		if (!XmlUtils.isBlank(buildno)) {
			sb.append("<buildno>").append(buildno).append("</buildno>");
		}

		if (!XmlUtils.isBlank(channelno)) {
			sb.append("<channelno>").append(channelno).append("</channelno>");
		}

		if (!XmlUtils.isBlank(language)) {
			sb.append("<language>").append(language).append("</language>");
		}

		if (!XmlUtils.isBlank(osInfo)) {
			sb.append("<osInfo>").append(XmlUtils.escape(osInfo))
					.append("</osInfo>");
		}

		if (!XmlUtils.isBlank(cntStatus)) {
			sb.append("<cntStatus>").append(cntStatus).append("</cntStatus>");
		}
		// Example: with only model "X1" and timezone "8" set, the body is
		// <item><model>X1</model><timezone>8</timezone></item>.
		sb.append("</item>");

		return sb.toString();
	}

    /**
     * Setters can be called in any order and any number of times; whatever value is last set when
     * getBody runs is the one written.
     */
    public final void setBuildno(String buildno) {
        this.buildno = buildno;
    }

    public final void setChannelno(String channelno) {
        this.channelno = channelno;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setOsInfo(String osinfo) {
        this.osInfo = osinfo;
    }

}
