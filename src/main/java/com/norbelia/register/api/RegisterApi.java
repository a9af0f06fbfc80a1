/*
 * Declares the Retrofit HTTP endpoints for visitor registration, registration history, the
 * visit-reason list, the review list and detail, review submission, reject reasons and the
 * per-project message-reminder switch. Each method returns an RxJava Observable that emits the
 * server's BaseResponseDTO envelope around its payload. POST methods send a request object as the
 * body, and GET methods pass their arguments as query parameters. Retrofit builds the calls from
 * this interface at runtime, and a call goes out only when the Observable is subscribed. Several
 * payloads are typed as Object, so this interface fixes no shape for them.
 */
package com.norbelia.register.api;

import com.norbelia.register.entry.request.HandleResultRequest;
import com.norbelia.register.entry.request.VisitorCheckRequest;
import com.norbelia.register.entry.request.VisitorRegisterRequestDTO;
import com.norbelia.register.entry.request.VisitorRegistorHistoryRequstDTO;
import com.norbelia.register.entry.response.VisitorCheckDetailResponse;
import com.norbelia.register.entry.response.VisitorCheckListResponse;
import com.norbelia.register.entry.response.VisitorRegistorHistoryResponse;
import com.norbelia.rx_base.base.BaseResponseDTO;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Relative paths resolve against the base URL of the Retrofit instance that creates this
 * interface, so the two path families here share one host.
 */
public interface RegisterApi {

    /**
     * Sends the filled-in registration form as the body; only the envelope's status matters to the
     * caller, since the payload is declared as Object.
     */
    @POST("visitor/v1/visitor/reg")
    Observable<BaseResponseDTO<Object>> registerVisitor(@Body VisitorRegisterRequestDTO request);


    /**
     * 登记历史记录
     */
    @POST("visitor/v1/pageRegVisitors")
    Observable<BaseResponseDTO<VisitorRegistorHistoryResponse>> getRegisterHistoryList(@Body VisitorRegistorHistoryRequstDTO request);

    /***
    * 获取-到访事由下拉
    */
    @GET("api/v1/visitor/record/getVisitReason")
    Observable<BaseResponseDTO<Object>> getVisitReason();


    /**
     * 审核记录列表
     */
    @POST("api/v1/visitor/record/queryVisitorRecord")
    Observable<BaseResponseDTO<VisitorCheckListResponse>> getVisitorCheckList(@Body VisitorCheckRequest request);

    /**
     * 获取项目消息提醒的开启状态
     * @param projectId
     */
    @GET("api/v1/visitor/record/getOpenOrCloseMsgStatus")
    Observable<BaseResponseDTO<String>> getOpenOrCloseMsgStatus(@Query("projectId") String projectId);

    /**
     * 开启或关闭项目消息提醒
     * @param projectId
     * @param mark
     * 0 - 关闭
     * 1 - 打开
     */
    @GET("api/v1/visitor/record/openOrCloseMsg")
    Observable<BaseResponseDTO<String>> openOrCloseMsg(@Query("projectId") String projectId, @Query("mark") String mark);

    /**
     * 请求审核详情
     * @param id
     * @param orderType
     */
    @GET("api/v1/visitor/record/getVisitorRecordDetail")
    Observable<BaseResponseDTO<VisitorCheckDetailResponse>> requestRecordDetail(@Query("id") String id, @Query("orderType") String orderType);

    /**
     * 审核通过、被拒绝
     */
    @POST("api/v1/visitor/record/visitorRecordVerify")
    Observable<BaseResponseDTO<Object>> uploadHandleResult(@Body HandleResultRequest handleResultRequest);

    /**
     * 审核拒绝原因
     */
    @GET("api/v1/visitor/record/getVisitRejectReason")
    Observable<BaseResponseDTO<Object>> requestCheckRefuseReason();
}
