package com.norbelia.sunacnode.api;

import com.norbelia.rx_base.base.BaseResponseDTO;
import com.norbelia.sunacnode.entry.bean.NodeInfoBean;
import com.norbelia.sunacnode.entry.request.NodeInfoRequestDTO;
import com.norbelia.sunacnode.entry.request.ProjectSearchRequestDTO;
import com.norbelia.sunacnode.entry.response.SearchResultResponseDTO;
import com.norbelia.sunacnode.entry.response.UserNodeListResponseDTO;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Api接口层
 */
public interface NodeApi {

    //查询人员信息
    @GET("person/v1/zhenxin/fetchPersonInfo")
    Observable<BaseResponseDTO<List<NodeInfoBean>>> queryPersonInfo(@Query("roomId") String roomId);

    //查询人员信息
    @GET("auth/v1/listAllHouseLiverInfos")
    Maybe<BaseResponseDTO<UserNodeListResponseDTO>> queryPersonInfoNew(@Query("roomId") String roomId, @Query("projectId") String projectId);

    //查询节点列表
    @POST("org/v1/queryOrgWithRegion")
    Observable<BaseResponseDTO<List<NodeInfoBean>>> requestNodeList(@Body NodeInfoRequestDTO request);

    //查询项目
    @POST("visitor/staff/v1/queryVisitStaffProject")
    Observable<BaseResponseDTO<SearchResultResponseDTO>> searchProjectList(@Body ProjectSearchRequestDTO request);

    //按模块搜索人员
    @GET("person/v1/zhenxin/searchByNameOrPhone")
    Observable<BaseResponseDTO<SearchResultResponseDTO>> searchUserList(@Query("pageNo") int pageNo,
                                                                  @Query("pageSize") int pageSize,
                                                                  @Query("type") int type,
                                                                  @Query("param") String param,
                                                                  @Query("projectId") String projectId);

}
