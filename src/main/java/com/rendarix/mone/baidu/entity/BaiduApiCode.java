/*
 * Translates English error-message strings returned by a Baidu API into Chinese explanations
 * through one static lookup, errorMsg. The table is filled lazily: errorMsg first calls
 * initErrorCode, which fills the shared map on the first call and returns early afterwards, and
 * then reads the map. A message with no entry yields null, because HashMap.get returns null for
 * absent keys.
 */
package com.rendarix.mone.baidu.entity;

import java.util.HashMap;
import java.util.Map;

public class BaiduApiCode {

    /**
     * Keys are exact, case-sensitive message texts, so "invalid param" and "Invalid parameter" are
     * separate entries; the values are the Chinese text returned to callers.
     */
    private static final Map<String, String> ERROR_CODE = new HashMap<>();

    private static void initErrorCode() {
        // A non-empty map means an earlier call already filled it, so repeated lookups skip all 33
        // puts.
        if (!ERROR_CODE.isEmpty()) {
            return;
        }
        ERROR_CODE.put("Unknown error", "未知错误，请再次请求，如果持续出现此类错误，请联系客服");
        ERROR_CODE.put("Service temporarily unavailable", "服务暂不可用，请再次请求，如果持续出现此类错误，请联系客服");
        ERROR_CODE.put("Unsupported openapi method", "调用的API不存在");
        ERROR_CODE.put("Open api request limit reached", "集群超限额，请再次请求，如果持续出现此类错误，请联系客服");
        ERROR_CODE.put("No permission to access data", "无接口调用权限");
        ERROR_CODE.put("IAM Certification failed", "IAM鉴权失败");
        ERROR_CODE.put("Open api daily request limit reached", "免费测试资源使用完毕，每天请求量超限额");
        ERROR_CODE.put("Open api qps request limit reached", "QPS超限额，免费额度并发限制为2QPS");
        ERROR_CODE.put("Open api total request limit reached", "请求总量超限额");
        ERROR_CODE.put("Invalid parameter", "无效的access_token参数，token拉取失败");
        ERROR_CODE.put("Access token invalid or no longer valid", "access_token无效，token有效期为30天");
        ERROR_CODE.put("Access token expired", "ccess token过期，token有效期为30天");
        ERROR_CODE.put("invalid param", "请求中包含非法参数，请检查后重新尝试");
        ERROR_CODE.put("not enough param", "缺少必须的参数，请检查参数是否有遗漏");
        ERROR_CODE.put("service not support", "请求了不支持的服务，请检查调用的url");
        ERROR_CODE.put("param too long", "请求中某些参数过长，请检查后重新尝试");
        ERROR_CODE.put("appid not exist", "appid不存在，请重新核对信息是否为后台应用列表中的appid");
        ERROR_CODE.put("empty image", "图片为空，请检查后重新尝试");
        ERROR_CODE.put("image format error", "上传的图片格式错误，现阶段我们支持的图片格式为：PNG、JPG、JPEG、BMP");
        ERROR_CODE.put("image size error", "图片大小超限");
        ERROR_CODE.put("image length error", "图片边长不符合要求");
        ERROR_CODE.put("input oversize", "上传的内容体积过大");
        ERROR_CODE.put("read image file error", "读取图片文件错误");
        ERROR_CODE.put("connection or read data time out", "连接超时或读取数据超时");
        ERROR_CODE.put("unsupported image format", "不支持的图片格式");
        ERROR_CODE.put("internal error", "服务器内部错误，请再次请求，如果持续出现此类错误，请联系客服");
        ERROR_CODE.put("recognize error", "识别错误，请再次请求，如果持续出现此类错误，请联系客服");
        ERROR_CODE.put("detect error", "检测错误，请再次请求，如果持续出现此类错误，请联系客服");
        ERROR_CODE.put("image transcode error", "图片压缩转码错误");
        ERROR_CODE.put("target detect error", "未检测到图片中识别目标，出现此问题的原因一般为：您上传的图片不完整或模糊");
        ERROR_CODE.put("target recognize error", "图片目标识别错误，出现此问题的原因一般为：您上传的图片不完整或模糊");
        ERROR_CODE.put("result type error", "返回结果请求错误（不属于excel或json）");
        ERROR_CODE.put("image recognize error", "图像识别错误，请再次请求");
    }

    /**
     * Matches the whole string only: errorMsg("empty image") finds its entry, while "Empty image"
     * or "empty image " returns null, so callers must handle a null result.
     */
    public static String errorMsg(String code) {
        initErrorCode();
        return ERROR_CODE.get(code);
    }
}
