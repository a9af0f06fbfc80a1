/*
 * Collects the constants shared by the image patrol screens: intent and bundle keys, two colors,
 * and the patrol status codes. ImagePatrolListFragment reads its arguments and writes its intent
 * extras with these keys, and ImageListAdapter checks each row's patrol status against the codes 1
 * to 4.
 */
package hik.ebg.livepreview.imagepratrol;

public class Constants {
    public static final String ARG_TYPE = "type";
    public static final String ARG_REPORT_ID = "report_id";
    public static final String ARG_PROJECT_ID = "project_id";
    public static final String ARG_PROJECT_NAME = "project_name";
    public static final String ARG_PERSON_ID = "person_id";
    public static final String ARG_PATROL_TYPE = "patrol_type";
    public static final String ARG_PRODUCT_KEY = "product_key";
    public static final String ARG_CAPTURE_ID = "capture_id";
    public static final String ARG_PERSON_NAME="person_name";
    public static final String URL = "url";
    public static final String ARG_DEVICE_NAME = "device_name";
    public static final String POSITION = "position";

    /**
     * 颜色
     */
    public static final int selectColor = 0xff1E7FFF;
    /**
     * Like selectColor, this is an ARGB int whose top byte 0xff makes it fully opaque.
     */
    public static final int normalColor = 0xff000000;


    /**
     * 巡检状态
     */
    public static final int PATROL_WAIT = 1;
    public static final int PATROL_NORMAL = 2;
    public static final int PATROL_ERROR = 3;
    public static final int PATROL_CAPTURE_FAILED = 4;

}
