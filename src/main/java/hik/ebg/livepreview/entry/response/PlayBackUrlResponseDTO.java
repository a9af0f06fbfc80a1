/*
 * Stream address answering a PlayBackUrlRequestDTO for its camera and time range.
 */
package hik.ebg.livepreview.entry.response;

public class PlayBackUrlResponseDTO {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
