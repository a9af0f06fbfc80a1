/*
 * Immutable community record whose id, name and project id are fixed at construction and exposed
 * only through getters, so one Area can safely be shared by several House objects.
 */
package com.obbefen.iot.access.area;

/**
 * 社区
 */
public class Area {

    private final long id;
    private final String name;
    private final String projectId;

    public Area(long id, String name, String projectId) {
        this.id = id;
        this.name = name;
        this.projectId = projectId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProjectId() {
        return projectId;
    }
}
