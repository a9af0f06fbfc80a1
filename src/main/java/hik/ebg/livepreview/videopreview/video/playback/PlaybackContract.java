/*
 * Declares the view and presenter contract for video playback. The presenter takes request objects
 * for a recording list, a playback URL and the collect state. The view receives each outcome
 * through a matching pair of success and error callbacks.
 */
package hik.ebg.livepreview.videopreview.video.playback;

import com.norbelia.rx_base.base.IBaseContract;

import hik.ebg.livepreview.entry.bean.TimeBean;
import hik.ebg.livepreview.entry.request.PlayBackUrlRequestDTO;
import hik.ebg.livepreview.entry.response.PlayBackUrlResponseDTO;
import hik.ebg.livepreview.videopreview.video.bean.CollectVideoList;
import hik.ebg.livepreview.videopreview.video.bean.CollectVideoListRequest;

import java.util.List;

public interface PlaybackContract {
    /**
     * Callbacks the presenter invokes with results; each request has one success method and one
     * error method carrying a message.
     */
    interface IView extends IBaseContract.IBaseView {
        void showVideoRecordList(List<TimeBean> timeBeanList);

        void requestVideoRecordListError(String msg);

        /**
         * 回去视频回放地址
         *
         * @param playBackUrlResponseDTO 视频回放地址的返回实体
         */
        void showPlayBackVideoUrl(PlayBackUrlResponseDTO playBackUrlResponseDTO);

        void requestPlaybackUrlError(String msg);

        void requestVideoCollectSuccess(List<CollectVideoList> collectVideoLists);

        /**
         * Takes the list as well as the message, because the presenter calls it both on a
         * data-source error and when a successful query returns a null or empty list, with an
         * empty message in that case.
         */
        void requestVideoCollectError(List<CollectVideoList> collectVideoLists, String msg);

    }

    interface IPresenter {
        void requestVideoRecordList(PlayBackUrlRequestDTO playBackUrlRequestDTO);

        void requestVideoPlaybackUrl(PlayBackUrlRequestDTO playBackUrlRequestDTO);

        void setCollectVideo(CollectVideoListRequest videoListRequest);
    }
}
