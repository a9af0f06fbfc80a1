/*
 * Mutable house record holding an id, a short name, a full name and the Area it belongs to; each
 * field keeps its default (0 or null) until its setter runs, so getArea may return null.
 */
package com.obbefen.iot.access.area;

/**
 * 房屋, with the area it belongs to.
 */
public class House {

    private long id;
    private String name;
    private String fullName;
    private Area area;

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

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }
}
