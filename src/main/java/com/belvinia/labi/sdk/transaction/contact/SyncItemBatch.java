/*
 * Serializes SyncItem objects into a packet body of bare item elements, in insertion order, each
 * with guid, luid, clistamp and actime children. The body has no wrapping element of its own.
 */
package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.Packet;
import com.belvinia.labi.sdk.codec.XmlUtils;

import java.util.ArrayList;
import java.util.List;

public final class SyncItemBatch extends Packet {

	private List<SyncItem> items = new ArrayList<SyncItem>();

	/**
	 * Null is ignored, so getBody never dereferences a null item.
	 */
	public final void addItem(final SyncItem syncItem) {
		if (syncItem != null) {
			items.add(syncItem);
		}
	}

	@Override
	public final String getBody() {
		StringBuilder builderBody = new StringBuilder();

		for (SyncItem item : items) {
			// build item
			if (!XmlUtils.isBlank(item.getGuid())
					&& !XmlUtils.isBlank(item.getLuid())
					&& !XmlUtils.isBlank(item.getClistamp())) {

				builderBody.append("<item>");

				builderBody.append("<guid>").append(item.getGuid())
						.append("</guid>");

				builderBody.append("<luid>").append(item.getLuid())
						.append("</luid>");

				builderBody.append("<clistamp>").append(item.getClistamp())
						.append("</clistamp>");

				builderBody.append("<actime>").append(item.getActime())
						.append("</actime>");

				builderBody.append("</item>");

			}
		}

		return builderBody.toString();
	}

}
