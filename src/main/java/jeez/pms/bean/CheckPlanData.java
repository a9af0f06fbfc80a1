/*
 * Wraps a Content that holds a list of CheckPlanBean. Reach the items with
 * getContent().getItemList(), and either step may return null.
 */
package jeez.pms.bean;

import java.util.List;

public class CheckPlanData {
    private Content Content;

    public Content getContent() {
        return Content;
    }

    public static class Content {
        private List<CheckPlanBean> ItemList;

        public List<CheckPlanBean> getItemList() {
            return ItemList;
        }
    }
}
