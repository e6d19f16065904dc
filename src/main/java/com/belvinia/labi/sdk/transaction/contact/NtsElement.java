/*
 * Renders the inherited value as an escaped nts element, or as an empty string when
 * XmlUtils.isBlank reports it blank.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.XmlUtils;

public final class NtsElement extends TypedValue {

	@Override
	public final String toXml() {
		StringBuilder ntsEleStBuilder = new StringBuilder();

		String value = this.getValue();

		if (!XmlUtils.isBlank(value)) {
			ntsEleStBuilder.append("<nts>").append(XmlUtils.escape(value))
					.append("</nts>");
		}
		return ntsEleStBuilder.toString();
	}

}
