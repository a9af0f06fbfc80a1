/*
 * Contract for the project list screen: the presenter loads projects and reports back through
 * showProjectList on success or requestProjectListError with a message on failure.
 */
package com.norbelia.sunacnode.project;

import com.norbelia.rx_base.base.IBaseContract;

import hik.ebg.cq.sunacproject.bean.ProjectBean;

import java.util.List;

interface ProjectInfoContract {

    interface IView extends IBaseContract.IBaseView {

        void showProjectList(List<ProjectBean> list);

        void requestProjectListError(String message);
    }

    interface IPresenter {

        void requestProjectList();
    }

}
