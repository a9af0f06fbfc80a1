/*
 * Shared codes for user types, gender, authorization state, access methods, relationship and staff
 * types, a history key and node types; values match the numbers listed in each Javadoc.
 */
package com.norbelia.zx_info;

/**
 * 常量类
 */

public class Constants {
    /**
     * 用户类型 1、业主，2、租客、3、其他
     */
    public static final int USER_TYPE_OWNER = 1;
    public static final int USER_TYPE_LESSEE = 2;
    public static final int USER_TYPE_OTHER = 3;

    /**
     * 性别 0-未知 1-男，2-女
     */
    public static final int GENDER_MAN = 1;
    public static final int GENDER_WOMEN = 2;
    /**
     * Unknown gender is 0, below the male and female codes.
     */
    public static final int GENDER_UN_KNOW = 0;

    /**
     * 授权状态 0开 1关
     */
    public static final int AUTH_STATE_OPEN = 0;
    public static final int AUTH_STATE_CLOSE = 1;
    /**
     * 1.人脸，2.刷卡，3.蓝牙，4.二维码，5. 呼叫，6.访客人脸，7.访客车辆，8.访客二维码，9.远程开门
     */
    public static final String AUTH_FACE = "1";
    public static final String AUTH_DOOR = "2";
    public static final String AUTH_BLUETOOTH = "3";
    public static final String AUTH_QRCODE = "4";
    public static final String AUTH_TALK = "5";
    public static final String AUTH_VISITOR_FACE = "6";
    public static final String AUTH_VISITOR_VEHICLE = "7";
    public static final String AUTH_VISITOR_QRCODE = "8";
    public static final String AUTH_REMOTE_OPEN = "9";

    /**
     * 关系类型
     * 业主：本人
     * 家人：配偶、子女、父母、同一住户
     * 租客：租客、合租人
     */
    public static final int RELATION_OWNER = 1;
    public static final int RELATION_DEPENDENT = 2;
    public static final int RELATION_CHILDREN = 3;
    public static final int RELATION_SPOUSE = 4;
    public static final int RELATION_PARTNER = 5;
    public static final int RELATION_PARENT = 6;
    /**
     * Lessee jumps to 10; codes 7 through 9 are not assigned here.
     */
    public static final int RELATION_LESSEE = 10;
    /**
     * 员工类型
     */
    public static final int STAFF_TYPE_PROPERTY = 1;
    public static final int STAFF_TYPE_TRIPARTITE = 2;
    public static final int STAFF_TYPE_OTHER = 3;
    /**
     * 历史记录key
     */
    public static final String MODULE_NAME = "history_key";

    /**
     * Node types start at 1, unlike the OperationUtils types, which start at 0.
     */
    public static final int NODE_TYPE_ORGANIZATION = 1;
    public static final int NODE_TYPE_SPACE = 2;
    public static final int NODE_TYPE_USER_INFO = 3;

}
