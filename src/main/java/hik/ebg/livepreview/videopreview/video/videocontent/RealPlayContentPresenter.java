/*
 * Loads data for the live-preview container view in two ways. It fetches the project list from the
 * project repository, and it converts a project id into a space id through a remote query. Each
 * request shows the loading indicator first. In every callback branch it reports the result to the
 * view before dismissing the indicator.
 */
package hik.ebg.livepreview.videopreview.video.videocontent;

import cn.aldevia.restful.XLinkCallback;
import cn.aldevia.restful.XLinkRestfulError;
import cn.aldevia.xlholder.XLHolderApiMCAdapter;

import com.norbelia.rx_base.mvp.IMVPPresenter;

import hik.ebg.cq.sunacproject.bean.ProjectBean;
import hik.ebg.cq.sunacproject.repository.IProjectDataSource;
import hik.ebg.cq.sunacproject.repository.inject.Injection;

import java.util.List;

public class RealPlayContentPresenter extends IMVPPresenter<RealPlayContentContract.IView>
        implements RealPlayContentContract.IPresenter {
    private IProjectDataSource repository;

    public RealPlayContentPresenter() {
        repository = Injection.provideProjectRepository();
    }

    @Override
    public void requestProjectList() {
        getView().showLoading();
        repository.requestProjectList(new IProjectDataSource.RequestProjectListCallback() {
            @Override
            public void requestProjectListSuccess(List<ProjectBean> projectBeansResult) {
                // The list goes to the view unfiltered; handling of an empty list happens in the
                // view.
                getView().showProjectList(projectBeansResult);
                getView().dismissLoading();
            }

            @Override
            public void requestProjectListError(String message) {
                getView().requestProjectListError(message);
                getView().dismissLoading();
            }
        });
    }

    @Override
    public void transformProjectId(final String projectId) {
        getView().showLoading();
        // projectId is captured by the callback so it can be handed back to the view together with
        // the resulting space id.
        XLHolderApiMCAdapter.querySpaceId(projectId,new XLinkCallback<String>() {

            @Override
            public void onHttpError(Throwable throwable) {
                // Transport failures get a fixed message, while API errors pass on the server's
                // msg.
                getView().transformError("网络请求失败了");
                getView().dismissLoading();
            }

            @Override
            public void onApiError(XLinkRestfulError.ErrorWrapper.Error error) {
                getView().transformError(error.msg);
                getView().dismissLoading();
            }

            @Override
            public void onSuccess(String spaceId) {
                getView().transformSuccess(projectId,spaceId);
                getView().dismissLoading();
            }
        });
    }
}
