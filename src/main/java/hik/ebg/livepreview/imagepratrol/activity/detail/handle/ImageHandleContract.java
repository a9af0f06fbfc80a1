/*
 * Defines the MVP contract for the image patrol handling screen. The presenter side accepts three
 * requests, and the view side has one success callback and one failure callback for each of them.
 */
package hik.ebg.livepreview.imagepratrol.activity.detail.handle;

import com.norbelia.rx_base.base.IBaseContract;

import hik.ebg.livepreview.imagepratrol.data.ImageListRequest;
import hik.ebg.livepreview.imagepratrol.data.ImageListResponse;
import hik.ebg.livepreview.imagepratrol.data.PatrolResultRequest;
import hik.ebg.livepreview.imagepratrol.data.PatrolResultResponse;

public interface ImageHandleContract  {

    interface IView extends IBaseContract.IBaseView  {

        // 请求巡查数据结果
        void requestPatrolResultSuccess(PatrolResultResponse patrolResultResponse);
        /**
         * Failure callbacks receive a text message for display, not an error code; the presenter
         * passes on the server's message or its own fixed text.
         */
        void requestPatrolResultFailed(String msg);

        // 提交巡查结果
        void uploadPatrolResultSuccess();
        void uploadPatrolResultFailed(String msg);

        // 请求图片列表
        void requestImageListSuccess(ImageListResponse imageListResponse);
        void requestImageListFailed(String msg);

    }

    interface IPresenter  {

        void requestPatrolResult(String taskId);

        void uploadPatrolResult(PatrolResultRequest patrolResultRequest);

        void requestImageList(ImageListRequest imageListRequest);

    }

}
