/*
 * Callback base with empty defaults, so a subclass overrides only the house, area list or area
 * switch events it needs.
 */
package com.obbefen.iot.access;

import com.obbefen.iot.access.area.Area;
import com.obbefen.iot.access.area.House;

import java.util.List;

/**
 * IOT监听器
 */
public abstract class IOTListener {
    public void onHouseDataChanged(List<House> data) {

    }
    public void onAreaDataChanged(List<Area> data) {

    }
    public void onAreaSwitch(Area area) {

    }
}
