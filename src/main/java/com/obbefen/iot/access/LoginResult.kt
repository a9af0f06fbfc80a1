package com.obbefen.iot.access

/**
 * 登录结果信息
 */
class LoginResult : BaseMsg() {
    /** TX用户ID */
    var txUserId: String? = null
    
    /** TX用户签名 */
    var txUserSig: String? = null
    
    /** 访问令牌 */
    var token: String? = null
}
