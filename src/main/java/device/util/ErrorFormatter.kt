/*
 * Turns an ApiError into user-facing text by choosing a message and appending error codes in
 * parentheses. The three functions that take an ApiError check codes in the same order: apiCode,
 * then httpCode, then code. They differ in whether the caller's flag is appended and whether code
 * is shown beside the chosen code. In the two message functions a non-empty apiMsg always leads;
 * otherwise msg is used, falling back to the default text.
 */
package device.util

import app.paging.ApiError

/**
 * 错误消息格式化工具类
 * 统一处理错误消息的显示格式
 */
object ErrorFormatter {

    /**
     * 格式化错误消息
     * 消息优先级：apiMsg > msg > 默认文案，并附带错误码
     * @param fetchError 错误对象
     * @param default 默认文案
     * @return 格式化后的错误消息
     */
    fun formatErrorMessage(fetchError: ApiError?, default: String): String {
        if (fetchError == null) {
            return default
        }
        
        val serverMsg = fetchError.apiMsg
        val customErrorCode = fetchError.apiCode
        val serverErrorCode = fetchError.httpCode
        val networkErrorCode = fetchError.code
        val serverMessage = fetchError.msg
        
        // Example: with apiMsg null, msg "Timeout", apiCode null, httpCode 502 and code 7, the
        // httpCode-and-code branch gives "Timeout(7,502)", with the network code first. With
        // apiMsg "Denied" and apiCode 40 the result is "Denied(40)".
        return when {
            // 优先级1：服务器消息
            !serverMsg.isNullOrEmpty() ->
                if (customErrorCode != null) {
                    "$serverMsg($customErrorCode)"
                } else {
                    // When apiMsg is set but apiCode is null, httpCode and code are not shown at
                    // all.
                    serverMsg
                }
            
            // 优先级2：服务器自定义错误码
            customErrorCode != null && networkErrorCode != null ->
                if (serverMessage.isNullOrEmpty()) {
                    "$default($networkErrorCode,$customErrorCode)"
                } else {
                    "$serverMessage($networkErrorCode,$customErrorCode)"
                }
            
            // Reached only when code is null, so the custom code stands alone.
            customErrorCode != null ->
                if (serverMessage.isNullOrEmpty()) {
                    "$default($customErrorCode)"
                } else {
                    "$serverMessage($customErrorCode)"
                }
            
            // 优先级3：服务器HTTP状态码
            serverErrorCode != null && networkErrorCode != null ->
                if (serverMessage.isNullOrEmpty()) {
                    "$default($networkErrorCode,$serverErrorCode)"
                } else {
                    "$serverMessage($networkErrorCode,$serverErrorCode)"
                }
            
            // Reached only when apiCode and code are both null.
            serverErrorCode != null ->
                if (serverMessage.isNullOrEmpty()) {
                    "$default($serverErrorCode)"
                } else {
                    "$serverMessage($serverErrorCode)"
                }
            
            // 优先级4：网络错误码
            networkErrorCode != null ->
                "$default($networkErrorCode)"
            
            // 没有错误码，只返回默认文案
            else -> default
        }
    }
    
    /**
     * 格式化错误消息并附加标识符
     * @param fetchError 错误对象
     * @param flagCode 自定义标识符
     * @param default 默认文案
     * @return 格式化后的错误消息
     */
    fun formatErrorMessageWithFlag(fetchError: ApiError?, flagCode: Int, default: String): String {
        // A null error still shows the flag: default "Failed" with flag 3 gives "Failed(3)".
        if (fetchError == null) {
            return "$default($flagCode)"
        }
        
        // Unlike formatErrorMessage, at most one error code is shown, always followed by the flag,
        // and code appears only when apiCode and httpCode are both null.
        val serverMsg = fetchError.apiMsg
        val customErrorCode = fetchError.apiCode
        val serverErrorCode = fetchError.httpCode
        val networkErrorCode = fetchError.code
        val serverMessage = fetchError.msg  // 服务器返回的 msg 字段
        
        // 只返回第一个有值的代码
        return when {
            // 优先级1：服务器消息
            !serverMsg.isNullOrEmpty() ->
                if (customErrorCode != null) {
                    "$serverMsg($customErrorCode,$flagCode)"
                } else {
                    "$serverMsg($flagCode)"
                }
            
            // 优先级2：服务器自定义错误码
            customErrorCode != null ->
                if (serverMessage.isNullOrEmpty()) {
                    "$default($customErrorCode,$flagCode)"
                } else {
                    "$serverMessage($customErrorCode,$flagCode)"
                }
            
            // 优先级3：服务器HTTP状态码
            serverErrorCode != null ->
                if (serverMessage.isNullOrEmpty()) {
                    "$default($serverErrorCode,$flagCode)"
                } else {
                    "$serverMessage($serverErrorCode,$flagCode)"
                }
            
            // 优先级4：网络错误码
            networkErrorCode != null ->
                "$default($networkErrorCode,$flagCode)"
            
            // 没有错误码，只附加标识符
            else -> "$default($flagCode)"
        }
    }
    
    /**
     * 在默认文案后附加标识符
     * @param flagCode 自定义标识符
     * @param default 默认文案
     * @return 格式化后的错误消息
     */
    fun formatFlagCode(flagCode: Int?, default: String): String {
        // Only null leaves the text unchanged; 0 or a negative flag is still appended.
        return if (flagCode != null) {
            "$default($flagCode)"
        } else {
            default
        }
    }
    
    /**
     * 根据flagCode标识符和服务器返回的错误码决定显示哪个错误码
     * @param fetchError 错误对象
     * @param flagCode 自定义标识符
     * @return 格式化后的错误码文本
     */
    fun formatErrorCode(fetchError: ApiError?, flagCode: Int): String {
        // A null error returns the bare flag without parentheses, while any code gives a
        // parenthesized pair: apiCode 40 with flag 3 gives "(40,3)".
        if (fetchError == null) {
            return flagCode.toString()
        }
        
        val customErrorCode = fetchError.apiCode
        val serverErrorCode = fetchError.httpCode
        val networkErrorCode = fetchError.code
        
        // 优先级：服务器自定义错误码 > 服务器HTTP状态码 > 网络错误码
        return when {
            customErrorCode != null -> "($customErrorCode,$flagCode)"
            serverErrorCode != null -> "($serverErrorCode,$flagCode)"
            networkErrorCode != null -> "($networkErrorCode,$flagCode)"
            else -> flagCode.toString()
        }
    }
}
