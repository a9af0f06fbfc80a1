/*
 * Pairs the node list view with its presenter: the presenter takes a NodeInfoRequestDTO and
 * answers through showNodeList or showNodeError.
 */
package com.norbelia.sunacnode.content;

import com.norbelia.rx_base.base.IBaseContract;
import com.norbelia.sunacnode.entry.bean.NodeInfoBean;
import com.norbelia.sunacnode.entry.request.NodeInfoRequestDTO;

import java.util.List;

public interface NodeListContract {

    interface IView extends IBaseContract.IBaseView {

        /**
         * NodeListPresenter always passes false for add.
         */
        void showNodeList(List<NodeInfoBean> list, boolean add);

        void showNodeError(String error);

    }

    interface IPresenter {

        /**
         * 查询组织节点列表
         */
        void requestNodeList(NodeInfoRequestDTO request);

    }

}
