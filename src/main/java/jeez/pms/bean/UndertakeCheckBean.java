package jeez.pms.bean;

import java.util.ArrayList;
import java.util.List;

/** A group of the status screens: a title and its checks (a new group has none yet). */
public class UndertakeCheckBean {
    private List<CheckPlanBean> PlanBeanList = new ArrayList<CheckPlanBean>();
    private String Title;

    public List<CheckPlanBean> getPlanBeanList() {
        return PlanBeanList;
    }

    public void setPlanBeanList(List<CheckPlanBean> PlanBeanList) {
        this.PlanBeanList = PlanBeanList;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getTitle() {
        return Title;
    }
}
