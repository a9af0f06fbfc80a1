// Stand-in for the frame Aliyun LinkVisual's player hands to an external renderer (I420 planes).
package com.aliyun.iotx.linkvisual.media.video;

public class YuvFrame {
    public final int width;
    public final int height;
    public final byte[] data;

    public YuvFrame(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
