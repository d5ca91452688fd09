/*
 * Holds the string settings for reaching the key service over JSF or Dubbo, plus the app id and
 * key alias; every field is null until set. The three boolean checks look only at nullness. They
 * decide which transports AbstractAksCipher tries, and whether a loaded properties file counts as
 * empty.
 */
package com.jd.jr.aks.security.crypto.aks;

public class AksConfig {
    private String jsfInterfaceId;
    private String jsfAlias;
    private String jsfProtocol;
    private String jsfConsumerUrl;
    private String dubboName;
    private String dubboAddress;
    private String aksAppId;
    /**
     * Counts toward emptyConfig and toString, but neither transport loader reads it.
     */
    private String aksHsmmZkAddress;
    private String aksAliasName;

    public String getJsfInterfaceId() {
        return jsfInterfaceId;
    }

    public void setJsfInterfaceId(String jsfInterfaceId) {
        this.jsfInterfaceId = jsfInterfaceId;
    }

    public String getJsfAlias() {
        return jsfAlias;
    }

    public void setJsfAlias(String jsfAlias) {
        this.jsfAlias = jsfAlias;
    }

    public String getJsfProtocol() {
        return jsfProtocol;
    }

    public void setJsfProtocol(String jsfProtocol) {
        this.jsfProtocol = jsfProtocol;
    }

    public String getDubboName() {
        return dubboName;
    }

    public void setDubboName(String dubboName) {
        this.dubboName = dubboName;
    }

    public String getDubboAddress() {
        return dubboAddress;
    }

    public void setDubboAddress(String dubboAddress) {
        this.dubboAddress = dubboAddress;
    }

    public String getAksAppId() {
        return aksAppId;
    }

    public void setAksAppId(String aksAppId) {
        this.aksAppId = aksAppId;
    }

    public String getAksHsmmZkAddress() {
        return aksHsmmZkAddress;
    }

    public void setAksHsmmZkAddress(String aksHsmmZkAddress) {
        this.aksHsmmZkAddress = aksHsmmZkAddress;
    }

    public String getAksAliasName() {
        return aksAliasName;
    }

    public void setAksAliasName(String aksAliasName) {
        this.aksAliasName = aksAliasName;
    }

    public String getJsfConsumerUrl() {
        return jsfConsumerUrl;
    }

    public void setJsfConsumerUrl(String jsfConsumerUrl) {
        this.jsfConsumerUrl = jsfConsumerUrl;
    }

    /**
     * True when any single JSF field is set. One configured JSF key is therefore enough for the
     * subclasses to fill in the other JSF fields with defaults.
     */
    public boolean loadWithJSF() {
        return jsfInterfaceId != null
                || jsfAlias != null
                || jsfProtocol != null
                || jsfConsumerUrl != null;
    }

    /**
     * True when either Dubbo field is set; the app id and alias do not count.
     */
    public boolean loadWithDubbo() {
        return dubboName != null
                || dubboAddress != null;
    }

    /**
     * True only when all nine fields are null. For example, a file that sets only aksAliasName is
     * not empty, yet it enables neither transport.
     */
    public boolean emptyConfig() {
        return (jsfInterfaceId == null
                && jsfAlias == null
                && jsfProtocol == null
                && jsfConsumerUrl == null
                && dubboName == null
                && dubboAddress == null
                && aksAppId == null
                && aksHsmmZkAddress == null
                && aksAliasName == null);
    }

    /**
     * Prints every field, including the app id and alias.
     */
    @Override
    public String toString() {
        return "AksConfig{" +
                "jsfInterfaceId='" + jsfInterfaceId + '\'' +
                ", jsfAlias='" + jsfAlias + '\'' +
                ", jsfProtocol='" + jsfProtocol + '\'' +
                ", jsfConsumerUrl='" + jsfConsumerUrl + '\'' +
                ", dubboName='" + dubboName + '\'' +
                ", dubboAddress='" + dubboAddress + '\'' +
                ", aksAppId='" + aksAppId + '\'' +
                ", aksHsmmZkAddress='" + aksHsmmZkAddress + '\'' +
                ", aksAliasName='" + aksAliasName + '\'' +
                '}';
    }
}
