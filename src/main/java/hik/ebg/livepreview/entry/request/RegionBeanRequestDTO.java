/*
 * Account and project whose region grid is wanted; RegionPresenter.requestRegionList passes it
 * unchanged to the repository, which answers with RegionBean entries.
 */
package hik.ebg.livepreview.entry.request;

public class RegionBeanRequestDTO {
    private String accountId;
    private String projectId;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

}
