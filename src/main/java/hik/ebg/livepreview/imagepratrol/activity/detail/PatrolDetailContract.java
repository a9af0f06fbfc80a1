/*
 * Pairs the detail screen's view and presenter: the presenter takes a report id and asks for the
 * report detail and its routes, and the view gets each result through one success and one failure
 * method per request.
 */
package hik.ebg.livepreview.imagepratrol.activity.detail;

import com.norbelia.rx_base.base.IBaseContract;

import hik.ebg.livepreview.imagepratrol.data.PatrolLineResponse;
import hik.ebg.livepreview.imagepratrol.data.PatrolReportDetail;

import java.util.List;

public interface PatrolDetailContract {

    interface IView extends IBaseContract.IBaseView {

        void requestPatrolDetailSuccess(PatrolReportDetail data);

        void requestPatrolLineSuccess(List<PatrolLineResponse> data);

        void requestPatrolLineFailed(String msg);

        void requestPatrolDetailFailed(String msg);
    }

    interface IPresenter {

        void requestPatrolDetail(String taskId);

        void requestPatrolLine(String taskId);
    }
}
