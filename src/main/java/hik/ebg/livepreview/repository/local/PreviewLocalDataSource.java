/*
 * Implements the preview data-source interface as one lazily created object whose request methods
 * all have empty bodies. Each call returns at once without reading its request or invoking its
 * callback, so no result or error ever reaches the caller through this source. It is handed out
 * only as the interface type, so callers can hold it wherever the remote source could be held.
 */
package hik.ebg.livepreview.repository.local;

import com.norbelia.rx_base.http.callback.ResultCallback;

import hik.ebg.livepreview.entry.bean.RegionBean;
import hik.ebg.livepreview.entry.request.CameraInfoRequestDTO;
import hik.ebg.livepreview.entry.request.CreateOrderRequestDTO;
import hik.ebg.livepreview.entry.request.PlayBackUrlRequestDTO;
import hik.ebg.livepreview.entry.request.RecentBrowseCameraRequestDTO;
import hik.ebg.livepreview.entry.request.RegionBeanRequestDTO;
import hik.ebg.livepreview.entry.request.SaveBrowseRecordRequestDTO;
import hik.ebg.livepreview.entry.request.UploadPicRequestDTO;
import hik.ebg.livepreview.entry.request.VideoUrlRequestDTO;
import hik.ebg.livepreview.repository.IPreviewDataSource;
import hik.ebg.livepreview.videopreview.video.bean.CollectVideoListRequest;

import java.util.List;

import okhttp3.MultipartBody;

public class PreviewLocalDataSource implements IPreviewDataSource {
    /**
     * Holds the single instance; it stays null until the first getInstance call.
     */
    private static PreviewLocalDataSource instance;

    /**
     * Private, so getInstance is the only way to obtain an object of this class.
     */
    private PreviewLocalDataSource(){

    }
    /**
     * Creates the instance on the first call and returns that same object on every later call; the
     * return type is the interface, not this class.
     */
    public static IPreviewDataSource getInstance() {
        if(instance == null){
            instance = new PreviewLocalDataSource();
        }
        return instance;
    }

    /**
     * Like every override in this class, this returns without calling the callback, so nothing is
     * reported back.
     */
    @Override
    public void requestRegionList(RegionBeanRequestDTO requestDTO, ResultCallback<List<RegionBean>> callback) {

    }

    @Override
    public void requestCameraList(CameraInfoRequestDTO requestDTO, RequestCameraListCallback callback) {

    }

    @Override
    public void requestRecentBrowseCamera(RecentBrowseCameraRequestDTO requestDTO, RequestRecentBrowseCameraCallback callback) {

    }

    @Override
    public void requestVideoUrl(VideoUrlRequestDTO requestDTO, RequestVideoUrlCallback callback) {

    }

    @Override
    public void saveBrowseRecord(SaveBrowseRecordRequestDTO requestDTO, SaveBrowseRecordCallback callback) {

    }

    @Override
    public void requestPlaybackUrl(PlayBackUrlRequestDTO requestDTO, RequestPlaybackCallback callback) {

    }

    @Override
    public void requestCreateOrder(CreateOrderRequestDTO requestDTO, CreateOrderCallback callback) {

    }

    @Override
    public void uploadPic(UploadPicRequestDTO requestDTO, UploadPicCallback callback) {

    }

    /**
     * Second upload overload, taking a multipart file part instead of a request object; it is
     * empty like the rest.
     */
    @Override
    public void uploadPic(MultipartBody.Part file, UploadPicCallback callback) {

    }

    @Override
    public void requestPlayBackRecordList(PlayBackUrlRequestDTO requestDTO, RequestPlayBackRecordCallback callback) {

    }

    @Override
    public void requestVideoIsCollect(CollectVideoListRequest requestDTO, VideoIsCollectCallback callback) {

    }
}
