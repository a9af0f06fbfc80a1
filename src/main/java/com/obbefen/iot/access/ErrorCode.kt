/*
 * Holds integer result codes as compile-time constants: 200 means success, and negative values
 * cover unknown and network failures.
 */
package com.obbefen.iot.access

/**
 * 错误代码定义
 */
object ErrorCode {
    // 成功
    const val SUCCESS = 200
    
    // 未知错误
    const val ERROR_UNKNOWN_ERROR = -1
    
    // 网络相关错误
    const val ERROR_NETWORK_REQUEST_ERROR = -1000
    
    // 业务错误
    const val ERROR_NOT_LOGGED_IN = 2001
    const val ERROR_HOUSE_UNAUTHORIZED = 2002
    const val ERROR_AREA_NOT_SELECTED = 2003
    const val ERROR_CALL_NOT_SUPPORTED = 2004
    const val ERROR_PROPERTY_MANAGER_OFFLINE = 2010
    const val ERROR_FACE_FILE_NOT_EXISTS = 2021
    /**
     * This is the only 3xxx code; the other business codes span 2001 to 2021.
     */
    const val ERROR_SDK_NOT_INITIALIZED = 3001
}
