/*
 * Loads the region grid for an account and project through the repository and drives the view's
 * loading state around the request.
 */
package hik.ebg.livepreview.videopreview.region;

import com.norbelia.rx_base.http.callback.ResultCallback;
import com.norbelia.rx_base.mvp.IMVPPresenter;

import hik.ebg.livepreview.entry.bean.RegionBean;
import hik.ebg.livepreview.entry.request.RegionBeanRequestDTO;
import hik.ebg.livepreview.inject.Injection;
import hik.ebg.livepreview.repository.IPreviewDataSource;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class RegionPresenter extends IMVPPresenter<RegionContract.IView> implements RegionContract.IPresenter {
    private IPreviewDataSource repository;

    public RegionPresenter() {
        // Set in the constructor, so it is ready before any request.
        repository = Injection.provideRepository();
    }

    @Override
    public void requestRegionList(RegionBeanRequestDTO requestDTO) {
        repository.requestRegionList(requestDTO, new ResultCallback<List<RegionBean>>() {
            @Override
            public void onStart(Disposable disposable) {
                // onStart shows loading and both outcomes hide it, so each request opens and
                // closes it once.
                getView().showLoading();
            }

            @Override
            public void onReqSuccess(List<RegionBean> regionBeans) {
                getView().dismissLoading();
                getView().showRegionList(regionBeans);
            }

            @Override
            public void onReqError(String code, String message) {
                getView().dismissLoading();
                // The error code is dropped; only the message reaches the view.
                getView().requestRegionListError(message);
            }
        });
    }
}
