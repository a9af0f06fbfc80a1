/*
 * Relays the fragment's camera requests to the repository supplied by Injection and passes each
 * callback result to the attached view unchanged. The normal and recently browsed list calls end
 * in the same two view methods, so the callback does not tell the view which request produced the
 * result. Each request builds a new anonymous callback, and the presenter keeps no state beyond
 * the repository.
 */
package hik.ebg.livepreview.videopreview.camear;

import com.norbelia.rx_base.mvp.IMVPPresenter;

import hik.ebg.livepreview.entry.bean.CameraInfoBean;
import hik.ebg.livepreview.entry.request.CameraInfoRequestDTO;
import hik.ebg.livepreview.entry.request.RecentBrowseCameraRequestDTO;
import hik.ebg.livepreview.entry.request.SaveBrowseRecordRequestDTO;
import hik.ebg.livepreview.inject.Injection;
import hik.ebg.livepreview.repository.IPreviewDataSource;

import java.util.List;

public class CameraInfoPresenter extends IMVPPresenter<CameraInfoContract.IView> implements CameraInfoContract.IPresenter {
    private IPreviewDataSource repository;

    public CameraInfoPresenter() {
        // The repository is fetched once per presenter and used for all three calls.
        this.repository = Injection.provideRepository();
    }

    @Override
    public void requestCameraInfo(CameraInfoRequestDTO requestDTO) {
        repository.requestCameraList(requestDTO, new IPreviewDataSource.RequestCameraListCallback() {
            @Override
            public void requestCameraListSuccess(List<CameraInfoBean> cameraInfoBeans, boolean hasMore) {
                // hasMore is passed on as showCameraInfo's second argument.
                getView().showCameraInfo(cameraInfoBeans, hasMore);
            }

            @Override
            public void requestCameraListError(String error) {
                getView().requestCameraInfoError(error);
            }
        });
    }

    @Override
    public void requestRecentBrowseCameraInfo(RecentBrowseCameraRequestDTO requestDTO) {
        repository.requestRecentBrowseCamera(requestDTO, new IPreviewDataSource.RequestRecentBrowseCameraCallback() {
            @Override
            public void requestRecentBrowseSuccess(List<CameraInfoBean> cameraInfoBeans, boolean hasMore) {
                // Recently browsed results reach the same view method as the normal list, and
                // hasMore has the same meaning.
                getView().showCameraInfo(cameraInfoBeans, hasMore);
            }

            @Override
            public void requestRecentBrowseError(String error) {
                getView().requestCameraInfoError(error);
            }
        });
    }

    @Override
    public void saveBrowseRecord(SaveBrowseRecordRequestDTO requestDTO) {
        repository.saveBrowseRecord(requestDTO, new IPreviewDataSource.SaveBrowseRecordCallback() {
            @Override
            public void saveBrowseRecordSuccess(CameraInfoBean cameraInfoBean) {
                getView().saveBrowseRecordSuccess(cameraInfoBean);
            }

            @Override
            public void saveBrowseRecordError(String error) {
                getView().saveBrowseRecordError(error);
            }
        });

    }
}
