/*
 * Plain holder for one account entry's uid, guid, revision and starred value, each read and
 * written through its own getter and setter. All four are kept as strings exactly as given, with
 * no parsing or checks.
 */
package com.belvinia.labi.sdk.transaction.contact;

public final class AccountInfo {
    private String uid;
    private String guid;
    private String revision;
    private String starred;
    private boolean selected = false;


    public final void setUid(String uid) {
        this.uid = uid;
    }

    public final String getUid() {
        return this.uid;
    }

    public final void setGuid(String guid) {
        this.guid = guid;
    }

    public final String getGuid() {
        return this.guid;
    }

    public final void setRevision(String revision) {
        this.revision = revision;
    }

    public final String getRevision() {
        return this.revision;
    }

    /**
     * Starred is stored as a string rather than a boolean, so any value the caller passes,
     * including null, is kept unchanged.
     */
    public final void setStarred(String starred) {
        this.starred = starred;
    }

    public final String getStarred() {
        return this.starred;
    }

}
