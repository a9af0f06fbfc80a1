/*
 * Fetches a list of patrol reports and hands the outcome to the attached view. requestDealList
 * passes a fixed string and the caller's request to the service call, then the callback sends a
 * non-null response to requestPatrolSuccess and a null response or an error to
 * requestPatrolFailed.
 */
package hik.ebg.livepreview.imagepratrol.activity.report;

import com.norbelia.rx_base.http.HttpUtils;
import com.norbelia.rx_base.mvp.IMVPPresenter;

import hik.ebg.livepreview.imagepratrol.ImagePatrolApi;
import hik.ebg.livepreview.imagepratrol.data.PatrolListRequest;
import hik.ebg.livepreview.imagepratrol.data.PatrolListResponse;

import io.reactivex.disposables.Disposable;

public class PatrolListPresenter extends IMVPPresenter<PatrolListContract.IView> implements PatrolListContract.IPresenter {

    @Override
    public void requestDealList(PatrolListRequest requestData) {
        HttpUtils.request(HttpUtils.getService(ImagePatrolApi.class).requestDealList("HIK-SURVEILLANCE", requestData),
                new HttpUtils.HttpCallbackImpl<PatrolListResponse>() {
                    @Override
                    public void requestSuccess(PatrolListResponse baseResponse) {
                        // A null body counts as a failure and gets a fixed Chinese message, so
                        // requestPatrolSuccess never receives null.
                        if (baseResponse==null){
                            getView().requestPatrolFailed("请求数据异常，请稍后再试");
                        }else {
                            getView().requestPatrolSuccess(baseResponse);
                        }
                    }

                    @Override
                    public void requestError(String statusCode, String message) {
                        // The server's message goes to the view as is; statusCode is not used.
                        getView().requestPatrolFailed(message);
                    }

                    @Override
                    public void generateDispose(Disposable disposable) {

                    }
                });
    }
}
