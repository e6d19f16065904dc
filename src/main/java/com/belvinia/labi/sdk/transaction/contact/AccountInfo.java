package com.belvinia.labi.sdk.transaction.contact;

/**
 * Holds one account's display data; every string field starts as null and the setters store values
 * as given.
 */
public final class AccountInfo {
    private String uid;
    private String nickName;
    private String avatar;
    private String phone;
    private boolean selected = false;


    public final void setUid(String uid) {
        this.uid = uid;
    }

    public final String getUid() {
        return this.uid;
    }

    public final void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public final String getNickName() {
        return this.nickName;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final String getAvatar() {
        return this.avatar;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final String getPhone() {
        return this.phone;
    }

}
