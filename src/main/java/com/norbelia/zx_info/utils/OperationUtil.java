/*
 * Turns integer person codes from Constants into Chinese display labels with three switch lookups.
 * Each lookup returns an empty string for an unlisted code, so callers can show the result without
 * a null check.
 */
package com.norbelia.zx_info.utils;

import com.norbelia.zx_info.Constants;

/**
 * Labels for the person codes of Constants; an unknown code gives "".
 */
public class OperationUtil {

    /**
     * The Constants values used as cases must be distinct compile-time ints, or these switches
     * will not compile.
     */
    public static String obtainGender(int sex) {
        switch (sex) {
            case Constants.GENDER_MAN:
                return "男";
            case Constants.GENDER_WOMEN:
                return "女";
            default:
                return "";
        }
    }

    public static String obtainStaffType(int staffType) {
        switch (staffType) {
            case Constants.STAFF_TYPE_PROPERTY:
                return "物业员工";
            case Constants.STAFF_TYPE_TRIPARTITE:
                return "三方员工";
            case Constants.STAFF_TYPE_OTHER:
                return "其他";
            default:
                return "";
        }
    }

    /**
     * Seven relation codes have labels. For example, RELATION_SPOUSE gives 配偶, and a code outside
     * the seven falls to default and yields "".
     */
    public static String obtainRelation(int relation) {
        switch (relation) {
            case Constants.RELATION_OWNER:
                return "业主";
            case Constants.RELATION_DEPENDENT:
                return "家属";
            case Constants.RELATION_CHILDREN:
                return "子女";
            case Constants.RELATION_SPOUSE:
                return "配偶";
            case Constants.RELATION_PARTNER:
                return "伙伴";
            case Constants.RELATION_PARENT:
                return "父母";
            case Constants.RELATION_LESSEE:
                return "租户";
            default:
                return "";
        }
    }
}
