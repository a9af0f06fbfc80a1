/*
 * MVP contract for live playback: the presenter takes a video URL request and a collect request.
 * It answers only through the view's success and error callbacks.
 */
package hik.ebg.livepreview.videopreview.video.play;

import com.norbelia.rx_base.base.IBaseContract;

import hik.ebg.livepreview.entry.request.VideoUrlRequestDTO;
import hik.ebg.livepreview.videopreview.video.bean.CollectVideoList;
import hik.ebg.livepreview.videopreview.video.bean.CollectVideoListRequest;

import java.util.List;

public interface RealPlayContract {
    interface IView extends IBaseContract.IBaseView {
        //获取视频地址
        void requestVideoUrlSuccess(String url);

        void requestVideoUrlError(String msg);

        //获取是否收藏成功
        void requestVideoCollectSuccess(List<CollectVideoList> collectVideoLists);

        /**
         * Also receives the returned list, which can be null or empty, along with a possibly empty
         * message.
         */
        void requestVideoCollectError(List<CollectVideoList> collectVideoLists,String msg);
    }

    interface IPresenter{
        void requestVideoUrl(VideoUrlRequestDTO request);

        void setCollectVideo(CollectVideoListRequest collectVideoListRequest);


    }
}
