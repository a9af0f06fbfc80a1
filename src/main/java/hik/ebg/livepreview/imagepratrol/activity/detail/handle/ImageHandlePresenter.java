/*
 * Sends the three image patrol network requests through HttpUtils and reports each outcome to the
 * attached view. Every call goes to an ImagePatrolApi endpoint with the same fixed first argument,
 * and every server error is passed on by its message to the matching failure callback. The two
 * fetch requests also treat a null body as a failure, while the upload counts any success as done
 * without reading the body.
 */
package hik.ebg.livepreview.imagepratrol.activity.detail.handle;

import com.norbelia.rx_base.http.HttpUtils;
import com.norbelia.rx_base.mvp.IMVPPresenter;

import hik.ebg.livepreview.imagepratrol.ImagePatrolApi;
import hik.ebg.livepreview.imagepratrol.data.ImageListRequest;
import hik.ebg.livepreview.imagepratrol.data.ImageListResponse;
import hik.ebg.livepreview.imagepratrol.data.PatrolResultRequest;
import hik.ebg.livepreview.imagepratrol.data.PatrolResultResponse;

import io.reactivex.disposables.Disposable;

public class ImageHandlePresenter extends IMVPPresenter<ImageHandleContract.IView> implements ImageHandleContract.IPresenter {

    @Override
    public void requestPatrolResult(String taskId) {
        HttpUtils.request(
                HttpUtils.getService(ImagePatrolApi.class).requestImagePatrolResult("HIK-SURVEILLANCE",taskId),
                new HttpUtils.HttpCallbackImpl<PatrolResultResponse>() {
                    @Override
                    public void requestSuccess(PatrolResultResponse data) {
                        // A success with no body still counts as a failure, so the view gets a
                        // fixed try-again-later message instead of a null result.
                        if (data == null) {
                            getView().requestPatrolResultFailed("请求数据异常，请稍后再试");
                            return;
                        }
                        getView().requestPatrolResultSuccess(data);
                    }

                    @Override
                    public void requestError(String errorCode, String errorMsg) {
                        // errorCode is dropped; only the message reaches the view.
                        getView().requestPatrolResultFailed(errorMsg);
                    }

                    @Override
                    public void generateDispose(Disposable dispose) {

                    }
                }
        );
    }

    @Override
    public void uploadPatrolResult(PatrolResultRequest patrolResultRequest) {
        HttpUtils.request(
                HttpUtils.getService(ImagePatrolApi.class).uploadPatrolResult("HIK-SURVEILLANCE",patrolResultRequest),
                new HttpUtils.HttpCallbackImpl<Object>() {
                    // The upload's response body is typed as Object and ignored, so a success is
                    // reported even when the body is null.
                    @Override
                    public void requestSuccess(Object data) {
                        getView().uploadPatrolResultSuccess();
                    }

                    @Override
                    public void requestError(String errorCode, String errorMsg) {
                        getView().uploadPatrolResultFailed(errorMsg);
                    }

                    @Override
                    public void generateDispose(Disposable dispose) {

                    }
                }
        );
    }

    @Override
    public void requestImageList(ImageListRequest imageListRequest) {
        HttpUtils.request(
                HttpUtils.getService(ImagePatrolApi.class).requestImageList("HIK-SURVEILLANCE",imageListRequest),
                new HttpUtils.HttpCallbackImpl<ImageListResponse>() {
                    @Override
                    public void requestSuccess(ImageListResponse data) {
                        // Same null check as requestPatrolResult, so requestImageListSuccess only
                        // receives a non-null response.
                        if (data == null) {
                            getView().requestImageListFailed("请求数据异常，请稍后再试");
                            return;
                        }
                        getView().requestImageListSuccess(data);
                    }

                    @Override
                    public void requestError(String errorCode, String errorMsg) {
                        // As with the other requests, only the error message is passed on and
                        // errorCode is not used.
                        getView().requestImageListFailed(errorMsg);
                    }

                    @Override
                    public void generateDispose(Disposable dispose) {

                    }
                }
        );
    }
}
