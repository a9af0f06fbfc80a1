/*
 * Fetches the inmate list for a person, project and room from the injected repository and passes
 * the outcome back to the view: the list on success, the error message on failure.
 */
package com.norbelia.zx_info.inmate.list;

import com.norbelia.rx_base.http.callback.ResultCallback;
import com.norbelia.rx_base.mvp.IMVPPresenter;
import com.norbelia.zx_info.entry.bean.InmateBean;
import com.norbelia.zx_info.inject.Injection;
import com.norbelia.zx_info.repository.IAuthDataSource;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class InmatePresenter extends IMVPPresenter<InmateContract.IView>
    implements InmateContract.IPresenter {
  /**
   * Taken once from Injection when the presenter is built.
   */
  private IAuthDataSource repository = Injection.provideRepository();

  @Override
  public void requestInmateList(String personId, String projectId, String roomId) {
    repository.getInmateList(personId, projectId, roomId,
        new ResultCallback<List<InmateBean>>() {
          @Override
          public void onStart(Disposable disposable) {

          }

          @Override
          public void onReqSuccess(List<InmateBean> inmateBeans) {
            getView().showInmateList(inmateBeans);
          }

          @Override
          public void onReqError(String code, String message) {
            // Only the message reaches the view; the error code is not passed on.
            getView().requestInmateListError(message);
          }
        });

  }
}
