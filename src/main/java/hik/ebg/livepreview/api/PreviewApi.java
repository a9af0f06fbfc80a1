/*
 * Declares the Retrofit endpoints of the live-preview feature: camera and region paging, preview
 * and playback URLs, picture upload, browse history, favourites and order creation. Every call
 * sends the caller's group value in a Group header and gets back a BaseResponseDTO wrapper whose
 * payload type is fixed per method. Requests are issued only when the returned RxJava stream is
 * subscribed to, and each stream delivers the single response of its one HTTP call.
 */
package hik.ebg.livepreview.api;

import com.norbelia.rx_base.base.BaseResponseDTO;

import hik.ebg.livepreview.entry.bean.CameraInfoBean;
import hik.ebg.livepreview.entry.bean.RegionBean;
import hik.ebg.livepreview.entry.request.CameraInfoRequestDTO;
import hik.ebg.livepreview.entry.request.CreateOrderRequestDTO;
import hik.ebg.livepreview.entry.request.PlayBackUrlRequestDTO;
import hik.ebg.livepreview.entry.request.RecentBrowseCameraRequestDTO;
import hik.ebg.livepreview.entry.request.RegionBeanRequestDTO;
import hik.ebg.livepreview.entry.request.SaveBrowseRecordRequestDTO;
import hik.ebg.livepreview.entry.request.UploadPicRequestDTO;
import hik.ebg.livepreview.entry.request.VideoUrlRequestDTO;
import hik.ebg.livepreview.entry.response.CameraInfoResponseDTO;
import hik.ebg.livepreview.entry.response.PlayBackTimeListResposneDTO;
import hik.ebg.livepreview.entry.response.PlayBackUrlResponseDTO;
import hik.ebg.livepreview.entry.response.UploadPicResponseDTO;
import hik.ebg.livepreview.entry.response.VideoUrlResponseDTO;
import hik.ebg.livepreview.videopreview.video.bean.CollectVideoList;
import hik.ebg.livepreview.videopreview.video.bean.CollectVideoListRequest;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface PreviewApi {

    @POST("api/v1/mobile/camera/page")
    Observable<BaseResponseDTO<CameraInfoResponseDTO>> requestCameraList(@Header("Group") String group, @Body CameraInfoRequestDTO cameraInfoRequestDTO);

    /**
     * Returns Maybe rather than Observable, so the single result arrives through onSuccess instead
     * of onNext.
     */
    @POST("api/v1/mobile/region/page")
    Maybe<BaseResponseDTO<List<RegionBean>>> requestRegionList(@Header("Group") String group, @Body RegionBeanRequestDTO requestDTO);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segment in the base URL, unlike the relative paths of the other endpoints.
     */
    @GET("/api/v1/mobile/pubUtil")
    Maybe<BaseResponseDTO<List<RegionBean>>> requestPubUtilList(@Header("Group") String group);

    @POST("api/v1/video/camera/previewUrl")
    Observable<BaseResponseDTO<VideoUrlResponseDTO>> requestVideoUrl(@Header("Group") String group, @Body VideoUrlRequestDTO videoUrlRequestDTO);

    /**
     * Multipart variant: the file travels as one form part, while the overload below sends an
     * UploadPicRequestDTO as the request body through the configured converter.
     */
    @Multipart
    @POST("api/v1/reference/picture/upload")
    Observable<BaseResponseDTO<UploadPicResponseDTO>> uploadPic(@Header("Group") String group, @Part MultipartBody.Part file);

    @POST("api/v1/reference/picture/upload/data")
    Observable<BaseResponseDTO<UploadPicResponseDTO>> uploadPic(@Header("Group") String group, @Body UploadPicRequestDTO uploadPicRequestDTO);

    @POST("api/v1/mobile/camera/createBrowse")
    Observable<BaseResponseDTO<CameraInfoBean>> saveBrowseRecord(@Header("Group") String group, @Body SaveBrowseRecordRequestDTO cameraInfoRequestDTO);

    @POST("api/v1/mobile/camera/recentBrowse")
    Observable<BaseResponseDTO<CameraInfoResponseDTO>> requestRecentBrowse(@Header("Group") String group, @Body RecentBrowseCameraRequestDTO cameraInfoRequestDTO);

    /**
     * Payload typed as Object, so whatever data the server returns is not mapped to a specific
     * class.
     */
    @POST("api/v1/mobile/camera/collect")
    Observable<BaseResponseDTO<Object>> setCollectState(@Header("Group") String group, @Body CollectVideoListRequest collectVideoListRequest);

    @GET("api/v1/mobile/collect/get")
    Observable<BaseResponseDTO<List<CollectVideoList>>> getVideoCollectList(@Header("Group") String group);

    /**
     * Shares PlayBackUrlRequestDTO with requestPlayBackUrl, so one request object can fetch both
     * the recorded time list and the playback URL.
     */
    @POST("api/v1/video/camera/recordTimeList")
    Observable<BaseResponseDTO<PlayBackTimeListResposneDTO>> requestPlayBackRecordList(@Header("Group") String group, @Body PlayBackUrlRequestDTO playBackUrlRequestDTO);

    @POST("api/v1/video/camera/playbackUrl")
    Observable<BaseResponseDTO<PlayBackUrlResponseDTO>> requestPlayBackUrl(@Header("Group") String group, @Body PlayBackUrlRequestDTO playBackUrlRequestDTO);

    @POST("api/v1/video/camera/genOrder")
    Observable<BaseResponseDTO<Object>> requestCreateOrder(@Header("Group") String group, @Body CreateOrderRequestDTO requestDTO);
}
