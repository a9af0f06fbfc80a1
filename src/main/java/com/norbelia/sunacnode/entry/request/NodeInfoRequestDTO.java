/*
 * Plain mutable holder for the parameters of a request for a node's children: account, current
 * node, node-or-project flag, project id, region flag and type. It has no logic, and its fields
 * match the first six fields of NodeContentIntentBean, so values can be copied across one to one.
 */
package com.norbelia.sunacnode.entry.request;

/**
 * @desc 列表子节点请求类
 */
public class NodeInfoRequestDTO {

    private String accountId;
    private String currentId;
    private int ifProject;//0节点 ，1项目
    private String projectId;//项目ID
    private boolean queryRegion;
    private int type;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getCurrentId() {
        return currentId;
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public int getIfProject() {
        return ifProject;
    }

    public void setIfProject(int ifProject) {
        this.ifProject = ifProject;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public boolean isQueryRegion() {
        return queryRegion;
    }

    public void setQueryRegion(boolean queryRegion) {
        this.queryRegion = queryRegion;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
