package com.norbelia.register.entry.bean;

import java.io.Serializable;

/**
 * 到访事由: the label shown and the reason code sent on register.
 */
public class PurposeBean implements Serializable {
    private String name;
    private int value;

    public PurposeBean(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
