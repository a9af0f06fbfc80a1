package hik.ebg.cq.sunacproject.bean;

import java.io.Serializable;

/**
 * One project the account may work in. Serializable, so a screen can take it as an intent extra.
 */
public class ProjectBean implements Serializable {
    private String id;
    private String projectId;
    private String name;
    private int regionType;
    private String path;
    private String namePath;

    public String getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getName() {
        return name;
    }

    public int getRegionType() {
        return regionType;
    }

    public String getPath() {
        return path;
    }

    public String getNamePath() {
        return namePath;
    }
}
