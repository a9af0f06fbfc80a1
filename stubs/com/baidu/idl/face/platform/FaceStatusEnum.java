// Stand-in for Baidu face SDK's FaceStatusEnum (licensed face SDK, not served).
package com.baidu.idl.face.platform;

public enum FaceStatusEnum {
    OK, Error_Timeout, Error_DetectTimeout, Error_LivenessTimeout, Error_License, Error_Image
}
