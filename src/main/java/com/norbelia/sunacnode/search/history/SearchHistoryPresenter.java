/*
 * Keeps a list of recent search strings for each type and account, stored as JSON through SPUtils
 * and GsonUtils. requestHistoryList only reads the list and shows it. The update and delete
 * methods read the stored list, change it, write it back and pass it to the view. cleanHistory
 * writes an empty list.
 */
package com.norbelia.sunacnode.search.history;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.norbelia.rx_base.UserInfoManager;
import com.norbelia.rx_base.mvp.IMVPPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchHistoryPresenter extends IMVPPresenter<SearchHistoryContract.IView> implements SearchHistoryContract.IPresenter {

    @Override
    public void requestHistoryList(int type) {
        getView().showHistoryList(obtainHistoryList(type));
    }

    @Override
    public void updateHistoryList(int type, String info) {
        List<String> historyList = obtainHistoryList(type);
        // A null list, meaning nothing usable was stored, starts out empty.
        if (historyList == null) {
            historyList = new ArrayList<>();
        }
        // With five or more entries, a new query drops the last entry before it is inserted at the
        // front, so the size stays the same. For example, [a,b,c,d,e] plus f gives [f,a,b,c,d].
        // Smaller lists simply grow by one.
        if (historyList.size() > 4) {
            if (historyList.contains(info)) {
                // An existing entry is swapped with the first one, not shifted: [a,b,c] with c
                // gives [c,b,a].
                Collections.swap(historyList, 0, historyList.indexOf(info));
            } else {
                historyList.remove(historyList.size() - 1);
                historyList.add(0, info);
            }
        } else {
            if (historyList.contains(info)) {
                Collections.swap(historyList, 0, historyList.indexOf(info));
            } else {
                historyList.add(0, info);
            }
        }
        update(type, historyList);
        getView().showHistoryList(historyList);
    }

    @Override
    public void deleteHistory(int type, String info) {
        List<String> historyList = obtainHistoryList(type);
        if (historyList != null) {
            if (historyList.contains(info)) {
                historyList.remove(info);
            }
        }
        // If nothing was stored, the null list is written back and shown unchanged.
        update(type, historyList);
        getView().showHistoryList(historyList);
    }

    @Override
    public void cleanHistory(int type) {
        // Stores an empty list but passes null to the view.
        update(type, new ArrayList<String>());
        getView().showHistoryList(null);
    }

    private List<String> obtainHistoryList(int type) {
        String cacheKey = obtainCacheKey(type);
        String historyInfo = SPUtils.getInstance().getString(cacheKey);
        List<String> list = GsonUtils.fromJson(historyInfo, GsonUtils.getListType(String.class));
        return list;
    }

    private void update(int type, List<String> historyList) {
        String cacheKey = obtainCacheKey(type);
        String historyValue = GsonUtils.toJson(historyList);
        SPUtils.getInstance().put(cacheKey, historyValue);
    }

    private String obtainCacheKey(int type) {
        // The key combines the search type with the current account id, for example
        // history_key-2-<account id> for type 2, so each account and type has its own entry.
        return "history_key-" + type + "-" + UserInfoManager.getInstance().getAccountId();
    }

}
