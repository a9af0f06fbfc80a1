/*
 * Holds this module's string constants: its module name and the keys for a check record's id, its
 * order type and a large image URL.
 */
package com.norbelia.register;

public class Constants {
    /**
     * 模块name
     */
    public static final String MODULE_NAME = "acregisiter";
    /**
     * 审核的id
     */
    public static final String CHECK_ID = "check.id";
    /**
     * 审核的审核类型
     */
    public static final String ORDER_TYPE = "order.type";
    /**
     * 显示的大图
     */
    public static final String URL = "url";
}
