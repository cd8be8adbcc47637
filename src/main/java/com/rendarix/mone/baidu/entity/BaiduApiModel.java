/*
 * Public-field holder for a Baidu API response (log id, error code and text, base64 images, JSON
 * result); a new instance starts with error_code -1 and empty, non-null strings.
 */
package com.rendarix.mone.baidu.entity;

public class BaiduApiModel {
    /**
     * 唯一的log id，用于问题定位
     */
    public long log_id = 0L;
    /**
     * 错误码。仅在请求失败时返回
     */
    public int error_code = -1;
    /**
     * 错误描述信息，帮助理解和解决发生的错误。仅在请求失败时返回
     */
    public String error_msg = "";

    /**
     * 前景图片，base64格式
     */
    public String foreground = "";

    /**
     * 灰度图图片，base64格式
     */
    public String image = "";

    /**
     * 标签识别结果，json格式
     */
    public String result = "";
}
