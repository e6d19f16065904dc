/*
 * Renders an instant-messaging contact entry as an im element, with the escaped type as its t
 * attribute and the escaped value as its text. Blank parts are left out, so when both are blank
 * the output is "<im></im>".
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.XmlUtils;

/**
 * 聊天类型，表示一种联系信息。
 */
public final class ImElement extends TypedValue {

	public ImElement() {
		super();
	}

	public ImElement(String value) {
		super(value);
	}

	@Override
	public String toXml() {
		final StringBuilder buf = new StringBuilder();
		buf.append("<im");

		final String type = getType();
		if (!XmlUtils.isBlank(type)) {
			buf.append(" t=\"").append(XmlUtils.escape(type)).append("\">");
		} else {
			buf.append(">");
		}

		final String value = getValue();
		if (!XmlUtils.isBlank(value)) {
			buf.append(XmlUtils.escape(value));
		}

		buf.append("</im>");

		return buf.toString();
	}

}
