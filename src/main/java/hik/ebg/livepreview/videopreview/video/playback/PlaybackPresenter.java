/*
 * Forwards each playback request from the view to the preview repository and routes the
 * repository's asynchronous callback back to the matching view method. The repository is resolved
 * once in the constructor and shared by all three requests. No other state is kept between calls,
 * so the requests can be issued in any order and may complete in any order.
 */
package hik.ebg.livepreview.videopreview.video.playback;

import com.norbelia.rx_base.mvp.IMVPPresenter;

import hik.ebg.livepreview.entry.bean.TimeBean;
import hik.ebg.livepreview.entry.request.PlayBackUrlRequestDTO;
import hik.ebg.livepreview.entry.response.PlayBackUrlResponseDTO;
import hik.ebg.livepreview.inject.Injection;
import hik.ebg.livepreview.repository.IPreviewDataSource;
import hik.ebg.livepreview.videopreview.video.bean.CollectVideoList;
import hik.ebg.livepreview.videopreview.video.bean.CollectVideoListRequest;

import java.util.List;

public class PlaybackPresenter extends IMVPPresenter<PlaybackContract.IView>
        implements PlaybackContract.IPresenter {
    private IPreviewDataSource repository;

    public PlaybackPresenter() {
        // Resolved once here and reused by every request method below.
        repository = Injection.provideRepository();
    }

    @Override
    public void requestVideoRecordList(PlayBackUrlRequestDTO playBackUrlRequestDTO) {
        // The record list is passed to the view unchanged; no filtering or sorting happens here.
        repository.requestPlayBackRecordList(playBackUrlRequestDTO, new IPreviewDataSource.RequestPlayBackRecordCallback() {
            @Override
            public void requestRecordListSuccess(List<TimeBean> timeBeanList) {
                getView().showVideoRecordList(timeBeanList);
            }

            @Override
            public void requestRecordListError(String message) {
                getView().requestVideoRecordListError(message);
            }
        });
    }

    @Override
    public void requestVideoPlaybackUrl(PlayBackUrlRequestDTO playbackUrlRequestDTO) {
        // Success and error each map one-to-one onto a view callback, with the response object or
        // message passed through as is.
        repository.requestPlaybackUrl(playbackUrlRequestDTO, new IPreviewDataSource.RequestPlaybackCallback() {
            @Override
            public void requestPlaybackSuccess(PlayBackUrlResponseDTO urlResponseDTO) {
                getView().showPlayBackVideoUrl(urlResponseDTO);
            }

            @Override
            public void requestPlaybackError(String message) {
                getView().requestPlaybackUrlError(message);
            }
        });
    }

    @Override
    public void setCollectVideo(CollectVideoListRequest videoListRequest) {
        repository.requestVideoIsCollect(videoListRequest, new IPreviewDataSource.VideoIsCollectCallback() {
            @Override
            public void requestVideoIsCollectSuccess(List<CollectVideoList> collectVideoLists) {
                // Only a non-null, non-empty list counts as success; for example, an empty list
                // falls through to the error callback below.
                if (collectVideoLists != null && !collectVideoLists.isEmpty()) {
                    getView().requestVideoCollectSuccess(collectVideoLists);
                    return;
                }

                // An empty result is reported through the error callback with an empty message, so
                // the view gets the same callback as for a real failure and can only tell them
                // apart by the message.
                getView().requestVideoCollectError(collectVideoLists, "");
            }

            @Override
            public void requestVideoIsCollectError(List<CollectVideoList> collectVideoLists, String message) {
                // Data-source failures pass their list and message straight through.
                getView().requestVideoCollectError(collectVideoLists, message);
            }
        });
    }
}
