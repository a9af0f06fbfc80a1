/*
 * One page of a patrol report's captured images, with the paging echoed back and a total for
 * working out the page count.
 */
package hik.ebg.livepreview.imagepratrol.data;

import java.util.List;

public class ImageListResponse {
    private int pageNo;
    private int pageSize;
    /**
     * Page count is total / pageSize rounded up; total 41 with pageSize 10 gives 5 pages.
     */
    private int total;
    private List<ListBean> list;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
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

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One captured image: the record and camera it belongs to, where its picture is, and how it
     * was judged.
     */
    public static class ListBean {
        private String recordId;
        private String cameraName;
        private String capUrl;
        /**
         * Takes the codes described for ImageListRequest.handleStatus other than 0, which there
         * means no filter rather than a status.
         */
        private int patrolStatus;

        public String getRecordId() {
            return recordId;
        }

        public void setRecordId(String recordId) {
            this.recordId = recordId;
        }

        public String getCameraName() {
            return cameraName;
        }

        public void setCameraName(String cameraName) {
            this.cameraName = cameraName;
        }

        public String getCapUrl() {
            return capUrl;
        }

        public void setCapUrl(String capUrl) {
            this.capUrl = capUrl;
        }

        public int getPatrolStatus() {
            return patrolStatus;
        }

        public void setPatrolStatus(int patrolStatus) {
            this.patrolStatus = patrolStatus;
        }

    }
}
