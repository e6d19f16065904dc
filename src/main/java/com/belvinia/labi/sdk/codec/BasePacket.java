/*
 * Abstract base for packets that keeps the fields they share: language, id, destination, sender,
 * extensions, properties and error. Subclasses supply the serialized form through toXml. Each new
 * packet takes its language from a class-wide default read from the device locale. equals compares
 * every field, and hashCode mixes all of them except the extension list.
 */
package com.belvinia.labi.sdk.codec;

import com.belvinia.labi.sdk.utility.PacketExtension;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base packet. All packets extend from this class.
 * 
 */
public abstract class BasePacket {
	/**
	 * Read once when the class loads and lowercased, so a later change to the default locale does
	 * not reach new packets.
	 */
	private static String defaultLanguage = Locale.getDefault().getLanguage().toLowerCase();
	private static String defaultFrom = null;
	
	/**
	 * Fixed for the class's lifetime: five random characters from XmlUtils.randomAlphanumeric plus
	 * "-", for example "a3Xk9-".
	 */
	private static String idPrefix = XmlUtils.randomAlphanumeric() + "-";
	private static long idCounter = 0;	

	private String language = BasePacket.defaultLanguage;
	private String id = null;
	private String to = null;
	private String from = null;
	/**
	 * Iterators see a snapshot, so changing the list while another thread iterates it does not
	 * throw ConcurrentModificationException.
	 */
	private final List<PacketExtension> extensions = 
			new CopyOnWriteArrayList<PacketExtension>();
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private ErrorDetail error = null;

	/**
	 * Sets the XMPP ID of the destination entity for this stanza.
	 * 
	 * @param to the XMPP ID of the destination entity.
	 */
	public final void setTo(String to) {
		this.to = to;
	}

    public abstract String toXml();
    
    /**
     * Multiplier used by hashCode at each step to combine the next field's hash.
     */
    private static final int weakPrime = 31;
	@Override
	public boolean equals(Object obj) {
		if (this == obj) { return true; }
		// Comparing exact classes means packets of two different subclasses are never equal, even
		// when every shared field matches.
		if (obj == null || getClass() != obj.getClass()) { return false; }
		
		BasePacket that = (BasePacket) obj;
		if (this.error != null ? !this.error.equals(that.error) : that.error != null) return false;
		if (this.from != null ? !this.from.equals(that.from) : that.from != null) return false;
		if (!this.extensions.equals(that.extensions)) return false;
		if (this.id != null ? !this.id.equals(that.id) : that.id != null) return false;
		if (this.properties != null ? !this.properties.equals(that.properties) : that.properties != null) return false;
		if (this.to != null ? !this.to.equals(that.to) : that.to != null) return false;
		if (this.language != null ? !this.language.equals(that.language) : that.language != null) return false;
		
		return true;
	}

	@Override
	public int hashCode() {
		// Extensions are left out, but equal packets still hash alike because equals also checks
		// every field used here.
		int result = (this.language != null ? this.language.hashCode() : 0);
		result = weakPrime * result + (this.id != null ? this.id.hashCode() : 0);
		result = weakPrime * result + (this.to != null ? this.to.hashCode() : 0);
		result = weakPrime * result + (this.from != null ? this.from.hashCode() : 0);
		result = weakPrime * result + this.properties.hashCode();
		result = weakPrime * result + (this.error != null ? this.error.hashCode() : 0);
		
		return result;
	}
}
