package com.rendarix.mone.ad;

/**
 * 关闭激励视频广告后的通知
 */

public class ADCloseEvent {

}
