/*
 * Pairs the patrol list screen with its presenter: the view asks requestDealList for a page of
 * records and receives either the response or an error message.
 */
package hik.ebg.livepreview.imagepratrol.activity.report;

import com.norbelia.rx_base.base.IBaseContract;

import hik.ebg.livepreview.imagepratrol.data.PatrolListRequest;
import hik.ebg.livepreview.imagepratrol.data.PatrolListResponse;

public interface PatrolListContract {
    interface IView extends IBaseContract.IBaseView {
        void requestPatrolSuccess(PatrolListResponse response);

        void requestPatrolFailed(String errorMsg);
    }

    interface IPresenter {
        void requestDealList(PatrolListRequest request);
    }
}
