/*
 * Declares the view and presenter pair for the visitor check list screen. Each presenter call
 * starts one request, and its outcome comes back through a matching Success or Failed view
 * callback carrying either the result or an error message.
 */
package com.norbelia.register.check;

import com.norbelia.register.entry.request.VisitorCheckRequest;
import com.norbelia.register.entry.response.ReasonBean;
import com.norbelia.register.entry.response.VisitorCheckListResponse;
import com.norbelia.rx_base.base.IBaseContract;

import hik.ebg.cq.sunacproject.bean.ProjectBean;

import java.util.List;

public interface CheckListContract {

    interface IView extends IBaseContract.IBaseView{
        void requestCheckListSuccess(VisitorCheckListResponse checkListResponse);

        void requestProjectListFailed(String errorMsg);

        void requestProjectListSuccess(List<ProjectBean> projectList);

        void requestCheckListFailed(String errorMsg);

        /**
         * Receives the mark the presenter was called with, not a value read back from the server.
         */
        void openOrCloseMsgSuccess(String status);

        void openOrCloseMsgFailed(String errorMsg);

        void getOpenOrCloseMsgStatusSuccess(String status);

        void getOpenOrCloseMsgStatusFailed(String errorMsg);

        /**
         * pageIndex is the value passed to getVisitReason, handed back unchanged so the view can
         * tell which request this answers.
         */
        void getVisitReasonSuccess(List<ReasonBean> reasonBeanList, int pageIndex);

        void getVisitReasonFailed(String errorMsg);
    }

    interface IPresenter{

        void requestProjectList();

        void openOrCloseMsg(String projectId, String mark);

        void getOpenOrCloseMsgStatus(String projectId);

        void requestCheckList(VisitorCheckRequest checkRequest);

        void getVisitReason(int pageIndex);
    }
}
