package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.XmlUtils;

/**
 * 强调文本节点
 *
 */
public final class EmphasisElement extends TypedValue {
	
	/**
	 * The constructor, the type is default
	 */
	public EmphasisElement() {
		
	}

	/**
	 * The constructor, with an appointed type
	 * 
	 * @param value  the email address
	 */
	public EmphasisElement(String value) {
		super(value);
	}
	
	/**
	 * Get the name of the string text formated in XML
	 * 
	 * @return the name of the string text formated in XML
	 */
	@Override
	public final String toXml() {
		// Builds <em t="type">value</em>. The t attribute is left out when the type is blank, and
		// a blank value gives an empty element. Both parts are escaped.
		StringBuilder buf = new StringBuilder();
		String tmp = null;
		
		buf.append("<em");
		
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
		
		buf.append("</em>");
		
		return buf.toString();
	}

}
