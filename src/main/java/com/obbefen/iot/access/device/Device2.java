package com.obbefen.iot.access.device;

/**
 * 门禁设备. The state is the server's "online" value; only state 1 can be unlocked.
 */
public class Device2 {

    private long id;
    private String name;
    private int state;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
