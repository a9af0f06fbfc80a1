/*
 * Implements the preview data-source interface by sending each request over HTTP through the
 * PreviewApi service from HttpUtils, always with the same constant first argument. Most methods
 * pass the call to HttpUtils.request with an anonymous callback. That callback forwards success
 * data to the matching method on the caller's callback and turns the error code and message into
 * one error string. The region list instead zips two Rx Maybe requests and subscribes the caller's
 * ResultCallback directly. Access goes through a lazily created single instance, and every method
 * except requestRegionList calls HttpUtils.getService again rather than using the field.
 */
package hik.ebg.livepreview.repository.remote;

import com.norbelia.rx_base.PathConstant;
import com.norbelia.rx_base.http.HttpUtils;
import com.norbelia.rx_base.http.callback.ResultCallback;
import com.norbelia.rx_base.http.utils.TransformUtils;
import com.norbelia.rx_base.utils.StringUtils;

import hik.ebg.livepreview.api.PreviewApi;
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
import hik.ebg.livepreview.repository.IPreviewDataSource;
import hik.ebg.livepreview.videopreview.video.bean.CollectVideoListRequest;

import io.reactivex.Maybe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

public class PreviewRemoteDataSource implements IPreviewDataSource {
    /**
     * Filled once in the constructor; only requestRegionList reads it, because the other methods
     * fetch the service themselves.
     */
    private PreviewApi api;
    /**
     * Single instance, created on the first getInstance call and typed as the interface.
     */
    private static IPreviewDataSource instance;

    /**
     * Error code checked only in requestPlayBackRecordList, where it selects between that method's
     * two fixed messages.
     */
    private static final String MESSAGE_PLAY_BACK_DEVICE_OFFLINE = "400820000";
    /**
     * Error code checked in requestVideoUrl and requestPlaybackUrl; it is the only code that lets
     * the server's message reach the caller.
     */
    private static final String MESSAGE_DEVICE_OFFLINE = "400822026";

    /**
     * Private, so instances come only from getInstance.
     */
    private PreviewRemoteDataSource(){
        api = HttpUtils.getService(PreviewApi.class);
    }

    /**
     * First call builds the instance, and every later call returns that same object.
     */
    public static IPreviewDataSource getInstance() {
        if(instance == null){
            instance = new PreviewRemoteDataSource();
        }
        return instance;
    }

    @Override
    public void requestRegionList(RegionBeanRequestDTO requestDTO, ResultCallback<List<RegionBean>> callback) {
        // Region list from the server, converted by TransformUtils.parseResult into a plain list.
        Maybe<List<RegionBean>> maybeParent = api.requestRegionList("HIK-SURVEILLANCE", requestDTO)
                .compose(TransformUtils.parseResult());

        // Second, independent request for the public-space list; this one sends no request DTO.
        Maybe<List<RegionBean>> maybePub = api.requestPubUtilList("HIK-SURVEILLANCE")
                .compose(TransformUtils.parseResult());

        // Maybe.zip runs the combiner only when both sources emit a value. If either fails or
        // completes empty, the combiner is skipped and that error or completion goes to the
        // subscribed callback instead. The result is five fixed category entries, then the
        // regions, then the public spaces.
        Maybe.zip(maybeParent, maybePub, (parentList, pubList) -> {
            // A null list counts as size 0 here and is skipped when appending below.
            int parentSize = parentList != null ? parentList.size() : 0;
            int pubSize = pubList != null ? pubList.size() : 0;
            // The capacity is only an initial size, and the ArrayList grows past it. For example,
            // 3 regions and 2 public spaces give capacity 7, while the finished list holds 5 + 3 +
            // 2 = 10 entries.
            List<RegionBean> result = new ArrayList<>(parentSize + pubSize + 2);
            //1.添加全部监控点
            RegionBean body = new RegionBean();
            // Each fixed entry gets a hard-coded spaceId and a PathConstant type; the five ids all
            // differ from one another.
            body.setSpaceName("全部监控点");
            body.setSpaceId("0x123");
            body.setType(PathConstant.REGION_TYPE_ALL);
            // shouldWrap is set on the first entry of each of the three groups: the fixed entries,
            // the regions and the public spaces.
            body.setShouldWrap(true);
            result.add(body);
            //2.添加最近浏览
            RegionBean recent = new RegionBean();
            recent.setSpaceName("最近浏览");
            recent.setSpaceId("0x456");
            recent.setType(PathConstant.REGION_TYPE_RECENT_BROWSE);
            result.add(recent);
            //3.添加在线
            RegionBean online = new RegionBean();
            online.setSpaceName("在线");
            online.setSpaceId("0x678");
            online.setType(PathConstant.REGION_TYPE_ONLINE);
            result.add(online);
            //4.添加离线
            RegionBean offline = new RegionBean();
            offline.setSpaceName("离线");
            offline.setSpaceId("0x567");
            offline.setType(PathConstant.REGION_TYPE_OFFLINE);
            result.add(offline);
            //5.添加已收藏
            RegionBean collect = new RegionBean();
            collect.setSpaceName("已收藏");
            collect.setSpaceId("0x789");
            collect.setType(PathConstant.REGION_TYPE_COLLECT);
            result.add(collect);
            //6.添加区域列表
            if (parentList != null && parentList.size() > 0) {
                // addAll copies references, so the flag set here is on the same bean object the
                // caller receives.
                parentList.get(0).setShouldWrap(true);
                result.addAll(parentList);
            }
            //7.添加公用空间
            if (pubList != null && pubList.size() > 0) {
                pubList.get(0).setShouldWrap(true);
                result.addAll(pubList);
            }
            return result;
        }).subscribe(callback);
    }

    @Override
    public void requestCameraList(CameraInfoRequestDTO requestDTO, RequestCameraListCallback cb) {
        // This local variable shadows the api field.
        PreviewApi api = HttpUtils.getService(PreviewApi.class);
        HttpUtils.request(api.requestCameraList("HIK-SURVEILLANCE", requestDTO), new HttpUtils.HttpCallbackImpl<CameraInfoResponseDTO>() {
            @Override
            public void requestSuccess(CameraInfoResponseDTO model) {
                // A null body is reported through the error callback with a fixed message instead
                // of being passed on.
                if(model == null){
                    cb.requestCameraListError("请求数据异常，请稍后再试");
                    return;
                }
                // More pages exist while the items covered so far, pageNum * pageSize, are fewer
                // than total. For example, page 2 of size 20 with a total of 45 gives 40 < 45, so
                // hasMore is true; page 3 gives 60, so it is false.
                boolean hasMore = model.getPageNum() * model.getPageSize() < model.getTotal();
                cb.requestCameraListSuccess(model.getList(), hasMore);
            }

            @Override
            public void requestError(String code, String message) {
                // The code is dropped, and only the server message is forwarded.
                cb.requestCameraListError(message);
            }

            @Override
            public void generateDispose(Disposable d) {

            }
        });
    }

    @Override
    public void requestRecentBrowseCamera(RecentBrowseCameraRequestDTO requestDTO, RequestRecentBrowseCameraCallback callback) {
        PreviewApi api = HttpUtils.getService(PreviewApi.class);
        HttpUtils.request(api.requestRecentBrowse("HIK-SURVEILLANCE", requestDTO), new HttpUtils.HttpCallbackImpl<CameraInfoResponseDTO>() {
            @Override
            public void requestSuccess(CameraInfoResponseDTO dto) {
                // Same paging rule as requestCameraList, with the body used directly.
                boolean hasMore = dto.getPageNum() * dto.getPageSize() < dto.getTotal();
                callback.requestRecentBrowseSuccess(dto.getList(), hasMore);
            }

            @Override
            public void requestError(String code, String message) {
                // As in requestCameraList, only the message is forwarded.
                callback.requestRecentBrowseError(message);
            }

            @Override
            public void generateDispose(Disposable disposable) {

            }
        });
    }

    @Override
    public void requestVideoUrl(VideoUrlRequestDTO requestDTO, RequestVideoUrlCallback callback) {
        HttpUtils.request(HttpUtils.getService(PreviewApi.class).requestVideoUrl("HIK-SURVEILLANCE", requestDTO), new HttpUtils.HttpCallbackImpl<VideoUrlResponseDTO>() {
            @Override
            public void requestSuccess(VideoUrlResponseDTO dto) {
                // The whole response object is passed on unchanged.
                callback.requestVideoUrlSuccess(dto);
            }

            @Override
            public void requestError(String code, String message) {
                // Only the device-offline code passes the server message through
                String msg;
                if(!StringUtils.equals(code, MESSAGE_DEVICE_OFFLINE)){
                    msg = "暂时获取不到播放地址, 请重试...";
                }else{
                    msg = message;
                }
                callback.requestVideoUrlError(msg);
            }

            @Override
            public void generateDispose(Disposable disposable) {

            }
        });
    }

    @Override
    public void saveBrowseRecord(SaveBrowseRecordRequestDTO requestDTO, SaveBrowseRecordCallback callback) {
        HttpUtils.request(HttpUtils.getService(PreviewApi.class).saveBrowseRecord("HIK-SURVEILLANCE", requestDTO), new HttpUtils.HttpCallbackImpl<CameraInfoBean>() {
            @Override
            public void requestSuccess(CameraInfoBean bean) {
                // The camera bean returned by the save is forwarded as is; the error path drops
                // the code and passes only the message.
                callback.saveBrowseRecordSuccess(bean);
            }

            @Override
            public void requestError(String code, String message) {
                callback.saveBrowseRecordError(message);
            }

            @Override
            public void generateDispose(Disposable disposable) {

            }
        });
    }

    @Override
    public void requestPlaybackUrl(PlayBackUrlRequestDTO requestDTO, RequestPlaybackCallback callback) {
        // Uses the same error mapping as requestVideoUrl, keyed on MESSAGE_DEVICE_OFFLINE rather
        // than on the playback code used by requestPlayBackRecordList.
        HttpUtils.request(HttpUtils.getService(PreviewApi.class).requestPlayBackUrl("HIK-SURVEILLANCE", requestDTO), new HttpUtils.HttpCallbackImpl<PlayBackUrlResponseDTO>() {
            @Override
            public void requestSuccess(PlayBackUrlResponseDTO dto) {
                // The whole playback response goes to the callback unchanged.
                callback.requestPlaybackSuccess(dto);
            }

            @Override
            public void requestError(String code, String message) {
                // Only the device-offline code passes the server message through
                String msg;
                if(!StringUtils.equals(code, MESSAGE_DEVICE_OFFLINE)){
                    msg = "暂时获取不到播放地址, 请重试...";
                }else{
                    msg = message;
                }
                callback.requestPlaybackError(msg);
            }

            @Override
            public void generateDispose(Disposable disposable) {

            }
        });
    }

    @Override
    public void requestCreateOrder(CreateOrderRequestDTO requestDTO, CreateOrderCallback callback) {
        // The body is typed Object and ignored, so success carries no data to the callback.
        HttpUtils.request(HttpUtils.getService(PreviewApi.class).requestCreateOrder("HIK-SURVEILLANCE", requestDTO), new HttpUtils.HttpCallbackImpl<Object>() {
            @Override
            public void requestSuccess(Object data) {
                callback.requestOrderSuccess();
            }

            @Override
            public void requestError(String code, String message) {
                callback.requestOrderError(message);
            }

            @Override
            public void generateDispose(Disposable disposable) {

            }
        });
    }

    @Override
    public void uploadPic(UploadPicRequestDTO requestDTO, UploadPicCallback callback) {
        // Takes a request object; the overload below sends a multipart file part to a different
        // uploadPic API method and reports through the same two callback methods.
        HttpUtils.request(HttpUtils.getService(PreviewApi.class).uploadPic("HIK-SURVEILLANCE", requestDTO), new HttpUtils.HttpCallbackImpl<UploadPicResponseDTO>() {
            @Override
            public void requestSuccess(UploadPicResponseDTO dto) {
                callback.uploadSuccess(dto);
            }

            @Override
            public void requestError(String code, String message) {
                callback.uploadError(message);
            }

            @Override
            public void generateDispose(Disposable disposable) {

            }
        });
    }

    @Override
    public void uploadPic(MultipartBody.Part file, UploadPicCallback callback) {
        // File-part variant; success and error are handled exactly as in the request-object
        // overload.
        HttpUtils.request(HttpUtils.getService(PreviewApi.class).uploadPic("HIK-SURVEILLANCE", file), new HttpUtils.HttpCallbackImpl<UploadPicResponseDTO>() {
            @Override
            public void requestSuccess(UploadPicResponseDTO dto) {
                callback.uploadSuccess(dto);
            }

            @Override
            public void requestError(String code, String message) {
                callback.uploadError(message);
            }

            @Override
            public void generateDispose(Disposable disposable) {

            }
        });
    }

    @Override
    public void requestPlayBackRecordList(PlayBackUrlRequestDTO requestDTO, RequestPlayBackRecordCallback callback) {
        HttpUtils.request(HttpUtils.getService(PreviewApi.class).requestPlayBackRecordList("HIK-SURVEILLANCE", requestDTO), new HttpUtils.HttpCallbackImpl<PlayBackTimeListResposneDTO>() {
            @Override
            public void requestSuccess(PlayBackTimeListResposneDTO responseDTO) {
                // Only the record list from the response is passed on.
                callback.requestRecordListSuccess(responseDTO.getRecordList());
            }

            @Override
            public void requestError(String errorCode, String errorMsg) {
                // Unlike the URL requests, this method never forwards the server message. The code
                // in MESSAGE_PLAY_BACK_DEVICE_OFFLINE gets one fixed message, and every other code
                // gets another.
                if (StringUtils.equals(errorCode, MESSAGE_PLAY_BACK_DEVICE_OFFLINE)) {
                    callback.requestRecordListError("设备不存在！");
                }else{
                    callback.requestRecordListError("暂无法获取视频播放地址，请稍后重试");
                }
            }

            @Override
            public void generateDispose(Disposable disposable) {

            }
        });
    }

    @Override
    public void requestVideoIsCollect(CollectVideoListRequest requestDTO, VideoIsCollectCallback collectCallback) {
        // Sends the collect-state change and ignores the response body. Both paths report the
        // request's own list back, so the caller knows which items the result applies to.
        HttpUtils.request(HttpUtils.getService(PreviewApi.class).setCollectState("HIK-SURVEILLANCE", requestDTO), new HttpUtils.HttpCallbackImpl<Object>() {
            @Override
            public void requestSuccess(Object unused) {
                // Only this method tolerates a null callback, and both its paths check for it.
                if (collectCallback != null) {
                    collectCallback.requestVideoIsCollectSuccess(requestDTO.getList());
                }
            }

            @Override
            public void requestError(String errCode, String errMessage) {
                if (collectCallback != null) {
                    // The error path passes the same list along with the server message, and the
                    // code is dropped.
                    collectCallback.requestVideoIsCollectError(requestDTO.getList(), errMessage);
                }
            }

            @Override
            public void generateDispose(Disposable disposable) {

            }
        });
    }
}
