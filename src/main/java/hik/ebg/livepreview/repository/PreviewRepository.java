/*
 * Single shared IPreviewDataSource that callers obtain through getInstance and that forwards every
 * operation, with its request and callback unchanged, to the remote source given at first
 * creation. It adds no caching, retry or fallback, so threading, timing and error reporting are
 * whatever the remote source does.
 */
package hik.ebg.livepreview.repository;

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
import hik.ebg.livepreview.videopreview.video.bean.CollectVideoListRequest;

import java.util.List;

import okhttp3.MultipartBody;

public class PreviewRepository implements IPreviewDataSource {
    /**
     * Typed as the interface; holds the one repository once created and stays for the life of the
     * process.
     */
    private static IPreviewDataSource instance;
    private IPreviewDataSource localDataSource;
    private IPreviewDataSource remoteDataSource;
    /**
     * Private, so instances come only from getInstance.
     */
    private PreviewRepository(IPreviewDataSource localDataSource, IPreviewDataSource remoteDataSource){
        this .localDataSource = localDataSource;
        this .remoteDataSource = remoteDataSource;
    }
    /**
     * Only the first call's sources are used; later calls return the same object and ignore their
     * arguments. Example: getInstance(a, b) then getInstance(c, d) both yield a repository that
     * forwards to b.
     */
    public static IPreviewDataSource getInstance(IPreviewDataSource localDataSource, IPreviewDataSource remoteDataSource){
        if (instance == null){
            instance = new PreviewRepository(localDataSource,remoteDataSource);
        }
        return instance;
    }

    @Override
    public void requestRegionList(RegionBeanRequestDTO regionBeanRequestDTO, ResultCallback<List<RegionBean>> listResultCallback) {
        // Pure delegation; if the remote source was null at creation, this and every other method
        // throws NullPointerException.
        remoteDataSource.requestRegionList(regionBeanRequestDTO,listResultCallback);
    }

    @Override
    public void requestCameraList(CameraInfoRequestDTO cameraInfoRequestDTO,RequestCameraListCallback requestCameraListCallback) {
        // The callback goes straight to the remote side, so hasMore and error text come from there
        // unchanged.
        remoteDataSource.requestCameraList(cameraInfoRequestDTO,requestCameraListCallback);
    }

    @Override
    public void requestRecentBrowseCamera(RecentBrowseCameraRequestDTO recentBrowseCameraRequestDTO,RequestRecentBrowseCameraCallback requestRecentBrowseCameraCallback) {
        remoteDataSource.requestRecentBrowseCamera(recentBrowseCameraRequestDTO,requestRecentBrowseCameraCallback);
    }

    @Override
    public void requestVideoUrl(VideoUrlRequestDTO videoUrlRequestDTO,RequestVideoUrlCallback requestVideoUrlCallback) {
        remoteDataSource.requestVideoUrl(videoUrlRequestDTO,requestVideoUrlCallback);
    }

    @Override
    public void saveBrowseRecord(SaveBrowseRecordRequestDTO saveBrowseRecordRequestDTO,SaveBrowseRecordCallback saveBrowseRecordCallback) {
        remoteDataSource.saveBrowseRecord(saveBrowseRecordRequestDTO,saveBrowseRecordCallback);
    }

    @Override
    public void requestPlaybackUrl(PlayBackUrlRequestDTO playBackUrlRequestDTO,RequestPlaybackCallback requestPlaybackCallback) {
        remoteDataSource.requestPlaybackUrl(playBackUrlRequestDTO,requestPlaybackCallback);
    }

    @Override
    public void requestCreateOrder(CreateOrderRequestDTO createOrderRequestDTO, CreateOrderCallback createOrderCallback) {
        // Order creation also goes only to the remote side; the repository does not retry or queue
        // failed requests.
        remoteDataSource.requestCreateOrder(createOrderRequestDTO,createOrderCallback);
    }

    @Override
    public void uploadPic(UploadPicRequestDTO uploadPicRequestDTO, UploadPicCallback uploadPicCallback) {
        remoteDataSource.uploadPic(uploadPicRequestDTO,uploadPicCallback);
    }

    @Override
    public void uploadPic(MultipartBody.Part file, UploadPicCallback uploadPicCallback) {
        // Which uploadPic runs is fixed at compile time by argument type; this one forwards the
        // prepared part as is.
        remoteDataSource.uploadPic(file,uploadPicCallback);
    }

    @Override
    public void requestPlayBackRecordList(PlayBackUrlRequestDTO playBackUrlRequestDTO, RequestPlayBackRecordCallback requestPlayBackRecordCallback) {
        remoteDataSource.requestPlayBackRecordList(playBackUrlRequestDTO,requestPlayBackRecordCallback);
    }

    @Override
    public void requestVideoIsCollect(CollectVideoListRequest collectVideoListRequest, VideoIsCollectCallback callback) {
        // The callback, including the list given on error, passes through unchanged.
        remoteDataSource.requestVideoIsCollect(collectVideoListRequest,callback);
    }
}
