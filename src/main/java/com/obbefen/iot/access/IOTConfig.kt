/*
 * Holds mutable logging settings, which default to level 4 with debug mode off.
 */
package com.obbefen.iot.access

/**
 * IOT SDK配置类
 */
class IOTConfig {
    /** 日志等级：0=关闭，2=详细，3=调试，4=信息，5=警告，6=错误 */
    var logLevel: Int = LOG_LEVEL_INFO
    
    /** 用于日志输出的标签 */
    var logTag: String = "CM-IOT"
    
    /** 是否开启调试模式 */
    var debugMode: Boolean = false
    
    /**
     * Levels rise with severity from 2 for verbose to 6 for error, while 0 turns logging off.
     */
    companion object {
        const val LOG_LEVEL_NONE = 0
        const val LOG_LEVEL_ERROR = 6
        const val LOG_LEVEL_WARN = 5
        const val LOG_LEVEL_INFO = 4
        const val LOG_LEVEL_DEBUG = 3
        const val LOG_LEVEL_VERBOSE = 2
    }
}
