/*
 * Holds the access_token and openid fields of a login response.
 */
package com.rendarix.mone.loginAndVip.model;

public class WechatLoginModel {

    public String access_token;
    public String openid;
}
