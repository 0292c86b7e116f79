package org.garvovia.fon.contact;

import java.io.IOException;
import java.io.Serializable;

import org.garvovia.fon.exception.SocketConnectException;
import org.garvovia.fon.net.ConnectionPool;
import org.garvovia.fon.net.NodeConnection;
import org.garvovia.fon.util.LayoutUtils;
import org.garvovia.fon.util.RequestStatus;

/**
 * A contact as the server lists it and the database keeps it. The normalized number is the
 * contact's user id, which getUserId and getNormalized both return.
 *
 * @param <T> the type of the tag a contact row attaches
 */
public class Contact<T> implements Serializable {

    protected String number;

    protected String rawNumber;

    /** The user id: the number without its formatting. */
    private String normalized;

    private String displayName;

    private boolean selected;

    /** Last time online (LASTONLINE). */
    private Long lastOnline;

    private RequestStatus status;

    private String ipAddress;

    private boolean smsOnly;

    /** When the contact was last checked for data or SMS (DATASMSCHECK). */
    private Long dataSmsCheck;

    /** The language texts to the contact are translated into (TRANSLATE); null for none. */
    private String langCode;

    private String imagePath;

    private T tag;

    /** Set while the contact is known to be online. */
    protected boolean active;

    /**
     * Derives the user id from the number.
     */
    public void normalize() {
        normalized = PhoneContacts.cleanNumber(number);
    }

    public String getNormalized() {
        return normalized;
    }

    public void setNormalized(String normalized) {
        this.normalized = normalized;
    }

    public String getUserId() {
        return normalized;
    }

    public void setUserId(String userId) {
        this.normalized = userId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRawNumber() {
        return rawNumber;
    }

    public void setRawNumber(String rawNumber) {
        this.rawNumber = rawNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLastOnline(Long lastOnline) {
        this.lastOnline = lastOnline;
    }

    public Long getLastOnline() {
        return lastOnline;
    }

    public void setStatus(RequestStatus status) {
        this.status = status;
    }

    /**
     * The RequestStatus code, as the STATUS column stores it; null when no status is set.
     */
    public Integer getStatus() {
        return status == null ? null : status.getCode();
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public boolean isSmsOnly() {
        return smsOnly;
    }

    public void setSmsOnly(boolean smsOnly) {
        this.smsOnly = smsOnly;
    }

    public void setDataSmsCheck(Long dataSmsCheck) {
        this.dataSmsCheck = dataSmsCheck;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getLangCode() {
        return langCode;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setTag(T tag) {
        this.tag = tag;
    }

    public boolean isOnline() {
        return active;
    }

    /**
     * The width of the contact's screen. The peer's size is not kept here, so a screen of this
     * device's size is assumed.
     */
    public int getWidth() {
        return LayoutUtils.getScreenWidth();
    }

    public int getHeight() {
        return LayoutUtils.heightPercent(1);
    }

    /**
     * The pooled connection to the contact's address; a new one is opened when the pool has
     * none.
     */
    public NodeConnection getConnection() throws IOException, SocketConnectException {
        return ConnectionPool.getConnection(ipAddress);
    }

    /**
     * Connects the pooled connection to the address again when it has lost its session.
     */
    public void connect(String ip) throws IOException, SocketConnectException {
        ConnectionPool.getConnection(ip).ensureConnected();
    }
}
