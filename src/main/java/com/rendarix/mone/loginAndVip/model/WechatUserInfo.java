/*
 * Holds the errcode, openid and nickname fields of a user-info response.
 */
package com.rendarix.mone.loginAndVip.model;

public class WechatUserInfo {
    public String errcode;
    public String openid;
    public String nickname;
}
