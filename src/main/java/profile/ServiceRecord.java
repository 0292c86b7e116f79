package profile;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Serialization also writes the entries and address objects, so their classes must be serializable
 * too. Each "Set" flag tells an explicit value apart from the field's default.
 */
public class ServiceRecord implements Serializable {

    // the name of this service provider
    private String serverName = "";

    // with what type of data is the provider associated
    private byte type;

    // the user's account on the service
    private String userName = "";

    // how is the service reacheable
    private byte bearer;

    // the priority number of the service
    private byte priority;

    // the adresses of the service provider
    private Vector primaryAddresses;

    // the secondary adresses of the service provider
    private Vector secondaryAddresses;

    // the relay adresses of the service provider
    private Vector relayAddresses;

    // the address of the service provider
    private NetworkAddress address;

    // the gateway to the service provider
    private String gateway = "";

    // the mode used by the service provider
    private byte mode;

    // signals whether the service is allowed to run in roaming
    private boolean roaming;

    // signals whether the service runs in a secure environment or not
    private boolean secure;

    // the authentification type
    private byte authType;

    // the proxy to be used to access the service
    private String proxy = "";

    // how the provider identifies itself
    private String label = "";

    // a description for the provider
    private String description = "";

    // a hashtable with the entries for this provider
    private Hashtable entries;

    // signals if we have a label or not
    private boolean hasLabel = false;

    // signal wether the primary addresses are set or not
    private boolean primaryAddressSet;

    // signal wether the relay addresses are set or not
    private boolean relaySet;

    // signal wether the secondary addresses are set or not
    private boolean secondarySet;

    // signal wether the gateway is set or not
    private boolean gatewaySet;

    // signal wether the proxy is set or not
    private boolean proxySet;

    // signal wether the mode is set or not
    private boolean modeSet;

    //signal wether the roaming flag is set or not
    private boolean roamingSet;

    // signal wether the secure flag is set or not
    private boolean secureSet;

    // signal wether the label is set or not
    private boolean labelSet;

    // signal wether the server's name is set or not
    private boolean serverNameSet;

    // signal wether the priority is set or not
    private boolean prioritySet;

    // signal wether the user name is set or not
    private boolean userNameSet;

    // signal wether the bearer is set or not
    private boolean bearerSet;

    // signal wether the address is set or not
    private boolean addressSet;

    // signal wether the auth type is set or not
    private boolean authTypeSet;

    // signal wether the start date is set or not
    private boolean startDateSet;

    // signal wether the expiry date is set or not
    private boolean expiryDateSet;

    // signal wether the modified date is set or not
    private boolean modifiedDateSet;

    // signal wether the slot is set or not
    private boolean slotSet;

    // signal wether the type is set or not
    private boolean typeSet;

    // signal wether our service is enabled or not
    private boolean enabled;

    // signal wether the service is connected or not
    private boolean connected;

    // the slot of the service
    private byte slot;

    // the start date of the service
    private Date startDate;

    // the expiry date of the service
    private Date expiryDate;

    // signals the last date the service record was modified
    private Date modifiedDate;

    // splits "address/TYPE" and derives the address type from the suffix or an '@'
    private NetworkAddress parseAddress (String spec) {

        // Address type code: 0 when no known suffix or '@' is found, 1 PLMN, 2 IPv4, 3 IPv6, 4 for
        // an '@' address.
        int typeCode = 0;

        int slashIndex = -1;

        String address;

        byte type;

        slashIndex = spec.indexOf('/');

        // Kept whole unless a slash is found; a null argument fails earlier at indexOf.
        address = new String (spec);

        if (slashIndex != -1) {
            address = spec.substring(0,slashIndex);
            // The suffix is tested on the whole string, so an unknown suffix after the slash still
            // truncates but leaves type 0.
            if (spec.endsWith("PLMN")) {
                typeCode = 1;
            } else if (spec.endsWith("IPv4")) {
                typeCode = 2;
            } else if (spec.endsWith("IPv6")) {
                typeCode = 3;
            }
        } else if (address.indexOf('@') != -1) {
            // The '@' test only runs when there is no slash at all.
            typeCode = 4;
        }

        type = (byte) typeCode;
        
        return (new NetworkAddress (address,type));
    }

    public ServiceRecord () {
        // All collections are created up front so the add methods and getEntryCount never see
        // null.
        entries = new Hashtable();
        primaryAddresses = new Vector();
        secondaryAddresses = new Vector();
        relayAddresses = new Vector();
    }

    public Vector getRelayAddresses () {
        return relayAddresses;
    }

    public Date getStartDate () {
        return startDate;
    }

    public NetworkAddress getAddress () {
        return address;
    }

    public String getGateway () {
        return gateway;
    }

    public byte getMode () {
        return mode;
    }

    public String getProxy () {
        return proxy;
    }

    // return the number of entries for this provider
    public int getEntryCount () {
        return entries.size();
    }

    // return the label for this provider
    public String getLabel () {
        // Null until setLabel has been called, even if the label set was null.
        if (hasLabel) {
            return label;
        }
        return null;
    }

    // return the description for this provider
    public String getDescription () {
        // Description is hidden unless a label was set and at least one entry exists.
        if (hasLabel) {
            if (getEntryCount() > 0) {
                return description;
            }
        }
        return null;
    }

    public Date getExpiryDate () {
        return expiryDate;
    }

    public boolean getEnabled () {
        return enabled;
    }

    public boolean getRoaming () {
        return roaming;
    }

    public byte getAuthType () {
        return authType;
    }

    public boolean getSecure () {
        return secure;
    }

    public Date getModifiedDate () {
        return modifiedDate;
    }

    public boolean getConnected () {
        return connected;
    }

    public byte getBearer () {
        return bearer;
    }

    /**
     * Walks k+1 elements in Hashtable order, not insertion order. An empty table or negative k
     * gives null; k past the end gives the last element reached.
     */
    public ProfileEntry getEntryAt (int k) {
        Enumeration e = entries.elements();
        ProfileEntry pe = null;
        int count = 0;
        while (e.hasMoreElements() && count <= k) {
            pe = (ProfileEntry) e.nextElement();
            count++;
        }
        return pe;
    }

    public void setSlot (byte i) {
        slot = i;
        slotSet = true;
    }

    public void addEntry (ProfileEntry pe) {
        // An entry with an existing key replaces the earlier one. A null entry or null key throws
        // NullPointerException.
        entries.put (pe.getKey(), pe);
    }

    public void setServerName (String name) {
        serverName = name;
        serverNameSet = true;
    }

    public void setStartDate (Date date) {
        startDate = date;
        startDateSet = true;
    }

    public void setEnabled (boolean b) {
        // Enabled and connected are runtime state with no "Set" flag.
        enabled = b;
    }

    public boolean getSlotSet () {
        return slotSet;
    }

    public void setType (byte b) {
        type = b;
        typeSet = true;
    }

    public void setUserName (String name) {
        userName = name;
        userNameSet = true;
    }

    public void setExpiryDate (Date date) {
        expiryDate = date;
        expiryDateSet = true;
    }

    public void setRoaming (boolean b) {
        roaming = b;
        roamingSet = true;
    }

    public boolean getRoamingSet () {
        return roamingSet;
    }

    public void setPriority (byte b) {
        priority = b;
        prioritySet = true;
    }

    public void addPrimaryAddress (String address) {
        NetworkAddress add = parseAddress (address);
        // Each call appends; duplicates are kept. The returned Vectors are the live lists, so
        // callers' changes alter this record.
        primaryAddresses.add(add);
        primaryAddressSet = true;
    }

    public void setModifiedDate (Date date) {
        modifiedDate = date;
        modifiedDateSet = true;
    }

    public void setSecure (boolean b) {
        secure = b;
        secureSet = true;
    }

    public boolean getAuthTypeSet () {
        return authTypeSet;
    }

    public void setMode (byte b) {
        mode = b;
        modeSet = true;
    }

    public void addSecondaryAddress (String address) {
        NetworkAddress add = parseAddress (address);
        secondaryAddresses.add(add);
        secondarySet = true;
    }

    public void setConnected (boolean b) {
        connected = b;
    }

    public boolean getSecureSet () {
        return secureSet;
    }

    public void setAuthType (byte b) {
        authType = b;
        authTypeSet = true;
    }

    public void addRelayAddress (String address) {
        NetworkAddress add = parseAddress (address);
        relayAddresses.add(add);
        relaySet = true;
    }

    public boolean getTypeSet () {
        return typeSet;
    }

    public void setBearer (byte b) {
        bearer = b;
        bearerSet = true;
    }

    public void setAddress (String add) {
        address = new NetworkAddress (parseAddress (add));
        addressSet = true;
    }

    public boolean getUserNameSet () {
        return userNameSet;
    }

    public void setGateway (String g) {
        // A null gateway throws NullPointerException here, before the flag is set.
        gateway = new String (g);
        gatewaySet = true;
    }

    public boolean getServerNameSet () {
        return serverNameSet;
    }

    public void setProxy (String p) {
        proxy = new String (p);
        proxySet = true;
    }

    public boolean getPrioritySet () {
        return prioritySet;
    }

    public void setDescription (String d) {
        // The description has no "Set" flag; getDescription decides visibility.
        description = d;
    }

    public boolean getStartDateSet () {
        return startDateSet;
    }

    public void setLabel (String l) {
        hasLabel = true;
        label = l;
    }

    public boolean getAddressSet () {
        return addressSet;
    }

    public boolean getGatewaySet () {
        return gatewaySet;
    }

    public boolean getModeSet () {
        return modeSet;
    }

    public boolean getExpiryDateSet () {
        return expiryDateSet;
    }
    
    public boolean getModifiedDateSet () {
        return modifiedDateSet;
    }

    public boolean getBearerSet () {
        return bearerSet;
    }

    public boolean getProxySet () {
        return proxySet;
    }

    public boolean getPrimaryAddressSet () {
        return primaryAddressSet;
    }

    public boolean getRelaySet () {
        return relaySet;
    }

    public boolean getSecondarySet () {
        return secondarySet;
    }

    public byte getSlot () {
        return slot;
    }

    public String getServerName () {
        return serverName;
    }

    public byte getType () {
        return type;
    }

    public String getUserName () {
        return userName;
    }

    public byte getPriority () {
        return priority;
    }

    public Vector getPrimaryAddresses () {
        return primaryAddresses;
    }

    public Vector getSecondaryAddresses () {
        return secondaryAddresses;
    }
    
}
