/*
 * Carries out the check list contract by sending each request through HttpUtils and forwarding its
 * outcome to the attached view. The project list, check list and message status calls treat a null
 * or empty body as a failure. The message toggle reports success with the mark it was given. The
 * visit reason call turns the returned map into ReasonBean key/value pairs and falls back to
 * VisitReasonManager's default list when nothing could be read; no state is kept between calls.
 */
package com.norbelia.register.check;

import android.text.TextUtils;

import com.google.gson.internal.LinkedTreeMap;
import com.norbelia.register.api.RegisterApi;
import com.norbelia.register.check.filter.VisitReasonManager;
import com.norbelia.register.entry.request.VisitorCheckRequest;
import com.norbelia.register.entry.response.ReasonBean;
import com.norbelia.register.entry.response.VisitorCheckListResponse;
import com.norbelia.rx_base.http.HttpUtils;
import com.norbelia.rx_base.mvp.IMVPPresenter;

import hik.ebg.cq.sunacproject.api.ProjectApi;
import hik.ebg.cq.sunacproject.bean.ProjectBean;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CheckListPresenter extends IMVPPresenter<CheckListContract.IView> implements CheckListContract.IPresenter {
    /**
     * Check status codes, kept as the strings "0" through "4".
     */
    public static final String CHECKING = "0";
    public static final String CHECK_PASS = "1";
    public static final String CHECK_CANCEL = "2";
    public static final String CHECK_REFUSE = "3";
    public static final String CHECK_OUT_OF_DATE = "4";

    @Override
    public void requestProjectList() {
        HttpUtils.request(HttpUtils.getService(ProjectApi.class).requestProjectList(), new HttpUtils.HttpCallbackImpl<List<ProjectBean>>(){
            @Override
            public void requestSuccess(List<ProjectBean> projectList) {
                // A successful call with no body goes to the failure callback, so on success this
                // view method is handed a non-null list.
                if (projectList == null) {
                    getView().requestProjectListFailed("请求数据异常，请稍后再试");
                    return;
                }

                getView().requestProjectListSuccess(projectList);
            }

            @Override
            public void requestError(String code, String errorMsg) {
                getView().requestProjectListFailed(errorMsg);
            }

            @Override
            public void generateDispose(Disposable d) {

            }
        });
    }

    @Override
    public void openOrCloseMsg(String projectId, final String mark) {
        HttpUtils.request(HttpUtils.getService(RegisterApi.class).openOrCloseMsg(projectId, mark), new HttpUtils.HttpCallbackImpl<String>() {
            @Override
            public void requestSuccess(String s) {
                // The response body is ignored and the view is told the mark it asked for, so it
                // can show the new on/off state without a second request.
                getView().openOrCloseMsgSuccess(mark);
            }

            @Override
            public void requestError(String code, String message) {
                getView().openOrCloseMsgFailed(message);
            }

            @Override
            public void generateDispose(Disposable d) {

            }
        });
    }

    @Override
    public void getOpenOrCloseMsgStatus(String projectId) {
        HttpUtils.request(HttpUtils.getService(RegisterApi.class).getOpenOrCloseMsgStatus(projectId), new HttpUtils.HttpCallbackImpl<String>() {
            @Override
            public void requestSuccess(String s) {
                // TextUtils.isEmpty covers both null and "", so either counts as a failed status
                // read.
                if (TextUtils.isEmpty(s)) {
                    getView().getOpenOrCloseMsgStatusFailed("消息状态获取失败");
                    return;
                }

                getView().getOpenOrCloseMsgStatusSuccess(s);
            }

            @Override
            public void requestError(String code, String message) {
                getView().getOpenOrCloseMsgStatusFailed(message);
            }

            @Override
            public void generateDispose(Disposable d) {

            }
        });
    }

    @Override
    public void requestCheckList(VisitorCheckRequest checkRequest) {
        HttpUtils.request(HttpUtils.getService(RegisterApi.class).getVisitorCheckList(checkRequest), new HttpUtils.HttpCallbackImpl<VisitorCheckListResponse>() {
            @Override
            public void requestSuccess(VisitorCheckListResponse visitorCheckListResponse) {
                // Same null guard as the project list, so the success callback here is only
                // reached with a non-null response.
                if (visitorCheckListResponse == null) {
                    getView().requestCheckListFailed("请求数据异常，请稍后再试");
                    return;
                }

                getView().requestCheckListSuccess(visitorCheckListResponse);
            }

            @Override
            public void requestError(String code, String message) {
                getView().requestCheckListFailed(message);
            }

            @Override
            public void generateDispose(Disposable d) {

            }
        });
    }

    @Override
    public void getVisitReason(int pageIndex) {
        // Typed as Object because the instanceof check below expects the reasons as Gson's
        // LinkedTreeMap rather than as a bean.
        HttpUtils.request(HttpUtils.getService(RegisterApi.class).getVisitReason(), new HttpUtils.HttpCallbackImpl<Object>() {
            @Override
            public void requestSuccess(Object object) {
                List<ReasonBean> reasonBeanList = new ArrayList<>();
                // Any other body type, including null, skips parsing and leaves the list empty.
                if (object instanceof LinkedTreeMap) {
                    try {
                        LinkedTreeMap<String, String> map = (LinkedTreeMap<String, String>) object;
                        Set<String> keySet = map.keySet();
                        // LinkedTreeMap keeps insertion order, so reasons come out in the order
                        // they were received; for example {"1":"A","2":"B"} becomes beans (1,A)
                        // then (2,B).
                        for (String key : keySet) {
                            // The unchecked cast is only tested here: a non-string value throws
                            // ClassCastException, which the catch swallows, keeping the beans
                            // built before it; if the third value were a number, the list would
                            // hold the first two.
                            String value = map.get(key);
                            ReasonBean reasonBean = new ReasonBean();
                            reasonBean.setKey(key);
                            reasonBean.setValue(value);
                            reasonBeanList.add(reasonBean);
                        }
                    }catch (Exception e) {
                    }
                }

                // An empty result, from a failed parse or an empty map, is replaced by the default
                // list before it reaches the view.
                if (reasonBeanList.size() == 0) {
                    reasonBeanList.addAll(VisitReasonManager.getInstance().getDefaultReasonList());
                }

                getView().getVisitReasonSuccess(reasonBeanList, pageIndex);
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
