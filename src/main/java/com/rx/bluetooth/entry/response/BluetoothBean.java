/*
 * Serializable response bean that pairs the user's door card number with the list of
 * UUIDResponseDTO entries; both fields stay null until set, and the list is stored as given, not
 * copied.
 */
package com.rx.bluetooth.entry.response;

import java.io.Serializable;
import java.util.List;

/**
 * The user's door card number and the door controllers' UUIDs.
 */
public class BluetoothBean implements Serializable {
    private String cardNum;
    private List<UUIDResponseDTO> uuidList;

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public List<UUIDResponseDTO> getUuidList() {
        return uuidList;
    }

    public void setUuidList(List<UUIDResponseDTO> uuidList) {
        this.uuidList = uuidList;
    }
}
