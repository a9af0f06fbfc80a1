/*
 * Keeps one shared instance that caches the visit reason list and a check reason list for the
 * process, and resolves a reason key to its display text. The list getters never return null; they
 * hand back a new empty list when nothing has been stored.
 */
package com.norbelia.register.check.filter;

import android.text.TextUtils;

import com.norbelia.register.entry.response.ReasonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 来访访客筛选管理
 */
public class VisitReasonManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public volatile static VisitReasonManager mInstance;

    private List<ReasonBean> mVisitReasonList;

    private List<ReasonBean> mCheckReasonList;

    public static VisitReasonManager getInstance() {
        if (mInstance == null) {
            synchronized (VisitReasonManager.class) {
                if (mInstance == null) {
                    mInstance = new VisitReasonManager();
                }
            }
        }

        return mInstance;
    }

    public void setReasonList(List<ReasonBean> reasonBeanList) {
        mVisitReasonList = reasonBeanList;
    }

    public List<ReasonBean> getVisitReasonList() {
        // The empty list returned on null is a new one each time, so adding to it does not fill
        // the cache.
        return mVisitReasonList == null ? new ArrayList<>() : mVisitReasonList;
    }

    public List<ReasonBean> getCheckReasonList() {
        return mCheckReasonList == null ? new ArrayList<>() : mCheckReasonList;
    }

    public void setCheckReasonList(List<ReasonBean> checkReasonList) {
        mCheckReasonList = checkReasonList;
    }

    public List<ReasonBean> getDefaultReasonList() {
        List<ReasonBean> reasonBeanList = new ArrayList<>();
        return reasonBeanList;
    }

    /**
     * Returns "" when the cache is empty, the key is null or empty, or no entry matches; with
     * duplicate keys the first match wins.
     */
    public String getVisitorReasonName(String key) {
        if (mVisitReasonList == null || mVisitReasonList.size() == 0) {
            return "";
        }

        if (TextUtils.isEmpty(key)) {
            return "";
        }

        for (int i = 0; i < mVisitReasonList.size(); i++) {
            if (key.equals(mVisitReasonList.get(i).getKey())) {
                return mVisitReasonList.get(i).getValue();
            }
        }

        return "";
    }
}
