/*
 * Forwards node list requests from the view to the INodeDataSource repository, and hands the
 * result list or error text back to the attached view unchanged.
 */
package com.norbelia.sunacnode.content;

import com.norbelia.rx_base.mvp.IMVPPresenter;
import com.norbelia.sunacnode.Injection;
import com.norbelia.sunacnode.entry.bean.NodeInfoBean;
import com.norbelia.sunacnode.entry.request.NodeInfoRequestDTO;
import com.norbelia.sunacnode.repostory.INodeDataSource;

import java.util.List;

public class NodeListPresenter extends IMVPPresenter<NodeListContract.IView> implements NodeListContract.IPresenter {

    private final INodeDataSource repository;

    public NodeListPresenter() {
        // The repository comes from Injection when the presenter is created, and every request
        // reuses it.
        repository = Injection.provideRepository();
    }

    @Override
    public void requestNodeList(NodeInfoRequestDTO request) {
        repository.requestNodeInfoList(request, new INodeDataSource.RequestNodeInfoCallback() {
            @Override
            public void requestNodeInfoSuccess(List<NodeInfoBean> list) {
                // The second argument is always false here.
                getView().showNodeList(list, false);
            }

            @Override
            public void requestNodeInfoError(String error) {
                getView().showNodeError(error);
            }
        });
    }
}
