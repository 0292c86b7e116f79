package profile;

import java.io.Serializable;

/**
 * One address of a service provider and its type (see ServiceRecord.parseAddress: 0 unknown,
 * 1 PLMN, 2 IPv4, 3 IPv6, 4 an '@' address).
 */
public class NetworkAddress implements Serializable {

    private String address;

    private byte type;

    public NetworkAddress (String address, byte type) {
        this.address = address;
        this.type = type;
    }

    public NetworkAddress (NetworkAddress other) {
        this (other.address, other.type);
    }

    public String getAddress () {
        return address;
    }

    public byte getType () {
        return type;
    }
}
