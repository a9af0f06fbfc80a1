/*
 * Pairs the image list presenter with its view. The presenter's requestImageList sends a request,
 * and the view then receives either the parsed page through requestImageListSuccess or a message
 * through requestImageListFailed.
 */
package hik.ebg.livepreview.imagepratrol.activity.detail;

import com.norbelia.rx_base.base.IBaseContract;

import hik.ebg.livepreview.imagepratrol.data.ImageListRequest;
import hik.ebg.livepreview.imagepratrol.data.ImageListResponse;

public interface ImagePatrolListContract {

    interface IPresenter {
        void requestImageList(ImageListRequest listDTO);
    }

    interface IView extends IBaseContract.IBaseView {
        void requestImageListSuccess(ImageListResponse responseDTO);
        void requestImageListFailed(String msg);
    }

}
