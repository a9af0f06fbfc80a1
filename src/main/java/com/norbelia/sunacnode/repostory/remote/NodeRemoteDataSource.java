/*
 * Sends node queries to the server through the NodeApi service from HttpUtils and relays each
 * outcome to the caller's callback. Three requests go through HttpUtils.request with an
 * HttpCallbackImpl adapter: requestSuccess maps to the caller's success method, and requestError
 * to its error method with only the message. requestPersonInfoNew instead builds an Rx chain that
 * parses the result and subscribes the caller's ResultCallback.
 */
package com.norbelia.sunacnode.repostory.remote;

import android.app.Application;

import com.norbelia.rx_base.http.HttpUtils;
import com.norbelia.rx_base.http.callback.ResultCallback;
import com.norbelia.rx_base.http.utils.TransformUtils;
import com.norbelia.sunacnode.api.NodeApi;
import com.norbelia.sunacnode.entry.bean.NodeInfoBean;
import com.norbelia.sunacnode.entry.request.NodeInfoRequestDTO;
import com.norbelia.sunacnode.entry.response.SearchResultResponseDTO;
import com.norbelia.sunacnode.entry.response.UserNodeListResponseDTO;
import com.norbelia.sunacnode.repostory.INodeDataSource;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Method;
import java.util.List;

public class NodeRemoteDataSource implements INodeDataSource {

    private static INodeDataSource instance=null;

    private NodeRemoteDataSource(){
    }

    /**
     * Creates the single instance on the first call; later calls return the same object.
     */
    public static INodeDataSource getInstance(){
        if(instance==null){
            instance=new NodeRemoteDataSource();
        }
        return instance;
    }

    @Override
    public void requestNodeInfoList(NodeInfoRequestDTO dto, RequestNodeInfoCallback callback) {
        // The server's list is handed to the callback as received. On failure only msg reaches
        // requestNodeInfoError, and errorCode is dropped.
        HttpUtils.request(HttpUtils.getService(NodeApi.class).requestNodeList(dto), new HttpUtils.HttpCallbackImpl<List<NodeInfoBean>>() {
            @Override
            public void requestSuccess(List<NodeInfoBean> nodeInfoBeans) {
                callback.requestNodeInfoSuccess(nodeInfoBeans);
            }

            @Override
            public void requestError(String errorCode, String msg) {
                callback.requestNodeInfoError(msg);

            }

            @Override
            public void generateDispose(Disposable disposable) {

            }
        });

    }

    @Override
    public void requestSearch(int pageNo, int pageSize, int type, String search, String projectId, SearchResultCallback callback) {
        // The five arguments go to searchUserList in the order they arrive, and success passes the
        // whole response DTO on unchanged.
        HttpUtils.request(HttpUtils.getService(NodeApi.class).searchUserList( pageNo, pageSize, type, search, projectId), new HttpUtils.HttpCallbackImpl<SearchResultResponseDTO>() {
            @Override
            public void requestSuccess(SearchResultResponseDTO searchResultResponseDTO) {
                callback.searchSuccess(searchResultResponseDTO);
            }

            @Override
            public void requestError(String errorCode, String msg) {
                callback.searchError(msg);
            }

            @Override
            public void generateDispose(Disposable disposable) {

            }
        });
    }


    @Override
        public void requestPersonInfo(String id, RequestPersonInfoCallback callback) {
            // Looks up by id alone; the returned node list arrives through
            // requestPersonInfoSuccess.
            HttpUtils.request(HttpUtils.getService(NodeApi.class).queryPersonInfo(id), new HttpUtils.HttpCallbackImpl<List<NodeInfoBean>>() {
            @Override
            public void requestSuccess(List<NodeInfoBean> nodeInfoBeans) {
                callback.requestPersonInfoSuccess(nodeInfoBeans);
            }

            @Override
            public void requestError(String errorCode, String msg) {
                callback.requestPersonInfoError(msg);

            }

            @Override
            public void generateDispose(Disposable disposable) {

            }
        });
    }

    @Override
    public void requestPersonInfoNew(String id, String nodeId, ResultCallback<UserNodeListResponseDTO> dto){
        // parseResult is composed before subscribe, so the ResultCallback receives the parsed
        // UserNodeListResponseDTO and not the raw server response.
        HttpUtils.getService(NodeApi.class).queryPersonInfoNew(id, nodeId)
                .compose(TransformUtils.<UserNodeListResponseDTO>parseResult())
                .subscribe(dto);
    };

    /**
     * Reaches the current Application without a Context by reflectively calling
     * ActivityThread.currentActivityThread and then currentApplication on its result. Any
     * exception is printed and yields null, so callers must handle a null return.
     */
    public static Application getApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplicationMethod = activityThread.getDeclaredMethod("currentApplication");
            return (Application)currentApplicationMethod.invoke(activityThread.getDeclaredMethod("currentActivityThread").invoke((Object)null));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
