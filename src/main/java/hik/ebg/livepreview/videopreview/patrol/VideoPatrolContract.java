/*
 * Pairs a video patrol view with its presenter: the presenter uploads a snapshot and creates work
 * orders, and the view gets one success and one error callback for each, with errors as plain
 * message text.
 */
package hik.ebg.livepreview.videopreview.patrol;

import com.norbelia.rx_base.base.IBaseContract;

import hik.ebg.livepreview.bean.ModalBean;
import hik.ebg.livepreview.entry.request.CreateOrderRequestDTO;
import hik.ebg.livepreview.entry.request.UploadPicRequestDTO;
import hik.ebg.livepreview.entry.response.UploadPicResponseDTO;

import java.util.List;

public interface VideoPatrolContract {
    interface IView extends IBaseContract.IBaseView {
        void createOrderSuccess();

        void createOrderError(String errorMsg);

        void uploadPicSuccess(UploadPicResponseDTO data);

        void uploadPicError(String errorMsg);
    }

    interface IPresenter {
        void uploadPic(UploadPicRequestDTO requestDTO);

        void requestCreateOrder(CreateOrderRequestDTO requestDTO);

        List<ModalBean> obtainModalBeanList();
    }
}
