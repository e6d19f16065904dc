package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.XmlUtils;

public final class PhoneticElement extends TypedValue {

	/**
	 * The constructor, with a default call type
	 */
	public PhoneticElement() {
		
	}

	/**
	 * The constructor, with a appointed type
	 * 
	 * @param value	the phone number
	 */
	public PhoneticElement(String value) {
		super(value);
	}

	/**
	 * Get the name of the string text formated in XML
	 * 
	 * @return the name of the string text formated in XML
	 */
	@Override
	public final String toXml() {
		// Builds <ph t="type">value</ph>. The attribute is dropped for a blank type, and a blank
		// value gives an empty element. Both parts are escaped.
		StringBuilder buf = new StringBuilder();
		String tmp = null;
		
		buf.append("<ph");
		
		tmp = this.getType();
		if (!XmlUtils.isBlank(tmp)) {
			buf.append(" t=\"").append(XmlUtils.escape(tmp)).append("\">");
		} else {
			buf.append(">");
		}
		
		tmp = this.getValue();
		if (!XmlUtils.isBlank(tmp)) {
			buf.append(XmlUtils.escape(tmp));
		}
		
		buf.append("</ph>");
		
		return buf.toString();
	}

}
