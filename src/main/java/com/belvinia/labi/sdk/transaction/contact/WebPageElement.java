package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.XmlUtils;

/**
 * 联系人组件
 * 
 */
public final class WebPageElement extends TypedValue {

	/**
	 * The constructor, the type is default
	 */
	public WebPageElement() {
		
	}

	
	/**
	 * The constructor, with the value
	 * 
	 * @param value		the web address
	 */
	public WebPageElement(String value) {
		super(value);	
	}
	
	/**
	 * Get the XML element
	 * 
	 * @return the XML element
	 */
	@Override
	public final String toXml() {
		// Builds <wp t="type">value</wp>. The t attribute is left out for a blank type, and a
		// blank value gives an empty element. Both parts are escaped.
		StringBuilder buf = new StringBuilder();
		String tmp = null;
		
		buf.append("<wp");
		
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
		
		buf.append("</wp>");
		
		return buf.toString();
	}
}
