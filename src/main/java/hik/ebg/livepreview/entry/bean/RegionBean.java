package hik.ebg.livepreview.entry.bean;

/**
 * One entry of the region grid. type: -1 all, 1 public space, 2 region, 3 recent, 4 online,
 * 5 offline, 6 collected (see PathConstant.REGION_TYPE_*). shouldWrap starts a new grid row.
 */
public class RegionBean {
    private String spaceId;
    private String spaceName;
    private int type;
    private boolean shouldWrap;

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isShouldWrap() {
        return shouldWrap;
    }

    public void setShouldWrap(boolean shouldWrap) {
        this.shouldWrap = shouldWrap;
    }
}
