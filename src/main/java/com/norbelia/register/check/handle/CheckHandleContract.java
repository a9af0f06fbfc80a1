/*
 * Pairs the check-handling screen with its presenter. Each IPresenter request answers through a
 * matching success or failure method on IView. getVisitReason's reply also carries back the reason
 * id it was asked for, so the view can label that reason.
 */
package com.norbelia.register.check.handle;

import com.norbelia.register.entry.request.HandleResultRequest;
import com.norbelia.register.entry.response.ReasonBean;
import com.norbelia.register.entry.response.VisitorCheckDetailResponse;
import com.norbelia.rx_base.base.IBaseContract;

import java.util.List;

public interface CheckHandleContract {

    interface IView extends IBaseContract.IBaseView {

        void uploadHandleResultSuccess();

        void uploadHandleResultFailed(String message);

        void requestRecordDetailSuccess(VisitorCheckDetailResponse response);

        void requestRecordDetailFailed(String message);

        void requestCheckRefuseReasonSuccess(List<ReasonBean> data);

        void requestCheckRefuseReasonFailed(String message);

        void getVisitReasonSuccess(List<ReasonBean> data, int reasonId);

        void getVisitReasonFailed(String message);
    }

    interface IPresenter {

        void uploadHandleResult(HandleResultRequest request);

        void requestRecordDetail(String id, String type);

        void requestCheckRefuseReason();

        void getVisitReason(int reasonId);
    }
}
