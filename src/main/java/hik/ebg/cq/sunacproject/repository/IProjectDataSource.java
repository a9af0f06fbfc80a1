/*
 * Offers two ways to fetch the project list: a dedicated success/error callback that gets only the
 * message on failure, or a ResultCallback that also receives the error code.
 */
package hik.ebg.cq.sunacproject.repository;

import com.norbelia.rx_base.http.callback.ResultCallback;

import hik.ebg.cq.sunacproject.bean.ProjectBean;

import java.util.List;

public interface IProjectDataSource {

    void requestProjectList(RequestProjectListCallback callback);

    void requestProjectListNew(ResultCallback<List<ProjectBean>> callback);

    interface RequestProjectListCallback {
        void requestProjectListSuccess(List<ProjectBean> projectBeans);

        void requestProjectListError(String message);
    }
}
