/*
 * Declares the Retrofit endpoints for image patrol: a paged report list, one report's detail, the
 * paged images of a report, one record's patrol result, a report's path, and saving a result.
 * Every method sends a Group header that the caller supplies. Each returns an RxJava Observable of
 * BaseResponseDTO wrapping the payload, so no request goes out until someone subscribes.
 * ImagePatrolListPresenter calls requestImageList with a fixed group value.
 */
package hik.ebg.livepreview.imagepratrol;

import com.norbelia.rx_base.base.BaseResponseDTO;

import hik.ebg.livepreview.imagepratrol.data.ImageListRequest;
import hik.ebg.livepreview.imagepratrol.data.ImageListResponse;
import hik.ebg.livepreview.imagepratrol.data.PatrolLineResponse;
import hik.ebg.livepreview.imagepratrol.data.PatrolListRequest;
import hik.ebg.livepreview.imagepratrol.data.PatrolListResponse;
import hik.ebg.livepreview.imagepratrol.data.PatrolReportDetail;
import hik.ebg.livepreview.imagepratrol.data.PatrolResultRequest;
import hik.ebg.livepreview.imagepratrol.data.PatrolResultResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * @describe : 巡检接口类
 */
public interface ImagePatrolApi {
    /**
     * 请求巡检任务列表
     *
     * @param listDTO 查询项
     */
    @POST("pps/patrolReport/page")
    Observable<BaseResponseDTO<PatrolListResponse>> requestDealList(@Header("Group") String group,
                                                                    @Body PatrolListRequest listDTO);

    /**
     * 请求巡检报告详情
     */
    @GET("pps/patrolReport/detail")
    Observable<BaseResponseDTO<PatrolReportDetail>> requestPatrolDetail(@Header("Group") String group, @Query("reportId") String reportId);


    /**
     * 巡检任务列表下的子列表
     */
    @POST("pps/patrolReport/detail/pageImage")
    Observable<BaseResponseDTO<ImageListResponse>> requestImageList(@Header("Group") String group, @Body ImageListRequest listDTO);

    /**
     * 获取图片巡检结果
     */
    @GET("pps/patrolReport/queryPatrolResult")
    Observable<BaseResponseDTO<PatrolResultResponse>> requestImagePatrolResult(@Header("Group") String group, @Query("recordId") String recordId);

    /**
     * Returns the path points of one report as a list. The Java parameter is named recordId, but
     * its value is sent as the reportId query parameter.
     */
    @GET("pps/patrolReport/getPath")
    Observable<BaseResponseDTO<List<PatrolLineResponse>>> requestPatrolLine(@Header("Group") String group, @Query("reportId") String recordId);
    /**
     * 上传巡检结果
     */
    @POST("pps/patrolReport/saveResult")
    Observable<BaseResponseDTO<Object>> uploadPatrolResult(@Header("Group") String group, @Body PatrolResultRequest listDTO);
}
