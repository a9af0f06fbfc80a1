/*
 * One undertake record as callers read it: organisation name, bill number, and begin and end dates
 * kept as strings. It also holds its UndertakeCheck list, plan checks wrapped in the nested
 * CheckPlanBeanList, and temporary, own and type IDs. Only the nested list wrapper has a setter,
 * so the outer fields are read-only from outside.
 */
package jeez.pms.bean;

import java.util.List;

public class UndertakeBean {
    private String OrgName;
    private String BillNo;
    private String BeginDate;
    private String EndDate;
    private List<UndertakeCheck> UndertakeChecks;
    /**
     * Plan checks sit one level deeper than UndertakeChecks, so callers read them with
     * getCheckPlanBeans().getItemList(), which throws NullPointerException when the wrapper is
     * null.
     */
    private CheckPlanBeanList CheckPlanBeans;
    private int TemporaryID;
    private int ID;
    private int TypeID;

    public String getOrgName() {
        return OrgName;
    }

    public String getBillNo() {
        return BillNo;
    }

    public String getBeginDate() {
        return BeginDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public List<UndertakeCheck> getUndertakeChecks() {
        return UndertakeChecks;
    }

    public CheckPlanBeanList getCheckPlanBeans() {
        return CheckPlanBeans;
    }

    public int getTemporaryID() {
        return TemporaryID;
    }

    public int getID() {
        return ID;
    }

    public int getTypeID() {
        return TypeID;
    }

    public static class CheckPlanBeanList {
        private List<CheckPlanBean> ItemList;

        public List<CheckPlanBean> getItemList() {
            return ItemList;
        }

        public void setItemList(List<CheckPlanBean> ItemList) {
            this.ItemList = ItemList;
        }
    }
}
