/*
 * Pairs the roles of the paged search screen: the presenter sends a request for one page, and the
 * view gets back either that page with a has-more flag or an error message.
 */
package com.norbelia.sunacnode.search.result;

import com.norbelia.rx_base.base.IBaseContract;
import com.norbelia.sunacnode.entry.bean.NodeInfoBean;

import java.util.List;

public interface SearchResultContract {
    interface IView extends IBaseContract.IBaseView {
        void showSearchResultList(List<NodeInfoBean> list, boolean hasMore);

        void showSearchError(String msg);
    }

    interface IPresenter {
        void startSearch(String search, String projectId, int pageNo, int pageSize, int type);
    }
}
