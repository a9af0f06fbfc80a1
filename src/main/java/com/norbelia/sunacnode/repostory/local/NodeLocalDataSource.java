/*
 * Local implementation of the node data source, the kind of object NodeRepository takes as its
 * local argument. It is held as a single lazily created instance that getInstance hands out.
 */
package com.norbelia.sunacnode.repostory.local;

import com.norbelia.rx_base.http.callback.ResultCallback;
import com.norbelia.sunacnode.entry.request.NodeInfoRequestDTO;
import com.norbelia.sunacnode.entry.response.UserNodeListResponseDTO;
import com.norbelia.sunacnode.repostory.INodeDataSource;

public class NodeLocalDataSource implements INodeDataSource {

  private static INodeDataSource instance=null;

  private NodeLocalDataSource(){
  }

  /**
   * Creates the instance on the first call and returns that same object on every later call.
   */
  public static INodeDataSource getInstance(){
      if(instance==null){
          instance=new NodeLocalDataSource();
      }
      return instance;
  }

    @Override
    public void requestNodeInfoList(NodeInfoRequestDTO dto, RequestNodeInfoCallback callback) {

    }

    @Override
    public void requestSearch(int pageNo, int pageSize, int type, String search, String projectId, SearchResultCallback callback) {

    }

    @Override
    public void requestPersonInfo(String id, RequestPersonInfoCallback callback) {

    }

    @Override
    public void requestPersonInfoNew(String id, String nodeId, ResultCallback<UserNodeListResponseDTO> dto) {

    }
}
