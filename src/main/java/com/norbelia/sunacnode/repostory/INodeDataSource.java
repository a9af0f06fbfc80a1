/*
 * Declares the asynchronous node queries shared by the repository and its local and remote
 * sources. Each request returns nothing and reports its outcome through the callback passed in.
 * Each callback type has one success method and one error method, except for requestPersonInfoNew,
 * which takes a generic ResultCallback instead.
 */
package com.norbelia.sunacnode.repostory;

import com.norbelia.rx_base.http.callback.ResultCallback;
import com.norbelia.sunacnode.entry.bean.NodeInfoBean;
import com.norbelia.sunacnode.entry.request.NodeInfoRequestDTO;
import com.norbelia.sunacnode.entry.response.SearchResultResponseDTO;
import com.norbelia.sunacnode.entry.response.UserNodeListResponseDTO;

import java.util.List;

/**
 * 功能 节点信息的数据源接口
 */
public interface INodeDataSource {

    /**
     * Fetches the node list described by the request DTO; success delivers a list of node beans
     * and failure delivers a message.
     */
    void requestNodeInfoList(NodeInfoRequestDTO dto, RequestNodeInfoCallback callback);

    void requestSearch(int pageNo ,int pageSize,int type,String search,String projectId,SearchResultCallback callback);
    void requestPersonInfo(String id, RequestPersonInfoCallback callback);
    void requestPersonInfoNew(String id, String nodeId, ResultCallback<UserNodeListResponseDTO> dto);
    interface RequestNodeInfoCallback{
        void requestNodeInfoSuccess(List<NodeInfoBean>mList);
        void requestNodeInfoError(String msg);
    }

    interface RequestPermissionCallback {
        void requestPermissionSuccess(boolean isPermission, boolean isAdmin);
        void requestPermissionError(String msg);
    }

    interface SearchResultCallback{
        void searchSuccess(SearchResultResponseDTO resultResponseDTO);
        /**
         * The remote source passes the error message text here, not the error code, despite the
         * parameter name.
         */
        void searchError(String code);
    }

    interface RequestPersonInfoCallback{
        void requestPersonInfoSuccess(List<NodeInfoBean> mList);
        void requestPersonInfoError(String msg);
    }
}
