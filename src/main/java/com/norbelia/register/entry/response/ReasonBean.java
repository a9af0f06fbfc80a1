/*
 * Key and label pair used for option lists that both come from and go to the server.
 */
package com.norbelia.register.entry.response;

import java.io.Serializable;

/**
 * A key/label pair of the server's reason maps (visit reasons, refuse reasons).
 */
public class ReasonBean implements Serializable {
    /**
     * Both key and value are strings, so numeric codes stay text here and compare with equals.
     */
    private String key;
    private String value;

    /**
     * The no-argument constructor together with the setters lets a deserialiser fill the bean one
     * field at a time.
     */
    public ReasonBean() {
    }

    public ReasonBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
