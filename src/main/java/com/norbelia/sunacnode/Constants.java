/*
 * Integer codes for the levels of a space hierarchy, from project down to room and public area,
 * with devices set apart at 100, plus a module key string and the permission codes for owners,
 * staff and the person-auth rule.
 */
package com.norbelia.sunacnode;

public class Constants {
    public static final int SPACE_TYPE_PROJECT = 1;//项目
    public static final int SPACE_TYPE_REGION = 2;//区域
    public static final int SPACE_TYPE_BUILDING = 3;//楼栋
    public static final int SPACE_TYPE_UNIT = 4;//单元
    public static final int SPACE_TYPE_FLOOR = 5;//楼层
    public static final int SPACE_TYPE_INDOOR = 6;//户内
    public static final int SPACE_TYPE_ROOM = 7;//房间
    public static final int SPACE_TYPE_PUBLIC_REGION = 8;//公区
    public static final int SPACE_TYPE_DEVICE = 100;//设备

    public static final String MODULE_NAME = "history_key";

    public static final String PERMISSION_OWNER = "person-auth-owner";//业主权限的code

    public static final String PERMISSION_STAFF = "person-auth-staff";//员工权限的code

    public static final String PERMISSION_RULE = "smart-pass::person-auth";
}
