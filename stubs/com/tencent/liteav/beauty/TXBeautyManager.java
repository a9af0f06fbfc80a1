// Stand-in for Tencent TRTC's beauty filter manager (com.tencent.liteav.beauty.TXBeautyManager):
// keeps the style and level it was given.
package com.tencent.liteav.beauty;

public class TXBeautyManager {

    private int beautyStyle;
    private int beautyLevel;

    public void setBeautyStyle(int beautyStyle) {
        this.beautyStyle = beautyStyle;
    }

    public void setBeautyLevel(int beautyLevel) {
        this.beautyLevel = beautyLevel;
    }
}
