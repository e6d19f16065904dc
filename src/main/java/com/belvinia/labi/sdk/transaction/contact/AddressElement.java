package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.XmlUtils;

/**
 * 地址
 * 
 */
public final class AddressElement extends TypedValue {
	/**
	 * formattedAddress is set through setFormattedAddress and is never written by toXml.
	 */
	private String formattedAddress;
	private String mb;
	private String street;
	/**
	 * Written as <nbh>, between street and city.
	 */
	private String neighborhood; // 街道
	private String city;
	private String province;
	private String country;
	private String zip;

	public final String getMb() {
		return mb;
	}

	public final String getStreet() {
		return street;
	}

	public final String getCity() {
		return city;
	}

	public final String getProvince() {
		return province;
	}

	public final String getCountry() {
		return country;
	}

	public final String getZip() {
		return zip;
	}

	/**
	 * Set the mb
	 * 
	 * @param mb
	 *            the mb to set
	 */
	public final void setMb(String mb) {
		this.mb = mb;
	}

	/**
	 * Set the str
	 * 
	 * @param street
	 *            the str to set
	 */
	public final void setStreet(String street) {
		this.street = street;
	}

	/**
	 * Set the cty
	 * 
	 * @param city
	 *            the cty to set
	 */
	public final void setCity(String city) {
		this.city = city;
	}

	/**
	 * Set the prov
	 * 
	 * @param province
	 *            the prov to set
	 */
	public final void setProvince(String province) {
		this.province = province;
	}

	/**
	 * Set the ctry
	 * 
	 * @param country
	 *            the ctry to set
	 */
	public final void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Set the zip
	 * 
	 * @param zip
	 *            the zip to set
	 */
	public final void setZip(String zip) {
		this.zip = zip;
	}

	/**
	 * get the name
	 * 
	 * @return the address formatted in XML
	 */
	@Override
	public final String toXml() {
		// Emits <addr>, with a t attribute only for a non-blank type. Then come src, mb, str, nbh,
		// cty, prov, ctry and zip in that order. Each optional child appears only when non-blank,
		// with its value escaped.
		StringBuilder buf = new StringBuilder();
		String tmp = null;

		buf.append("<addr");
		tmp = this.getType();
		if (!XmlUtils.isBlank(tmp)) {
			buf.append(" t=\"").append(tmp).append("\">");
		} else {
			buf.append(">");
		}

		// <src>1</src> is written on every address, even when all other fields are blank.
		buf.append("<src>1</src>");

		// mb
		tmp = this.mb;
		if (!XmlUtils.isBlank(tmp)) {
			buf.append("<mb>").append(XmlUtils.escape(tmp)).append("</mb>");
		}

		// street
		tmp = this.street;
		if (!XmlUtils.isBlank(tmp)) {
			buf.append("<str>").append(XmlUtils.escape(tmp)).append("</str>");
		}
		
		tmp = this.neighborhood;
		if(!XmlUtils.isBlank(tmp)){
			buf.append("<nbh>").append(XmlUtils.escape(tmp)).append("</nbh>");
		}

		// city
		tmp = this.city;
		if (!XmlUtils.isBlank(tmp)) {
			buf.append("<cty>").append(XmlUtils.escape(tmp)).append("</cty>");
		}

		// province
		tmp = this.province;
		if (!XmlUtils.isBlank(tmp)) {
			buf.append("<prov>").append(XmlUtils.escape(tmp)).append("</prov>");
		}

		// country
		tmp = this.country;
		if (!XmlUtils.isBlank(tmp)) {
			buf.append("<ctry>").append(XmlUtils.escape(tmp)).append("</ctry>");
		}

		// zip
		tmp = this.zip;
		if (!XmlUtils.isBlank(tmp)) {
			buf.append("<zip>").append(XmlUtils.escape(tmp)).append("</zip>");
		}

		buf.append("</addr>");

		return buf.toString();
	}

	public final void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
	}

	public final String getFormattedAddress() {
		return formattedAddress;
	}
	

    public final void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }
    
    public final String getNeighborhood() {
        return neighborhood;
    }
}
