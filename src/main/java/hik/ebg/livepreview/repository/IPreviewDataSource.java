/*
 * Contract for the preview data layer: eleven callback-based operations covering region and camera
 * lists, recently browsed cameras, live and playback URLs, browse records, order creation, picture
 * upload, playback record lists and a collection check. Each takes a request object plus a
 * callback that reports success through one method and failure through another carrying a message;
 * requestRegionList alone uses the shared ResultCallback type. The repository implements this same
 * interface and forwards to another instance of it, so a new operation must be declared here and
 * implemented by every implementing class.
 */
package hik.ebg.livepreview.repository;

import com.norbelia.rx_base.http.callback.ResultCallback;

import hik.ebg.livepreview.entry.bean.CameraInfoBean;
import hik.ebg.livepreview.entry.bean.RegionBean;
import hik.ebg.livepreview.entry.bean.TimeBean;
import hik.ebg.livepreview.entry.request.CameraInfoRequestDTO;
import hik.ebg.livepreview.entry.request.CreateOrderRequestDTO;
import hik.ebg.livepreview.entry.request.PlayBackUrlRequestDTO;
import hik.ebg.livepreview.entry.request.RecentBrowseCameraRequestDTO;
import hik.ebg.livepreview.entry.request.RegionBeanRequestDTO;
import hik.ebg.livepreview.entry.request.SaveBrowseRecordRequestDTO;
import hik.ebg.livepreview.entry.request.UploadPicRequestDTO;
import hik.ebg.livepreview.entry.request.VideoUrlRequestDTO;
import hik.ebg.livepreview.entry.response.PlayBackUrlResponseDTO;
import hik.ebg.livepreview.entry.response.UploadPicResponseDTO;
import hik.ebg.livepreview.entry.response.VideoUrlResponseDTO;
import hik.ebg.livepreview.videopreview.video.bean.CollectVideoList;
import hik.ebg.livepreview.videopreview.video.bean.CollectVideoListRequest;

import java.util.List;

import okhttp3.MultipartBody;

public interface IPreviewDataSource {
    interface RequestCameraListCallback{
        /**
         * The list comes with the hasMore flag exactly as the implementation sets it.
         */
        void requestCameraListSuccess(List<CameraInfoBean> data,boolean hasMore);
        /**
         * Failures give only a message string; no status code reaches the caller.
         */
        void requestCameraListError(String errorMsg);
    }
    /**
     * Its method names differ from RequestCameraListCallback, so one class can implement both.
     */
    interface RequestRecentBrowseCameraCallback{
        void requestRecentBrowseSuccess(List<CameraInfoBean> data,boolean hasMore);
        void requestRecentBrowseError(String errorMsg);
    }

    interface RequestVideoUrlCallback{
        void requestVideoUrlSuccess(VideoUrlResponseDTO videoUrlResponseDTO);
        void requestVideoUrlError(String errorMsg);
    }

    interface SaveBrowseRecordCallback{
        void saveBrowseRecordSuccess(CameraInfoBean cameraInfoBean);
        void saveBrowseRecordError(String errorMsg);
    }

    interface RequestPlaybackCallback{
        void requestPlaybackSuccess(PlayBackUrlResponseDTO playBackUrlResponseDTO);
        void requestPlaybackError(String errorMsg);
    }

    interface CreateOrderCallback{
        /**
         * Success carries no payload; only the outcome is reported.
         */
        void requestOrderSuccess();
        void requestOrderError(String errorMsg);
    }

    interface RequestPlayBackRecordCallback{
        /**
         * Success delivers a list of TimeBean values rather than a response DTO.
         */
        void requestRecordListSuccess(List<TimeBean> dayAndHours);
        void requestRecordListError(String errorMsg);
    }

    interface  UploadPicCallback{
        void uploadSuccess(UploadPicResponseDTO picResponseDTO);
        void uploadError(String errorMsg);
    }

    interface VideoIsCollectCallback{
        void requestVideoIsCollectSuccess(List<CollectVideoList> list);
        /**
         * Unlike every other error method here, this one also receives a list, so callers must
         * handle a list on both the success and the failure path.
         */
        void requestVideoIsCollectError(List<CollectVideoList> list,String errorMsg);
    }

    /**
     * The only operation that uses the generic ResultCallback instead of a nested callback type.
     */
    void requestRegionList(RegionBeanRequestDTO regionBeanRequestDTO, ResultCallback<List<RegionBean>> listResultCallback);
    void requestCameraList(CameraInfoRequestDTO cameraInfoRequestDTO,RequestCameraListCallback requestCameraListCallback);
    void requestRecentBrowseCamera(RecentBrowseCameraRequestDTO recentBrowseCameraRequestDTO,RequestRecentBrowseCameraCallback requestRecentBrowseCameraCallback);
    void requestVideoUrl(VideoUrlRequestDTO videoUrlRequestDTO,RequestVideoUrlCallback requestVideoUrlCallback);
    void saveBrowseRecord(SaveBrowseRecordRequestDTO saveBrowseRecordRequestDTO,SaveBrowseRecordCallback saveBrowseRecordCallback);
    /**
     * Shares PlayBackUrlRequestDTO with requestPlayBackRecordList; the two differ only in
     * callback, so one request object can drive both calls.
     */
    void requestPlaybackUrl(PlayBackUrlRequestDTO playBackUrlRequestDTO,RequestPlaybackCallback requestPlaybackCallback);
    void requestCreateOrder(CreateOrderRequestDTO createOrderRequestDTO, CreateOrderCallback createOrderCallback);
    /**
     * One overload sends a request DTO and the other an already built multipart part; both report
     * through UploadPicCallback.
     */
    void uploadPic(UploadPicRequestDTO uploadPicRequestDTO, UploadPicCallback uploadPicCallback);
    void uploadPic(MultipartBody.Part file, UploadPicCallback uploadPicCallback);
    void requestPlayBackRecordList(PlayBackUrlRequestDTO playBackUrlRequestDTO, RequestPlayBackRecordCallback requestPlayBackRecordCallback);
    void requestVideoIsCollect(CollectVideoListRequest collectVideoListRequest, VideoIsCollectCallback callback);
}
