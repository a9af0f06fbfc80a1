/*
 * Singleton facade over a local and a remote node data source, serving node lists, search results
 * and person info. Every request method forwards its arguments and callback unchanged to the
 * remote source. Results therefore come back through the same callbacks that the remote source
 * invokes.
 */
package com.norbelia.sunacnode.repostory;

import com.norbelia.rx_base.http.callback.ResultCallback;
import com.norbelia.sunacnode.entry.request.NodeInfoRequestDTO;
import com.norbelia.sunacnode.entry.response.UserNodeListResponseDTO;

/**
 * 功能 节点数据源存储库
 */
public class NodeRepository implements INodeDataSource {

    private static INodeDataSource instance = null;

    private INodeDataSource mLocalDataSource;
    private INodeDataSource mRemoteDataSource;

    private NodeRepository(INodeDataSource local, INodeDataSource remote){
        this.mLocalDataSource=local;
        this.mRemoteDataSource=remote;
    }

    /**
     * Builds the repository on the first call only. Later calls return that same instance and
     * ignore the sources they pass, so the first caller fixes which local and remote sources are
     * used for the life of the process.
     */
    public static INodeDataSource getInstance(INodeDataSource local,INodeDataSource remote){

        if (instance==null){
            instance=new NodeRepository(local,remote);
        }

        return instance;
    }

    @Override
    public void requestNodeInfoList(NodeInfoRequestDTO dto, RequestNodeInfoCallback callback) {
        mRemoteDataSource.requestNodeInfoList(dto,callback);
    }

    @Override
    public void requestSearch(int pageNo, int pageSize, int type, String search, String projectId, SearchResultCallback callback) {
        mRemoteDataSource.requestSearch(pageNo,pageSize,type,search,projectId,callback);
    }

    @Override
    public void requestPersonInfo(String id, RequestPersonInfoCallback callback) {
        mRemoteDataSource.requestPersonInfo(id,callback);
    }

    @Override
    public void requestPersonInfoNew(String id, String nodeId, ResultCallback<UserNodeListResponseDTO> dto) {
         mRemoteDataSource.requestPersonInfoNew(id, nodeId, dto);
    }
}
