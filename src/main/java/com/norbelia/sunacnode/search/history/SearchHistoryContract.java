/*
 * MVP contract for search history. The view only displays a list of strings, and the presenter
 * reads, promotes, deletes or clears the stored list, each keyed by an integer search type.
 */
package com.norbelia.sunacnode.search.history;

import com.norbelia.rx_base.base.IBaseContract;

import java.util.List;

public interface SearchHistoryContract {

    interface IView extends IBaseContract.IBaseView {

        /**
         * 展示历史列表
         */
        void showHistoryList(List<String> list);

    }

    interface IPresenter {

        /**
         * 获取历史列表
         */
        void requestHistoryList(int type);

        /**
         * 更新历史列表
         */
        void updateHistoryList(int type, String info);

        /**
         * 删除某个历史记录
         */
        void deleteHistory(int type, String info);

        /**
         * 清除历史
         */
        void cleanHistory(int type);

    }

}
