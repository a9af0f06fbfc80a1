/*
 * One page of cameras; the page index comes back as pageNum, although the request sends pageNo.
 */
package hik.ebg.livepreview.entry.response;

import hik.ebg.livepreview.entry.bean.CameraInfoBean;

import java.util.List;

public class CameraInfoResponseDTO {
    private int pageNum;
    private int pageSize;
    /**
     * If total counts all matches, the page count is total / pageSize rounded up: total 45 with
     * pageSize 20 gives 3 pages.
     */
    private int total;
    private List<CameraInfoBean> list;

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<CameraInfoBean> getList() {
        return list;
    }

    public void setList(List<CameraInfoBean> list) {
        this.list = list;
    }

}
