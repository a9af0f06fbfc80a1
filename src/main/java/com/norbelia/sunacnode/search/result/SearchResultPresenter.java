/*
 * Sends search requests to the repository supplied by Injection and turns each reply into a view
 * call. Whether more pages exist is worked out from the paging fields of the response.
 */
package com.norbelia.sunacnode.search.result;

import com.norbelia.rx_base.mvp.IMVPPresenter;
import com.norbelia.sunacnode.Injection;
import com.norbelia.sunacnode.entry.response.SearchResultResponseDTO;
import com.norbelia.sunacnode.repostory.INodeDataSource;

public class SearchResultPresenter  extends IMVPPresenter<SearchResultContract.IView> implements SearchResultContract.IPresenter {
    private INodeDataSource repository;

    public SearchResultPresenter() {
        repository = Injection.provideRepository();
    }

    @Override
    public void startSearch(String search, String projectId, int pageNo, int pageSize, int type) {
        repository.requestSearch(pageNo, pageSize, type, search,projectId, new INodeDataSource.SearchResultCallback() {
            @Override
            public void searchSuccess(SearchResultResponseDTO responseDTO) {
                // With pageNo 2, pageSize 20 and total 45, 40 < 45 gives hasMore true. With a
                // total of 40 it gives false, which ends load-more.
                boolean hasMore = responseDTO.getPageNo() * responseDTO.getPageSize() < responseDTO.getTotal();
                getView().showSearchResultList(responseDTO.getList(), hasMore);
            }

            @Override
            public void searchError(String message) {
                getView().showSearchError(message);
            }
        });
    }
}
