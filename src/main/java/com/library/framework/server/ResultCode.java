/*
 * Maps numeric result codes to constants, each with a default message; some codes come from server
 * responses and the rest are defined locally. getEnum looks up a constant by its code and falls
 * back to REQUEST_FAIL_ERROR for any code not listed.
 */
package com.library.framework.server;

/**
 * Server接口响应结果码
 */

public enum ResultCode {

    /******************************************服务器返回码******************************************************/
    /**
     * 错误
     */
    ERROR(0, "错误"),
    /**
     * 成功
     */
    SUCCESS(1, "成功"),
    /**
     * 参数错误
     */
    PARAM_ERROR(2, "参数错误"),
    /**
     * 数据解析失败
     */
    PARSING_ERROR(3, "数据解析失败"),
    /**
     * 文件上传失败
     */
    FILE_UPLOAD_ERROR(4, "文件上传失败"),
    /**
     * 服务器错误
     */
    SERVER_ERROR(500, "服务器错误"),
    /******************************************自定义错误码******************************************************/
    /**
     * 没有网络连接
     */
    NETWORK_NOT_AVAILABLE(-2, "没有网络连接"),
    /**
     * 请求失败
     */
    REQUEST_FAIL_ERROR(4004, "请求失败"),
    /**
     * 连接服务器错误
     */
    CONNECT_ERROR(-3, "网络连接错误");


    /**
     * Public and non-final, so assigning to either field changes that constant for the whole
     * process.
     */
    public int code;
    public String errorMsg;

    ResultCode(int code, String errorMsg) {
        this.code = code;
        this.errorMsg = errorMsg;
    }

    /**
     * 获取枚举
     */
    public static ResultCode getEnum(int code) {
        // Linear scan in declaration order, and the first matching code wins; for example,
        // getEnum(2) returns PARAM_ERROR.
        for (ResultCode statusEnum : ResultCode.values()) {
            if (statusEnum.code == code) {
                return statusEnum;
            }
        }
        // A code that is not listed, such as 7, yields REQUEST_FAIL_ERROR, so this never returns
        // null.
        return REQUEST_FAIL_ERROR;
    }

}
