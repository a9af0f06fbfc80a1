/*
 * Loads one page of patrol images for the list view. It gets the Retrofit service from HttpUtils,
 * calls requestImageList with a fixed Group value, and passes the outcome to the view. Both a null
 * payload and a server error end in requestImageListFailed, so the view has a single failure path.
 */
package hik.ebg.livepreview.imagepratrol.activity.detail;

import com.norbelia.rx_base.base.BaseResponseDTO;
import com.norbelia.rx_base.http.HttpUtils;
import com.norbelia.rx_base.mvp.IMVPPresenter;

import hik.ebg.livepreview.imagepratrol.ImagePatrolApi;
import hik.ebg.livepreview.imagepratrol.data.ImageListRequest;
import hik.ebg.livepreview.imagepratrol.data.ImageListResponse;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public class ImagePatrolListPresenter extends IMVPPresenter<ImagePatrolListContract.IView> implements ImagePatrolListContract.IPresenter {

    @Override
    public void requestImageList(ImageListRequest listDTO) {
        ImagePatrolApi api = HttpUtils.getService(ImagePatrolApi.class);
        Observable<BaseResponseDTO<ImageListResponse>> observable = api.requestImageList("HIK-SURVEILLANCE", listDTO);
        HttpUtils.HttpCallbackImpl<ImageListResponse> listHttpCallback = new HttpUtils.HttpCallbackImpl<ImageListResponse>() {
            @Override
            public void requestSuccess(ImageListResponse responseDTO) {
                // A successful call with no body becomes a failure with a generic retry-later
                // message, so the success handler never receives null.
                if (responseDTO == null) {
                    getView().requestImageListFailed("请求数据异常，请稍后再试");
                    return;
                }
                getView().requestImageListSuccess(responseDTO);
            }

            @Override
            public void requestError(String errorCode, String errorMsg) {
                getView().requestImageListFailed(errorMsg);
            }

            @Override
            public void generateDispose(Disposable d) {
            }
        };
        HttpUtils.request(observable, listHttpCallback);
    }
}
