/*
 * Defines the MVP pair for the camera list: the presenter takes request DTOs for the filtered
 * camera list, the recently browsed cameras, or saving a browse record, and answers through the
 * view's success and error callbacks. Both list requests report through the same showCameraInfo
 * and requestCameraInfoError methods.
 */
package hik.ebg.livepreview.videopreview.camear;

import com.norbelia.rx_base.base.IBaseContract;

import hik.ebg.livepreview.entry.bean.CameraInfoBean;
import hik.ebg.livepreview.entry.request.CameraInfoRequestDTO;
import hik.ebg.livepreview.entry.request.RecentBrowseCameraRequestDTO;
import hik.ebg.livepreview.entry.request.SaveBrowseRecordRequestDTO;

import java.util.List;

public interface CameraInfoContract {
    interface IView extends IBaseContract.IBaseView {

        /**
         * The boolean is the repository's hasMore flag, since both presenter paths pass it here.
         */
        void showCameraInfo(List<CameraInfoBean> cameraList, boolean hasMore);

        void requestCameraInfoError(String error);

        void saveBrowseRecordSuccess (CameraInfoBean cameraBean);

        void saveBrowseRecordError (String error);
    }

    interface IPresenter {
        void requestCameraInfo(CameraInfoRequestDTO requestDTO);

        void requestRecentBrowseCameraInfo(RecentBrowseCameraRequestDTO requestDTO);


        void saveBrowseRecord(SaveBrowseRecordRequestDTO requestDTO);
    }
}
