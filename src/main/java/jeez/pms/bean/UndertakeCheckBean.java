package jeez.pms.bean;

import java.util.List;

public class UndertakeCheckBean {
    private List<CheckPlanBean> PlanBeanList;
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
