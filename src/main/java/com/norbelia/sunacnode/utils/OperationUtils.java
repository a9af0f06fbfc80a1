/*
 * Maps the three selection types (project, owner, staff) to the Chinese page title and search-box
 * hint shown for that type; both lookups are plain static switches.
 */
package com.norbelia.sunacnode.utils;

public class OperationUtils {
    public static final int TYPE_PROJECT = 0;
    public static final int TYPE_OWNER = 1;
    public static final int TYPE_STAFF = 2;

    public static String obtainNodeTitle(int type) {
        // Any type other than the three constants matches no case and returns this empty string,
        // never null.
        String title = "";
        switch (type) {
            case TYPE_PROJECT:
                title = "选择项目";
                break;
            case TYPE_OWNER:
                title = "选择住户";
                break;
            case TYPE_STAFF:
                title = "选择员工";
        }
        return title;
    }


    public static String obtainSearchHint(int type) {
        String hint = "";
        switch (type) {
            case TYPE_PROJECT:
                hint = "请输入项目名称查询";
                break;
            case TYPE_OWNER:
                hint = "请输入业主姓名、手机号、房间号查询";
                break;
            case TYPE_STAFF:
                hint = "请输入员工姓名或手机号查询";
        }
        return hint;
    }
}
