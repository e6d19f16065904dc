/*
 * Renders a typed value as an rlt element, adding an escaped t attribute only for a non-blank type
 * and escaped text only for a non-blank value, so a blank type and a blank value give <rlt></rlt>.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.XmlUtils;

public final class RelationElement extends TypedValue {

	@Override
	public final String toXml() {
		StringBuilder buf = new StringBuilder();
		String tmp = null;
		
		buf.append("<rlt");
		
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
		
		buf.append("</rlt>");
		
		return buf.toString();
	}

}
