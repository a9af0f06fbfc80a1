/*
 * Contract for the face info page: the View receives the outcome of fetching a face URL or
 * deleting a face photo, and the Presenter starts those two requests.
 */
package com.calnonia.face.activity;

import com.norbelia.rx_base.base.IBaseContract;

public interface FaceInfoContract {

    interface View extends IBaseContract.IBaseView {
        void getFaceInfoSuccess(String faceUrl);

        void getFaceInfoError(String errorMsg);

        void deleteFacePhotoSuccess();

        void deleteFacePhotoError(String errorMsg);
    }

    interface Presenter {
        void getFaceInfo(String accountId, String personId, int gatherType);

        void deleteFacePhoto(String personId);
    }
}
