/*
 * Holds a contact's name parts and renders them as the XML fragment sent for a contact's name.
 * Callers fill the fields through the setters, then call toXml, which writes a fixed src element
 * first and then one element for each non-blank field, in a fixed order.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.XmlUtils;
import com.belvinia.labi.sdk.transaction.Named;

/**
 * 联系人名称信息标签 姓名、称呼前缀、称呼后缀、拼音名等
 * 
 */
public final class ContactName implements Named {

	/**
	 * Any name field may stay null. toXml skips every field that XmlUtils.isBlank reports as
	 * blank, so an unset field and an empty one produce the same output.
	 */
	private String firstName;
	private String middleName;
	private String lastName;
	private String suffix; // 称呼后缀,如，CEO/主席
	private String prefix; // 称呼前缀
	private String phoneticGivenName;
	private String phoneticMiddleName;
	private String phoneticFamilyName;

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPhoneticGivenName(String phoneticGivenName) {
		this.phoneticGivenName = phoneticGivenName;
	}

	public String getPhoneticGivenName() {
		return this.phoneticGivenName;
	}

	public void setPhoneticMiddleName(String phoneticMiddleName) {
		this.phoneticMiddleName = phoneticMiddleName;
	}

	public String getPhoneticMiddleName() {
		return this.phoneticMiddleName;
	}

	public void setPhoneticFamilyName(String phoneticFamilyName) {
		this.phoneticFamilyName = phoneticFamilyName;
	}

	public String getPhoneticFamilyName() {
		return this.phoneticFamilyName;
	}

	@Override
	public String toXml() {
		// 生成姓名标签的内容，空字段不输出
		StringBuilder buf = new StringBuilder();
		// The src element is written unconditionally, so an object with every field blank still
		// yields "<src>1</src>".
		buf.append("<src>1</src>");

		String name = null;

		// The output order is prefix, suffix, fn, mn, ln, then the three phonetic ot elements. For
		// example, prefix "Dr" and lastName "Li" alone give
		// "<src>1</src><prefix>Dr</prefix><ln>Li</ln>".
		name = this.prefix;

		if (!XmlUtils.isBlank(name)) {
			buf.append("<prefix>").append(XmlUtils.escape(name)).append("</prefix>");
		}

		name = this.suffix;
		if (!XmlUtils.isBlank(name)) {
			buf.append("<suffix>").append(XmlUtils.escape(name)).append("</suffix>");
		}

		name = this.firstName;
		if (!XmlUtils.isBlank(name)) {
			buf.append("<fn>").append(XmlUtils.escape(name)).append("</fn>");
		}

		name = this.middleName;
		if (!XmlUtils.isBlank(name)) {
			buf.append("<mn>").append(XmlUtils.escape(name)).append("</mn>");
		}

		name = this.lastName;
		if (!XmlUtils.isBlank(name)) {
			buf.append("<ln>").append(XmlUtils.escape(name)).append("</ln>");
		}

		name = this.phoneticGivenName;
		if (!XmlUtils.isBlank(name)) {
			// The three phonetic parts share the ot element name and are told apart only by the t
			// attribute.
			buf.append("<ot t=\"X-PHONETIC-GIVEN-NAME\">").append(XmlUtils.escape(name)).append("</ot>");
		}

		name = this.phoneticMiddleName;
		if (!XmlUtils.isBlank(name)) {
			buf.append("<ot t=\"X-PHONETIC-MIDDLE-NAME\">").append(XmlUtils.escape(name)).append("</ot>");
		}

		name = this.phoneticFamilyName;
		if (!XmlUtils.isBlank(name)) {
			buf.append("<ot t=\"X-PHONETIC-FAMILY-NAME\">").append(XmlUtils.escape(name)).append("</ot>");
		}

		return buf.toString();
	}

}
