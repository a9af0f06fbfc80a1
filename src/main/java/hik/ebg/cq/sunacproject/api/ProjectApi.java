package hik.ebg.cq.sunacproject.api;

import com.norbelia.rx_base.base.BaseResponseDTO;

import hik.ebg.cq.sunacproject.bean.ProjectBean;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;

/**
 * Projects of the signed-in account, relative to the gateway base URL.
 */
public interface ProjectApi {

    @GET("project/v1/queryAccountProjects")
    Observable<BaseResponseDTO<List<ProjectBean>>> requestProjectList();
}
