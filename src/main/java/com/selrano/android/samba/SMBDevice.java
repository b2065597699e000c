package com.selrano.android.samba;

/**
 * A host found by the native discovery, which builds it with this constructor. The NetBIOS name
 * and the group may be null when the host does not announce them.
 */
public final class SMBDevice {
    private final String host;
    private final String netbiosName;
    private final String group;

    /**
     * All fields are final, so a device never changes after discovery builds it.
     */
    public SMBDevice(String host, String netbiosName, String group) {
        this.host = host;
        this.netbiosName = netbiosName;
        this.group = group;
    }

    public final String getHost() {
        return this.host;
    }

    /**
     * May be null, so check it before showing or comparing it.
     */
    public final String getNetbiosName() {
        return this.netbiosName;
    }

    public final String getGroup() {
        return this.group;
    }
}
