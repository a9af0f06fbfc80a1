/*
 * Performs the two network requests behind the face info screen: fetching the face image URL and
 * deleting a face picture, both through HttpUtils with the FaceApiSerivice interface. Each call
 * forwards either the success value or the error message to the matching view callback and keeps
 * no state of its own.
 */
package com.calnonia.face.activity;

import com.norbelia.rx_base.http.HttpUtils;
import com.norbelia.rx_base.mvp.IMVPPresenter;
import com.calnonia.face.api.FaceApiSerivice;
import com.calnonia.face.bean.FaceScaleRes;

import io.reactivex.disposables.Disposable;

public class FaceInfoPresenter extends IMVPPresenter<FaceInfoContract.View> implements FaceInfoContract.Presenter{
    @Override
    public void getFaceInfo(String accountId, String personId, int gatherType) {
        // gatherType selects the endpoint: 0 uses fetchFaceZhenxin and 2 uses fetchFace, both
        // keyed by accountId. Any other value, such as 1, uses gatOrtherFace with personId.
        HttpUtils.request(gatherType == 0 ?
                HttpUtils.getService(FaceApiSerivice.class).fetchFaceZhenxin(accountId) :
                gatherType == 2 ?
                        HttpUtils.getService(FaceApiSerivice.class).fetchFace(accountId)
                        :
                        HttpUtils.getService(FaceApiSerivice.class).gatOrtherFace(personId),
                new HttpUtils.HttpCallbackImpl<String>() {
            @Override
            public void requestSuccess(String s) {
                // The response string is passed on unchecked, and an empty one makes the view show
                // its empty state.
                getView().getFaceInfoSuccess(s);
            }

            @Override
            public void requestError(String code, String errorMsg) {
                getView().getFaceInfoError(errorMsg);
            }

            @Override
            public void generateDispose(Disposable disposable) {

            }
        });
    }

    @Override
    public void deleteFacePhoto(String personId) {
            // The FaceScaleRes body is not read; only success or error reaches the view.
            HttpUtils.request(HttpUtils.getService(FaceApiSerivice.class).deleteFacePicture(personId),
                    new HttpUtils.HttpCallbackImpl<FaceScaleRes>() {
                @Override
                public void requestSuccess(FaceScaleRes faceScaleRes) {
                    getView().deleteFacePhotoSuccess();
                }

                @Override
                public void requestError(String code, String errorMsg) {
                    getView().deleteFacePhotoError(errorMsg);
                }

                @Override
                public void generateDispose(Disposable disposable) {

                }
            });
    }
}
