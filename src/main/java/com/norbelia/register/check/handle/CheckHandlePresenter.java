/*
 * Runs the four network calls of the check-handling screen through HttpUtils against the
 * RegisterApi service and forwards each outcome to the matching view callback. The two reason
 * requests get a Gson LinkedTreeMap and turn each key and value into a ReasonBean, in the map's
 * insertion order. Refuse reasons are passed on even when empty, leaving the fallback to the view.
 * Visit reasons fall back to VisitReasonManager's default list here instead.
 */
package com.norbelia.register.check.handle;

import com.google.gson.internal.LinkedTreeMap;
import com.norbelia.register.api.RegisterApi;
import com.norbelia.register.check.filter.VisitReasonManager;
import com.norbelia.register.entry.request.HandleResultRequest;
import com.norbelia.register.entry.response.ReasonBean;
import com.norbelia.register.entry.response.VisitorCheckDetailResponse;
import com.norbelia.rx_base.http.HttpUtils;
import com.norbelia.rx_base.mvp.IMVPPresenter;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CheckHandlePresenter extends IMVPPresenter<CheckHandleContract.IView>
        implements CheckHandleContract.IPresenter {

    /**
     * 提交审核结果
     */
    @Override
    public void uploadHandleResult(HandleResultRequest request) {
        // Any success result counts as done; its content is never read.
        HttpUtils.request(HttpUtils.getService(RegisterApi.class).uploadHandleResult(request),
                new HttpUtils.HttpCallbackImpl<Object>() {
                    @Override
                    public void requestSuccess(Object result) {
                        getView().uploadHandleResultSuccess();
                    }

                    @Override
                    public void requestError(String code, String message) {
                        getView().uploadHandleResultFailed(message);
                    }

                    @Override
                    public void generateDispose(Disposable d) {
                    }
                });
    }

    @Override
    public void requestRecordDetail(String id, String type) {
    HttpUtils.request(HttpUtils.getService(RegisterApi.class).requestRecordDetail(id, type),
        new HttpUtils.HttpCallbackImpl<VisitorCheckDetailResponse>() {
          @Override
          public void requestSuccess(VisitorCheckDetailResponse response) {
            // A null body is reported as a failure, so requestRecordDetailSuccess never receives a
            // null record.
            if (response == null) {
              getView().requestRecordDetailFailed("请求数据异常，请稍后再试");
              return;
            }
            getView().requestRecordDetailSuccess(response);
          }

          @Override
          public void requestError(String code, String message) {
            getView().requestRecordDetailFailed(message);
          }

          @Override
          public void generateDispose(Disposable d) {
          }
        });
    }


    /**
     * 审核不通过的原因
     */
    @Override
    public void requestCheckRefuseReason() {
        HttpUtils.request(HttpUtils.getService(RegisterApi.class).requestCheckRefuseReason(),
                new HttpUtils.HttpCallbackImpl<Object>() {
                    @Override
                    public void requestSuccess(Object result) {
                        // Stays empty if the reply is not a map, and the view then decides on
                        // defaults.
                        List<ReasonBean> data = new ArrayList<>();
                        if (result instanceof LinkedTreeMap) {
                            try {
                                LinkedTreeMap map = (LinkedTreeMap) result;
                                Set keys = map.keySet();
                                String key;
                                String value;
                                for (Iterator iter = keys.iterator(); iter.hasNext();) {
                                    // A non-string key or value throws a ClassCastException, which
                                    // the empty catch swallows. Entries added before it are kept
                                    // in data.
                                    key = (String) iter.next();
                                    value = (String) map.get(key);
                                    ReasonBean checkRefuseReason = new ReasonBean();
                                    // The key is kept as a string. The view later parses it as the
                                    // refusal type.
                                    checkRefuseReason.setKey(key);
                                    checkRefuseReason.setValue(value);
                                    data.add(checkRefuseReason);
                                }
                            }
                            catch (Exception e) {

                            }
                        }
                        // Reported on the success path even when the list is empty.
                        getView().requestCheckRefuseReasonSuccess(data);
                    }

                    @Override
                    public void requestError(String code, String message) {
                        getView().requestCheckRefuseReasonFailed(message);
                    }

                    @Override
                    public void generateDispose(Disposable d) {
                    }
                });
    }

    @Override
    public void getVisitReason(int reasonId) {
        HttpUtils.request(HttpUtils.getService(RegisterApi.class).getVisitReason(),
                new HttpUtils.HttpCallbackImpl<Object>() {
                    @Override
                    public void requestSuccess(Object result) {
                        // Built the same way as the refuse reasons: one ReasonBean per map entry,
                        // or empty if the reply is not a map.
                        List<ReasonBean> data = new ArrayList<>();
                        if (result instanceof LinkedTreeMap) {
                            try {
                                LinkedTreeMap map = (LinkedTreeMap) result;
                                Set keys = map.keySet();
                                String key;
                                String value;
                                for (Iterator iter = keys.iterator(); iter.hasNext();) {
                                    key = (String) iter.next();
                                    value = (String) map.get(key);
                                    ReasonBean checkRefuseReason = new ReasonBean();
                                    checkRefuseReason.setKey(key);
                                    checkRefuseReason.setValue(value);
                                    data.add(checkRefuseReason);
                                }
                            }
                            catch (Exception e) {

                            }
                        }
                        // An empty or unreadable reply is replaced by VisitReasonManager's default
                        // list.
                        if (data.size() == 0) {
                            data.addAll(VisitReasonManager.getInstance().getDefaultReasonList());
                        }
                        // reasonId is passed through so the view can label the reason that
                        // triggered this fetch.
                        getView().getVisitReasonSuccess(data, reasonId);
                    }

                    @Override
                    public void requestError(String code, String message) {
                        getView().getVisitReasonFailed(message);
                    }

                    @Override
                    public void generateDispose(Disposable d) {
                    }
                });
    }
}
