/*
 * Links the region screen to its presenter: one request with an account and a project, answered by
 * either the list of RegionBean entries or an error message.
 */
package hik.ebg.livepreview.videopreview.region;

import com.norbelia.rx_base.base.IBaseContract;

import hik.ebg.livepreview.entry.bean.RegionBean;
import hik.ebg.livepreview.entry.request.RegionBeanRequestDTO;

import java.util.List;

public interface RegionContract {
    interface IView extends IBaseContract.IBaseView {
        void showRegionList(List<RegionBean> data);

        void requestRegionListError(String message);
    }

    interface IPresenter {
        void requestRegionList(RegionBeanRequestDTO requestDTO);
    }
}
