/*
 * Presenter for the video patrol screen; it forwards the snapshot upload and the order request to
 * the repository from Injection and turns each callback into a view call, and it also supplies the
 * fixed list of work-order types.
 */
package hik.ebg.livepreview.videopreview.patrol;

import com.norbelia.rx_base.mvp.IMVPPresenter;

import hik.ebg.livepreview.bean.ModalBean;
import hik.ebg.livepreview.entry.request.CreateOrderRequestDTO;
import hik.ebg.livepreview.entry.request.UploadPicRequestDTO;
import hik.ebg.livepreview.entry.response.UploadPicResponseDTO;
import hik.ebg.livepreview.inject.Injection;
import hik.ebg.livepreview.repository.IPreviewDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the snapshot, then creates the work order; the view shows each outcome.
 */
public class VideoPresenter extends IMVPPresenter<VideoPatrolContract.IView> implements VideoPatrolContract.IPresenter {
    /**
     * Resolved once per presenter, when the field is initialised and before any request.
     */
    private IPreviewDataSource repository = Injection.provideRepository();

    @Override
    public void uploadPic(UploadPicRequestDTO requestDTO) {
        repository.uploadPic(requestDTO, new IPreviewDataSource.UploadPicCallback() {
            @Override
            public void uploadSuccess(UploadPicResponseDTO picResponseDTO) {
                // Loading is not dismissed on this path, so it stays up until a later call, such
                // as either callback of requestCreateOrder, hides it.
                getView().uploadPicSuccess(picResponseDTO);
            }

            @Override
            public void uploadError(String errorMsg) {
                // Both failure paths and the order success hide loading first, then report.
                getView().dismissLoading();
                getView().uploadPicError(errorMsg);
            }
        });
    }

    @Override
    public void requestCreateOrder(CreateOrderRequestDTO requestDTO) {
        repository.requestCreateOrder(requestDTO, new IPreviewDataSource.CreateOrderCallback() {
            @Override
            public void requestOrderSuccess() {
                getView().dismissLoading();
                getView().createOrderSuccess();
            }

            @Override
            public void requestOrderError(String errorMsg) {
                getView().dismissLoading();
                getView().createOrderError(errorMsg);
            }
        });
    }

    /**
     * Work-order types offered for a video patrol, with the code sent as orderType.
     */
    @Override
    public List<ModalBean> obtainModalBeanList() {
        List<ModalBean> list = new ArrayList<>();
        // A new list on each call, four entries in display order with codes 1 to 4; the picked
        // entry's code becomes CreateOrderRequestDTO.orderType.
        list.add(new ModalBean("安全隐患", 1));
        list.add(new ModalBean("设施设备", 2));
        list.add(new ModalBean("环境卫生", 3));
        list.add(new ModalBean("秩序维护", 4));
        return list;
    }
}
