/*
 * Retrofit service for the screens in this package. It declares the face-enrollment, inmate list,
 * add and delete, person-detail and access-permission endpoints. Retrofit builds the
 * implementation. Each call returns an RxJava stream of a BaseResponseDTO: the inmate methods use
 * Maybe and the rest use Observable. GET methods send their arguments as URL query parameters.
 * POST methods serialize the whole request object as the body.
 */
package com.norbelia.zx_info.api;

import com.norbelia.rx_base.base.BaseResponseDTO;
import com.norbelia.zx_info.entry.bean.InmateBean;
import com.norbelia.zx_info.entry.request.SavePersonAuthRequestDTO;
import com.norbelia.zx_info.entry.request.UserInfoRequestDTO;
import com.norbelia.zx_info.entry.response.AddInmateResponseDTO;
import com.norbelia.zx_info.entry.response.UserInfoResponseDTO;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AuthApi {

    /**
     * The Java parameter id is sent as faceId. All five values go in the query string.
     */
    @GET("face/v1/zhenxin/gatherPjtStaffOrLiver")
    Observable<BaseResponseDTO<AddInmateResponseDTO>> saveFaceInfo(@Query("faceId") String id,
                                                                   @Query("faceUrl") String faceUrl,
                                                                   @Query("personId") String personId,
                                                                   @Query("projectId") String projectId,
                                                                   @Query("accountId") String accountId);

    /**
     * The Java parameter liveId is sent as personId.
     */
    @GET("face/v1/zhenxin/queryCurrentLiverConhabits")
    Maybe<BaseResponseDTO<List<InmateBean>>> getInmateList(@Query("personId") String liveId,
                                                           @Query("projectId") String projectId,
                                                           @Query("roomId") String roomId);

    /**
     * The whole bean is serialized as the JSON body.
     */
    @POST("face/v1/zhenxin/addConhabit")
    Maybe<BaseResponseDTO<AddInmateResponseDTO>> addInmate(@Body InmateBean inmateBean);

    /**
     * Its payload is typed as Object, so only the response envelope carries typed data.
     */
    @GET("face/v1/zhenxin/deleteConhabit")
    Maybe<BaseResponseDTO<Object>> deleteInmate(@Query("conhabitId") String conhabitId,
                                                @Query("projectId") String projectId,
                                                @Query("roomId") String roomId);


    /**
     * 查询人员信息
     */
    @POST("person/v1/zhenxin/fetchPersonDetail")
    Observable<BaseResponseDTO<UserInfoResponseDTO>> requestUserDetail(@Body UserInfoRequestDTO request);

    /**
     * 设置门禁权限
     */
    @POST("person/v1/zhenxin/savePersonAuth")
    Observable<BaseResponseDTO<Object>> savePeronAuth(@Body SavePersonAuthRequestDTO request);
}
