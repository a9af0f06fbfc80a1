/*
 * Holds one camera's device, picture, space, project and favourite fields so it can be passed
 * between Android components as a Parcelable and duplicated with clone. Identity rests on pkId
 * alone: equals and hashCode ignore every other field. Parcelling writes and reads the twelve
 * fields in one fixed order, shared by writeToParcel and the Parcel constructor.
 */
package hik.ebg.livepreview.entry.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelia.rx_base.utils.StringUtils;

public class CameraInfoBean implements Parcelable, Cloneable {
    private String productKey;
    private String deviceName;
    private String pictureId;
    private String pictureURL;
    private String thumbUrl;
    //摄像头是否在播放中
    private boolean playing;
    //摄像头id
    private String pkId;
    //空间id
    private String spaceId;

    private String spaceName;
    //项目id
    private String projectId;

    private String name;

    private String isCollect;

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    /**
     * Android finds this factory through the public static field named CREATOR, so the name and
     * modifiers must stay as they are.
     */
    public static final Creator<CameraInfoBean> CREATOR = new Creator<CameraInfoBean>() {
        @Override
        public CameraInfoBean createFromParcel(Parcel in) {
            return new CameraInfoBean(in);
        }

        @Override
        public CameraInfoBean[] newArray(int size) {
            return new CameraInfoBean[size];
        }
    };

    public static Creator<CameraInfoBean> getCREATOR() {
        return CREATOR;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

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

    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public void setPictureURL(String pictureURL) {
        this.pictureURL = pictureURL;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }


    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPictureId() {
        return pictureId;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public CameraInfoBean() {
    }

    /**
     * Object.clone gives a shallow copy: the clone shares the same String references, which cannot
     * change since Strings are immutable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        // Two beans with the same pkId are equal even if name, URLs or play state differ, so
        // collections treat them as the same camera.
        return obj != null && obj instanceof CameraInfoBean && StringUtils.equals(pkId, ((CameraInfoBean) obj).getPkId());
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only pkId; a null pkId hashes to 0.
        return pkId == null ? 0 : pkId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the Parcel constructor field for field; a new field has to be
        // added at the same position in both, or every later read gets the wrong value.
        dest.writeString(productKey);
        dest.writeString(deviceName);
        dest.writeString(pictureId);
        dest.writeString(pictureURL);
        dest.writeString(thumbUrl);
        // The boolean is stored as byte 1 or 0 and read back as true for any non-zero byte.
        dest.writeByte((byte) (playing ? 1 : 0));
        dest.writeString(pkId);
        dest.writeString(spaceId);
        dest.writeString(spaceName);
        dest.writeString(projectId);
        dest.writeString(name);
        dest.writeString(isCollect);
    }

    /**
     * Reads in exactly the write order of writeToParcel; it is reached through
     * CREATOR.createFromParcel.
     */
    protected CameraInfoBean(Parcel in) {
        productKey = in.readString();
        deviceName = in.readString();
        pictureId = in.readString();
        pictureURL = in.readString();
        thumbUrl = in.readString();
        playing = in.readByte() != 0;
        pkId = in.readString();
        spaceId = in.readString();
        spaceName = in.readString();
        projectId = in.readString();
        name = in.readString();
        isCollect = in.readString();
    }
}
