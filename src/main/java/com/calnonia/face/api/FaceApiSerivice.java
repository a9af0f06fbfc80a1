package com.calnonia.face.api;

import com.calnonia.face.bean.FaceScaleRes;
import com.norbelia.rx_base.base.BaseResponseDTO;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Face service behind the IOC gateway. The fetch calls answer the face URL, empty when none.
 */
public interface FaceApiSerivice {

    @GET("face/v1/zhenxin/fetchFace")
    Observable<BaseResponseDTO<String>> fetchFaceZhenxin(@Query("accountId") String accountId);

    @GET("face/v1/fetchFace")
    Observable<BaseResponseDTO<String>> fetchFace(@Query("accountId") String accountId);

    @GET("face/v1/zhenxin/fetchOtherFace")
    Observable<BaseResponseDTO<String>> gatOrtherFace(@Query("personId") String personId);

    @POST("face/v1/deleteFacePicture")
    Observable<BaseResponseDTO<FaceScaleRes>> deleteFacePicture(@Query("personId") String personId);

    /**
     * Uploads a face picture; with a personId it also becomes that person's face.
     */
    @Multipart
    @POST("face/v1/uploadFacePicture")
    Observable<BaseResponseDTO<FaceScaleRes>> uploadFacePicture(@Part MultipartBody.Part file,
                                                                @Part("projectId") RequestBody projectId,
                                                                @Part("personId") RequestBody personId);
}
