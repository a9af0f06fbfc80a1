/*
 * The project screen's presenter loads projects or converts a project ID. It answers through
 * showProjectList, through transformSuccess with the project and space ID, or through the matching
 * error callback.
 */
package hik.ebg.livepreview.videopreview.video.videocontent;

import com.norbelia.rx_base.base.IBaseContract;

import hik.ebg.cq.sunacproject.bean.ProjectBean;

import java.util.List;

public interface RealPlayContentContract {
    interface IView extends IBaseContract.IBaseView {
        void showProjectList(List<ProjectBean> projectBeans);

        void requestProjectListError(String message);

        void transformSuccess(String project, String spaceId);

        void transformError(String message);
    }

    interface IPresenter {
        void requestProjectList();

        void transformProjectId(String projectId);
    }
}
