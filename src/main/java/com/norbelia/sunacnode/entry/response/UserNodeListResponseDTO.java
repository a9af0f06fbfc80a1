/*
 * Response holder for a user's nodes, split into two NodeInfoBean lists for owners and tenants.
 * Either list stays null until it is set, so callers must check it before iterating.
 */
package com.norbelia.sunacnode.entry.response;

import com.norbelia.sunacnode.entry.bean.NodeInfoBean;

import java.util.List;

/**
 * @desc 用户节点
 */
public class UserNodeListResponseDTO {

    private List<NodeInfoBean> owners;
    private List<NodeInfoBean> tenants;

    public List<NodeInfoBean> getOwners() {
        return owners;
    }

    public void setOwners(List<NodeInfoBean> owners) {
        this.owners = owners;
    }

    public List<NodeInfoBean> getTenants() {
        return tenants;
    }

    public void setTenants(List<NodeInfoBean> tenants) {
        this.tenants = tenants;
    }

}
