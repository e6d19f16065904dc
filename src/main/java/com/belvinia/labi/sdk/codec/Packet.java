package com.belvinia.labi.sdk.codec;

/**
 * A packet whose XML is just the body from the subclass. The type defaults to GET and the
 * timestamp to 0.
 */
public abstract class Packet extends BasePacket {
    private IqType type = IqType.GET;
    private long timestamp = 0;

    /**
     * IQ packet types.
     *
     */
    public static final class IqType {
        /**
         * The "get" IQ type.
         */
        public static final IqType GET = new IqType("get");

        /**
         * The "set" IQ type.
         */
        private static IqType SET = new IqType("set");

        /**
         * The "add" IQ type.
         */
        private static IqType ADD = new IqType("add");

        /**
         * The "sync" IQ type.
         */
        private static IqType SYNC = new IqType("sync");

        /**
         * The "ack" IQ type.
         */
        private static IqType ACK = new IqType("ack");

        /**
         * The "result" IQ type.
         */
        public static final IqType RESULT = new IqType("result");

        /**
         * The "error" IQ type.
         */
        public static final IqType ERROR = new IqType("error");
        
        /**
         * The "remove" IQ type.
         */
        private static IqType REMOVE = new IqType("remove");

        /**
         * The "check" IQ type.
         */
        private static IqType CHECK = new IqType("check");
        
        /**
         * Instances exist only as the constants above because the constructor is private, and
         * equals is not overridden, so types are compared by reference.
         */
        private String name;

        /**
         * Creates a new IQ type.
         * 
         * @param name
         *            IQ type name.
         */
        private IqType(String name) {
            this.name = name;
        }

        /**
         * Returns the IQ name.
         */
        @Override
        public final String toString() {
            return name;
        }
    }

    /**
     * @return the body of the packet, or an empty string if there is none.
     */
    @Override
    public final String toXml() {
        // No wrapper element is added, and a null body gives "".
        StringBuilder buf = new StringBuilder();

        String body = getBody();
        if (body != null) {
            buf.append(body);
        }

        return buf.toString();
    }

    /**
     * Returns the type of the IQ packet.
     * 
     * @return the type of the IQ packet.
     */
    public final IqType getType() {
        return type;
    }

    /**
     * Sets the type of the IQ packet.
     * 
     * @param type
     *            the type of the IQ packet.
     */
    public final void setType(IqType type) {
        // Null resets the type to GET, so getType never returns null.
        if (type == null) {
            this.type = IqType.GET;
        } else {
            this.type = type;
        }
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns the child element XML section of the IQ packet, or {@code null} if
     * there isn't one.
     * 
     * @return the child element section of the IQ XML.
     */
    public abstract String getBody();
}
