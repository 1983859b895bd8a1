/*
 * One event record, filled field by field through setters. Only channel has a getter, so the other
 * fields leave the object only when it is serialized as a whole.
 */
package com.brirono.app.entity;

/**
 * One event record for lolicam/eventStat.php (metaJson), also cached offline.
 */
public class StatisticsBean {
    /**
     * Every field is a string, including the network and the timestamp, so this class does no
     * conversion.
     */
    private String appver;
    private String channel;
    private String network;
    private String osid;
    /**
     * A timestamp kept as a string, in whatever form the caller supplies.
     */
    private String ts;
    private String event;
    private String source;
    private String sku;

    public void setAppver(String appver) {
        this.appver = appver;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setOsid(String osid) {
        this.osid = osid;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
