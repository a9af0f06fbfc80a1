/*
 * Process-wide holder for the house and door permission tree, shared between screens through a
 * single instance. setAuthBeanList stores a new list. When the old and new lists have the same
 * size, it first compares their checked and select-all flags at both levels to set the change
 * flag. The temporary list is a separate slot that callers set and read back without any
 * comparison.
 */
package com.norbelia.zx_info.permission;

import com.norbelia.zx_info.entry.bean.AuthUserBean;

import java.util.ArrayList;
import java.util.List;

public class PermissionBeanManager {

    private List<AuthUserBean> authUserBeanList = new ArrayList<>();
    private List<AuthUserBean> tempAuthUserBeanList = new ArrayList<>();
    private boolean isChange;

    public void setChange(boolean isChange) {
        this.isChange = isChange;
    }

    public boolean isChange() {
        return isChange;
    }

    private PermissionBeanManager() {

    }

    /**
     * The instance is created when ManagerHolder is first loaded, which happens on the first call
     * here; class initialisation makes that creation happen once.
     */
    public static PermissionBeanManager getInstance() {
        return ManagerHolder.instance;
    }

    public static class ManagerHolder {
        private static final PermissionBeanManager instance = new PermissionBeanManager();
    }

    /**
     * When the sizes differ or either list is null, isChange keeps its earlier value instead of
     * being recomputed.
     */
    public void setAuthBeanList(List<AuthUserBean> list) {
        //检测是否做了修改
        if (authUserBeanList != null && list != null && authUserBeanList.size() == list.size()) {
            isChange = checkIsChange(authUserBeanList, list);
        }
        authUserBeanList = list;
    }

    public List<AuthUserBean> getAuthBeanList() {
        return authUserBeanList;
    }

    public List<AuthUserBean> getTempAuthBeanList() {
        return tempAuthUserBeanList;
    }

    public void setTempAuthUserBeanList(List<AuthUserBean> tempAuthUserBeanList) {
        this.tempAuthUserBeanList = tempAuthUserBeanList;
    }

    /**
     * Compares index by index, houses first and then their doors, and returns true on the first
     * differing checked or select-all flag. Door lists are compared only when both are non-null,
     * over the old door list's length. Example: if one door under the second house went from
     * unchecked to checked, the result is true.
     */
    private boolean checkIsChange(List<AuthUserBean> authUserBeanList, List<AuthUserBean> list) {
        boolean isChange = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isHasChecked() != authUserBeanList.get(i).isHasChecked()) {
                return true;
            }

            if (list.get(i).isSelectAll() != authUserBeanList.get(i).isSelectAll()) {
                return true;
            }

            ArrayList<AuthUserBean> newChildList = list.get(i).getList();
            ArrayList<AuthUserBean> oldChildList = authUserBeanList.get(i).getList();
            if (newChildList != null && oldChildList != null) {
                for (int j = 0; j < oldChildList.size(); j++) {
                    if (newChildList.get(j).isHasChecked() != oldChildList.get(j).isHasChecked()) {
                        return true;
                    }
                    if (newChildList.get(j).isSelectAll() != oldChildList.get(j).isSelectAll()) {
                        return true;
                    }
                }
            }
        }

        return isChange;
    }

    /**
     * Empties the stored list object itself, so any screen holding that same list also sees it
     * empty.
     */
    public void clean() {
        if (authUserBeanList != null) {
            authUserBeanList.clear();
        }
    }
}
