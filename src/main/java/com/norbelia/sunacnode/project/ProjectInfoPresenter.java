/*
 * Loads the project list from the repository supplied by Injection and forwards the outcome to the
 * attached view. A success hands the whole list to showProjectList; a failure passes only the
 * message to requestProjectListError. The repository is fetched once in the constructor and reused
 * for every refresh.
 */
package com.norbelia.sunacnode.project;

import com.norbelia.rx_base.http.callback.ResultCallback;
import com.norbelia.rx_base.mvp.IMVPPresenter;

import hik.ebg.cq.sunacproject.bean.ProjectBean;
import hik.ebg.cq.sunacproject.repository.IProjectDataSource;
import hik.ebg.cq.sunacproject.repository.inject.Injection;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class ProjectInfoPresenter extends IMVPPresenter<ProjectInfoContract.IView> implements ProjectInfoContract.IPresenter {

    private IProjectDataSource repository;

    public ProjectInfoPresenter() {
        repository = Injection.provideProjectRepository();
    }

    @Override
    public void requestProjectList() {
        // Each call starts a new request; nothing here prevents overlapping calls when the user
        // pulls to refresh again before an earlier request has returned.
        repository.requestProjectListNew(new ResultCallback<List<ProjectBean>>() {
            @Override
            public void onStart(Disposable disposable) {

            }

            @Override
            public void onReqSuccess(List<ProjectBean> list) {
                getView().showProjectList(list);
            }

            @Override
            public void onReqError(String code, String msg) {
                // Only msg reaches the view, where it becomes the toast text; the error code is
                // not passed on.
                getView().requestProjectListError(msg);
            }
        });
    }
}
