/*
 * Fetches a report's detail and its routes through the ImagePatrolApi service and hands each reply
 * to the view. Both requests follow one pattern: an empty body becomes a failure with a generic
 * retry message, and a server error passes only its description on, dropping the error code. The
 * two requests run independently, so their replies may reach the view in either order.
 */
package hik.ebg.livepreview.imagepratrol.activity.detail;

import com.norbelia.rx_base.http.HttpUtils;
import com.norbelia.rx_base.mvp.IMVPPresenter;

import hik.ebg.livepreview.imagepratrol.ImagePatrolApi;
import hik.ebg.livepreview.imagepratrol.data.PatrolLineResponse;
import hik.ebg.livepreview.imagepratrol.data.PatrolReportDetail;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class PatrolDetailPresenter extends IMVPPresenter<PatrolDetailContract.IView>
        implements PatrolDetailContract.IPresenter {

    @Override
    public void requestPatrolDetail(String taskId) {
        // The fixed first argument is sent unchanged with every detail request; taskId is the
        // report id from the activity.
        HttpUtils.request(HttpUtils.getService(ImagePatrolApi.class)
                .requestPatrolDetail("HIK-SURVEILLANCE", taskId), new HttpUtils.HttpCallbackImpl<PatrolReportDetail>() {
            @Override
            public void requestSuccess(PatrolReportDetail data) {
                // A success with no body goes to the failure callback, so
                // requestPatrolDetailSuccess never receives a null report.
                if (data == null) {
                    getView().requestPatrolDetailFailed("请求数据异常，请稍后再试");
                    return;
                }
                getView().requestPatrolDetailSuccess(data);
            }

            @Override
            public void requestError(String errorCode, String resultDesc) {
                getView().requestPatrolDetailFailed(resultDesc);
            }

            @Override
            public void generateDispose(Disposable disposable) {

            }
        });
    }

    @Override
    public void requestPatrolLine(String taskId) {
        HttpUtils.request(HttpUtils.getService(ImagePatrolApi.class)
                .requestPatrolLine("HIK-SURVEILLANCE", taskId), new HttpUtils.HttpCallbackImpl<List<PatrolLineResponse>>() {
            @Override
            public void requestSuccess(List<PatrolLineResponse> data) {
                // Same guard as the detail request, so requestPatrolLineSuccess never receives a
                // null list.
                if (data == null) {
                    getView().requestPatrolLineFailed("请求数据异常，请稍后再试");
                    return;
                }
                getView().requestPatrolLineSuccess(data);
            }

            @Override
            public void requestError(String errorCode, String resultDesc) {
                getView().requestPatrolLineFailed(resultDesc);
            }

            @Override
            public void generateDispose(Disposable disposable) {

            }
        });
    }
}
