package com.belvinia.labi.sdk.transaction.contact;

import com.belvinia.labi.sdk.codec.XmlUtils;

/**
 * 照片
 * 
 */
public final class PhotoElement extends TypedValue {
    private String encode = null;
    private String suffix = null;
    private String buffer = null;

    public PhotoElement() {
    }

    /**
     * Set the encode
     * 
     * @param encode
     *            the encode to set
     */
    public final void setEncode(String encode) {
        this.encode = encode;
    }

    /**
     * Set the sufix
     * 
     * @param suffix
     *            the sufix to set
     */
    public final void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Get the buffer
     * 
     * @return the buffer
     */
    public final String getBuffer() {
        return buffer;
    }

    /**
     * Set the buffer
     * 
     * @param buffer
     *            the buffer to set
     */
    public final void setBuffer(String buffer) {
        this.buffer = buffer;
    }

    /**
     * get the name
     * 
     * @return the photo formatted in XML
     */
    @Override
    public final String toXml() {
        // Always emits <photo>. The encode, suffix and buffer children appear only when non-blank.
        // Unlike other TypedValue elements, the type and value are not written.
        StringBuilder buf = new StringBuilder();
        String tmp = null;

        buf.append("<photo>");

        tmp = this.encode;
        if (!XmlUtils.isBlank(tmp)) {
            buf.append("<encode>").append(tmp).append("</encode>");
        }

        tmp = this.suffix;
        if (!XmlUtils.isBlank(tmp)) {
            // The suffix is written under the tag name sufix, spelled with one f.
            buf.append("<sufix>").append(tmp).append("</sufix>");
        }

        tmp = this.buffer;
        if (!XmlUtils.isBlank(tmp)) {
            buf.append("<buffer>").append(tmp).append("</buffer>");
        }

        buf.append("</photo>");

        return buf.toString();
    }
}
