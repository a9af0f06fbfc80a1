// Stand-in for Baidu face SDK's LivenessTypeEnum (licensed face SDK, not served).
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye, Mouth, HeadRight, HeadLeft, HeadUp, HeadDown, HeadLeftOrRight
}
