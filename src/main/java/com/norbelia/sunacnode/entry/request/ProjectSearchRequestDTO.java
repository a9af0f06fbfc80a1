package com.norbelia.sunacnode.entry.request;

/**
 * @desc 项目搜索请求类 (declared by NodeApi.searchProjectList, which no screen calls yet)
 */
public class ProjectSearchRequestDTO {
}
