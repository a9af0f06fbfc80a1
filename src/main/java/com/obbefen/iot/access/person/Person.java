/*
 * Serializable person record that screens pass to each other as an Intent extra. It holds an id,
 * name, phone, gender, a type code and a face image path. Type and gender are plain ints meant to
 * come from the constants below, but no setter checks them. copyFrom overwrites every field with
 * another instance's values.
 */
package com.obbefen.iot.access.person;

import java.io.Serializable;

public class Person implements Serializable {
    public static final int PERSON_TYPE_OWNER = 1; //户主
    public static final int PERSON_TYPE_TENANT = 2; //租户
    public static final int PERSON_TYPE_PROPERTY = 3; //物管
    public static final int PERSON_TYPE_EXPRESS_MAN = 4; //快递员
    public static final int PERSON_TYPE_HOURLY_EMPLOYEE = 5; //小时工
    public static final int PERSON_TYPE_NANNY = 6; //月嫂
    public static final int PERSON_TYPE_FITTER = 7; //装修
    public static final int PERSON_TYPE_BLACKLIST = 8; //黑名单
    public static final int PERSON_TYPE_STRANGER = 9; //陌生人
    public static final int PERSON_TYPE_VIP = 10; //VIP

    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    /**
     * Zero until setId is called, since no constructor assigns it.
     */
    private long mId;
    /**
     * Name and phone start as empty strings, so a fresh instance never hands null to the adapter's
     * setText.
     */
    private String mName = "";
    private String mCellphone = "";
    private int mGender = GENDER_UNKNOWN;
    /**
     * New instances count as owners until setType says otherwise.
     */
    private int mType = PERSON_TYPE_OWNER;
    /**
     * Null until set; the adapter shows the default avatar when this is null or empty.
     */
    private String mFacePath;
    private boolean mMyself;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getCellphone() {
        return mCellphone;
    }

    public void setCellphone(String cellphone) {
        mCellphone = cellphone;
    }

    public int getGender() {
        return mGender;
    }

    public void setGender(int gender) {
        mGender = gender;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getFacePath() {
        return mFacePath;
    }

    public void setFacePath(String facePath) {
        mFacePath = facePath;
    }

    public boolean isMyself() {
        return mMyself;
    }

    public void setMyself(boolean myself) {
        mMyself = myself;
    }

    /**
     * Person对象拷贝
     *
     * @param person 拷贝来源
     */
    public void copyFrom(Person person) {
        // Copies field by field through the setters. Strings are shared references, not
        // duplicated, and a null argument throws NullPointerException on the first getter.
        setId(person.getId());
        setName(person.getName());
        setCellphone(person.getCellphone());
        setGender(person.getGender());
        setType(person.getType());
        setFacePath(person.getFacePath());
        setMyself(person.isMyself());
    }
}
