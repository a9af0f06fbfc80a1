/*
 * Wraps the list of CollectVideoList entries that the presenter hands to the repository's collect
 * request.
 */
package hik.ebg.livepreview.videopreview.video.bean;

import java.util.List;

public class CollectVideoListRequest {

    List<CollectVideoList> list;

    public List<CollectVideoList> getList() {
        return list;
    }

    public void setList(List<CollectVideoList> list) {
        this.list = list;
    }
}
