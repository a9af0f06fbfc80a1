/*
 * Singleton behind IProjectDataSource, created on first use. Both methods send the same
 * ProjectApi.requestProjectList call through HttpUtils and differ only in how the result, the
 * error and the subscription reach the caller.
 */
package hik.ebg.cq.sunacproject.repository;

import com.norbelia.rx_base.http.HttpUtils;
import com.norbelia.rx_base.http.callback.ResultCallback;

import hik.ebg.cq.sunacproject.api.ProjectApi;
import hik.ebg.cq.sunacproject.bean.ProjectBean;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Loads the project list through ProjectApi and reports it to either callback form.
 */
public class ProjectRepository implements IProjectDataSource {
    private static IProjectDataSource instance;

    private ProjectRepository() {
    }

    public static IProjectDataSource getInstance() {
        // Created on the first call and returned on every later call.
        if (instance == null) {
            instance = new ProjectRepository();
        }
        return instance;
    }

    @Override
    public void requestProjectList(RequestProjectListCallback callback) {
        HttpUtils.request(HttpUtils.getService(ProjectApi.class).requestProjectList(), new HttpUtils.HttpCallbackImpl<List<ProjectBean>>() {
            @Override
            public void requestSuccess(List<ProjectBean> result) {
                callback.requestProjectListSuccess(result);
            }

            @Override
            public void requestError(String code, String message) {
                // The server's code is dropped here, because RequestProjectListCallback accepts
                // only the message.
                callback.requestProjectListError(message);
            }

            // The Disposable is not passed on, so callers of this form get no handle to cancel the
            // request.
            @Override
            public void generateDispose(Disposable disposable) {
            }
        });
    }

    @Override
    public void requestProjectListNew(ResultCallback<List<ProjectBean>> callback) {
        HttpUtils.request(HttpUtils.getService(ProjectApi.class).requestProjectList(), new HttpUtils.HttpCallbackImpl<List<ProjectBean>>() {
            @Override
            public void requestSuccess(List<ProjectBean> result) {
                callback.onReqSuccess(result);
            }

            @Override
            public void requestError(String code, String message) {
                callback.onReqError(code, message);
            }

            @Override
            public void generateDispose(Disposable disposable) {
                // Hands the subscription to ResultCallback.onStart, which gives the caller a
                // Disposable it can use to cancel the request.
                callback.onStart(disposable);
            }
        });
    }
}
