/*
 * Connects the view to the preview repository. Each request goes out with an anonymous callback
 * that checks the result and reports it to the view returned by getView().
 */
package hik.ebg.livepreview.videopreview.video.play;

import com.norbelia.rx_base.mvp.IMVPPresenter;
import com.norbelia.rx_base.utils.StringUtils;

import hik.ebg.livepreview.entry.request.VideoUrlRequestDTO;
import hik.ebg.livepreview.entry.response.VideoUrlResponseDTO;
import hik.ebg.livepreview.inject.Injection;
import hik.ebg.livepreview.repository.IPreviewDataSource;
import hik.ebg.livepreview.videopreview.video.bean.CollectVideoList;
import hik.ebg.livepreview.videopreview.video.bean.CollectVideoListRequest;

import java.util.List;

public class RealPlayPresenter extends IMVPPresenter<RealPlayContract.IView> implements RealPlayContract.IPresenter {

    /**
     * Fetched once from Injection when the presenter is constructed, and shared by both requests.
     */
    private IPreviewDataSource repository = Injection.provideRepository();

    @Override
    public void requestVideoUrl(VideoUrlRequestDTO request) {
        repository.requestVideoUrl(request, new IPreviewDataSource.RequestVideoUrlCallback() {
            @Override
            public void requestVideoUrlSuccess(VideoUrlResponseDTO data) {
                // A null response or a URL that StringUtils.isEmptyStr flags becomes an error with
                // a fixed "no playable url" message. The view's success path therefore never gets
                // such a URL.
                if (null != data && !StringUtils.isEmptyStr(data.getUrl())) {
                    getView().requestVideoUrlSuccess(data.getUrl());
                } else {
                    getView().requestVideoUrlError("暂无可播放的url资源");
                }
            }

            @Override
            public void requestVideoUrlError(String msg) {
                getView().requestVideoUrlError(msg);
            }
        });
    }

    @Override
    public void setCollectVideo(CollectVideoListRequest collectVideoListRequest) {
        repository.requestVideoIsCollect(collectVideoListRequest, new IPreviewDataSource.VideoIsCollectCallback() {
            @Override
            public void requestVideoIsCollectSuccess(List<CollectVideoList> collectVideoLists) {
                // A null or empty list is reported as an error with an empty message, so the view
                // must handle a null list and a blank text.
                if (collectVideoLists!=null && !collectVideoLists.isEmpty()){
                    getView().requestVideoCollectSuccess(collectVideoLists);
                }else {
                    getView().requestVideoCollectError(collectVideoLists,"");
                }
            }

            @Override
            public void requestVideoIsCollectError(List<CollectVideoList> collectVideoLists,String msg) {
                // Repository errors are passed on unchanged, list included.
                getView().requestVideoCollectError(collectVideoLists,msg);
            }
        });
    }


}
