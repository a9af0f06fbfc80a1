/*
 * Collects shared constants: path strings of the form /group/name, keys for passing values between
 * screens, numeric codes for types, regions, states and permissions, stored-settings names, and
 * module group names. Values are matched as exact strings or ints, so changing one breaks any code
 * still using the old value; the constant names themselves never reach that code.
 */
package com.norbelia.rx_base;

public class PathConstant {
    /**
     * APP_TYPE_GX and APP_TYPE_ZX are distinct int codes, 1 and 2, so a stored app type can be
     * told apart with a simple equality check.
     */
    public final static int APP_TYPE_GX = 1;
    public final static int APP_TYPE_ZX = 2;
    /**
     * The group header values are exact string literals; whatever reads them sees these characters
     * unchanged, so case and hyphens matter.
     */
    public static final String RENXING_GROUP_HEADER_VALUE = "HIK-SMART-ACCESS";
    public static final String CHEXING_GROUP_HEADER_VALUE = "BANGDAO-PARKING-OPENAPI";
    public static final String ANFANG_GROUP_HEADER_VALUE = "HIK-SURVEILLANCE";
    /**
     * Each path starts with a slash and a group segment. Most groups, such as register_manager in
     * VISITOR_ZX, match a module name listed at the end of this class, but hik_zx, webview,
     * visitor and patrol do not.
     */
    public static final String INIT_PATH = "/hik_zx/init";
    public static final String WEBVIEW_PATH = "/webview/H5";
    public static final String VISITOR_ZX = "/register_manager/visitor-entry";
    public static final String OPEN_DOOR_HISTORY = "/open_door_manager/hdj/history";
    public static final String OPEN_DOOR_MODAL = "/open_door_manager/hdj/open-door";
    public static final String BLUETOOTH_OPEN_DOOR_PATH = "/bluetooth_manager/hdj/open-door";
    public static final String QRCODE_MODAL_PATH = "/qrcode_manager/direct/open-door";
    public static final String QRCODE_PATH = "/qrcode_manager/hdj/open-door";
    public static final String QRCODE_CONTENT_FRAGMENT = "/qrcode_manager/open-door/fragment";
    /**
     * VISITOR_LIST_PATH and VISITOR_ZX share the visitor-entry name but differ in group, so only
     * the group segment tells them apart.
     */
    public static final String VISITOR_LIST_PATH = "/visitor_manager/visitor-entry";
    public static final String VISITOR_DETAIL_PATH = "/visitor_manager/visitor-detail";
    public static final String VISITOR_CHECK_GX = "/visitor/review-entry";
    public static final String USER_FACE_GATHER = "/auth_manager/face-gather";
    public static final String PERSON_AUTH = "/auth_manager/person-auth";
    public static final String AUTH_NODE_SELECT = "/auth_manager/node/select";
    public static final String VIDEO_ENTRY = "/video_manager/video-entry";
    public static final String IMAGE_PATROL = "/patrol/picture-entry";//图片巡更
    public static final String STAFF_VISIT = "/staff_visit_manager/staff-visit";//员工寻访
    public static final String OPEN_DOOR_PATH = "/open_door_manager/open_door/path";//开门组件入口
    public static final String REGISTER_FINISH = "/open_door_manager/register_finish";//登记审核完成
    public static final String FACE_CAMERA_USE_STATE = "/face_manager/camera_use_state";
    public static final String FACE_STATE = "/face_manager/hdj/face-state";
    public static final String FACE_ENTRY = "/face_manager/hdj/face-entry";
    public static final String CALL_INIT = "/call_manager/voip-init";
    public static final String VOIP_TALK = "/call_manager/voip-talk";
    public static final String AUTH_USER_INFO = "/auth_manager/user-info";
    public static final String VISITOR_ORDER_PATH = "/visitor_manager/visitor-order";
    public static final String CALL_LOGIN = "/call_manager/call-login";
    public static final String CALL_PERMISSION = "/call_manager/call-permission";
    public static final String CALL_LOGOUT = "/call_manager/call-logout";
    public static final String CALL_SET = "/call_manager/call-setting";
    public static final String LIVE_TOGETHER = "/housemate_manager/housemate-list";
    public static final String VISITOR_RECORD = "/auth_manager/visitor-record";
    /**
     * Key constants: the string value is what both sides share, so both must use the same
     * constant. Most values carry an intent_ prefix, but INTENT_TRANSMISSION_JSON,
     * INTENT_PROJECT_ID, INTENT_VISITOR_ID, INTENT_SOURCE_TYPE, INTENT_FACE_STATE,
     * INTENT_HOUSE_ID, INTENT_HOUSE_ROLE, INTENT_VISITOR_STATUS_CODE and INTENT_FACE_BEAN do not.
     */
    public static final String INTENT_FACE_PIC_ID = "intent_face_pic_id";
    /**
     * For this key and for INTENT_WET_TITLE, INTENT_FACE_BEAN and INTENT_IS_FACE_ZHEN_OTHER, the
     * value's spelling differs from the constant name, so always refer to the constant rather than
     * retyping the key.
     */
    public static final String INTENT_CAMERA_ONLY = "intent_camear_only";
    public static final String INTENT_HAS_BLUETOOTH_PERMISSION = "intent_has_bluetooth_permission";
    public static final String INTENT_HAS_QRCODE_PERMISSION = "intent_has_qrcode_permission";
    public static final String INTENT_TRANSMISSION_BEAN = "intent_transmission_bean";
    /**
     * INTENT_TRANSMISSION_JSON and INTENT_TRANSMISSION_BEAN use different values, payload and
     * intent_transmission_bean, so data put under one cannot be read under the other.
     */
    public static final String INTENT_TRANSMISSION_JSON = "payload";
    public static final String INTENT_SHOW_DIRECT = "intent_show_direct";
    public static final String INTENT_FROM_INNER = "intent_from_inner";
    public static final String INTENT_LAZY_LOAD = "intent_lazy_load";
    public static final String INTENT_NODE_TITLE = "intent_node_title";
    public static final String INTENT_NODE_PARAMS = "intent_node_params";
    public static final String INTENT_NODE_ROOT = "intent_node_root";
    public static final String INTENT_ROOM_ID = "intent_room_id";
    public static final String INTENT_WET_TITLE = "intent_web_title";
    public static final String INTENT_ORDER_ID = "intent_order_id";
    public static final String INTENT_WEB_URL = "intent_web_url";
    public static final String INTENT_ONLY_UPLOAD = "intent_only_upload";
    public static final String INTENT_FACE_BEAN = "inent_face_bean";
    public static final String INTENT_INMATE_BEAN = "intent_inmate_bean";
    public static final String INTENT_FACE_URL = "intent_face_url";
    public static final String INTENT_CALL_BACK_FACE = "intent_call_back_face";
    public static final String INTENT_CALL_PUSH = "intent_call_push";
    public static final String INTENT_OPEN_DOOR_RESULT = "intent_open_door_result";
    public static final String INTENT_MULTIPLE_CHOICE = "intent_multiple_choice";
    public static final String INTENT_CAMERA_FORWARD_ONLY = "intent_camera_forward_only";
    public static final String INTENT_PROJECT_ID = "project_id";
    public static final String INTENT_VISITOR_ID = "visitor_id";
    public static final String INTENT_IS_FACE_ZHEN_OTHER = "intent_is_fase_zhenxin_other";
    public static final String INTENT_SOURCE_TYPE = "source_type";
    /**
     * These are the values stored under INTENT_SOURCE_TYPE: 0 for camera and 1 for album; any
     * other number matches neither.
     */
    public static final int INTENT_SOURCE_TYPE_CAMERA = 0;
    public static final int INTENT_SOURCE_TYPE_ALBUM = 1;
    /**
     * REGION_TYPE_ALL is -1, outside the range 1 to 6 used by the specific region kinds, so it
     * cannot collide with any of them.
     */
    public static final int REGION_TYPE_ALL = -1;
    public static final int REGION_TYPE_PUBLIC = 1;
    public static final int REGION_TYPE_REGION = 2;
    public static final int REGION_TYPE_RECENT_BROWSE = 3;
    public static final int REGION_TYPE_ONLINE = 4;
    public static final int REGION_TYPE_OFFLINE = 5;
    public static final int REGION_TYPE_COLLECT = 6;
    /**
     * 限制区域跳转带入参数
     */
    public static final String INTENT_QUERY_REGION = "intent_query_region";
    public static final String INTENT_USER_PHONE = "intent_user_phone";
    public static final String INTENT_USER_NAME = "intent_user_name";
    /**
     * 人员类别
     */
    public static final String INTENT_PERSON_BIG_CATEGORY = "intent_person_big_category";
    public static final String INTENT_GATHER_TYPE = "intent_gather_type";
    public static final String INTENT_LIVE_TOGETHER = "intent_live_together";
    public static final String INTENT_CARD_NUMBER = "intent_card_num";
    public static final String INTENT_PERMISSION_LIST = "intent_permission_list";
    public static final String INTENT_DEVICE_NAME = "intent_device_name";
    public static final String INTENT_PATROL_TYPE = "intent_patrol_type";
    /**
     * 人脸采集状态
     */
    public static final String INTENT_FACE_STATE = "face_state";
    /**
     * These are the values for the face_state key: 1 for collected and 0 for not collected.
     */
    public static final int INTENT_FACE_STATE_COLLECTED = 1;
    public static final int INTENT_FACE_STATE_UNCOLLECT = 0;
    public static final String INTENT_PERSON_ID = "intent_person_id";
    public static final String INTENT_PERSON_TYPE = "intent_person_type";
    public static final String INTENT_HOUSE_ID = "house_id";
    public static final String INTENT_HOUSE_ROLE = "house_role";
    public static final String INTENT_ORG_ID = "intent_org_id";
    public static final String INTENT_USER_TYPE = "intent_user_type";
    public static final String INTENT_PERMISSION = "intent_permission";
    public static final String INTENT_PERSON_SHOW_DELETE = "intent_person_show_delete";
    public static final String INTENT_PERSON_FACE_DELETE_STATE = "intent_person_face_delete_state";
    public static final String INTENT_VISITOR_STATUS_CODE = "status_code";
    /**
     * 权限
     */
    public static final int PERMISSION_BLUETOOTH = 3;
    public static final int PERMISSION_QR_CODE = 4;
    public static final int PERMISSION_REMOTE = 9;
    public static final String SP_KEY_PROJECT_ID = "sp_key_project_id";
    /**
     * 蓝牙开门SP文件
     */
    public static final String SP_NAME_DOOR_DEVICE = "door_device";
    /**
     * SP_NAME_OPEN_DOOR is a second name, distinct from SP_NAME_DOOR_DEVICE, so values written
     * under one are not seen under the other.
     */
    public static final String SP_NAME_OPEN_DOOR = "open_door";
    public static final String SYS_DEBUG_SWITCH = "sys_debug_switch";

    /**
     * org or area node
     */
    public static final int NODE_TYPE_PROJECT = 0;
    public static final int NODE_TYPE_OWNER = 1;
    public static final int NODE_TYPE_STAFF = 2;
    public static final int NODE_TYPE_TENANT = 3;
    /**
     * 0x30 is 48 in decimal.
     */
    public static final int USER_DETAIL_REQUEST_CODE = 0x30;

    /**
     * 模块化 Path
     */
    public static final String VISITOR_MANAGER = "visitor_manager";
    public static final String VISITOR_REGISTER_MANAGER = "register_manager";
    public static final String FACE_MANAGER = "face_manager";
    public static final String QRCODE_MANAGER = "qrcode_manager";
    public static final String VIDEO_MANAGER = "video_manager";
    public static final String CALL_MANAGER = "call_manager";
    public static final String AUTH_MANAGER = "auth_manager";
    public static final String HOUSEMATE_MANAGE = "housemate_manager";
    public static final String BLUETOOTH_MANAGER = "bluetooth_manager";
    public static final String STAFF_VISIT_MANAGER = "staff_visit_manager";
    public static final String OPEN_DOOR_MANAGER = "open_door_manager";
}
