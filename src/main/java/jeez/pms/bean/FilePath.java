package jeez.pms.bean;

import jeez.pms.mobilesys.SelectedServiceLargeTypeActivity;

public class FilePath {
    private String Title;
    private SelectedServiceLargeTypeActivity Activity;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public SelectedServiceLargeTypeActivity getActivity() {
        return Activity;
    }

    public void setActivity(SelectedServiceLargeTypeActivity Activity) {
        this.Activity = Activity;
    }
}
