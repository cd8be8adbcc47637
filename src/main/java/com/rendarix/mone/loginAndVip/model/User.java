/*
 * Public-field data holder for the signed-in user, read field by field in
 * QmoorHelper.setOtherParams.
 */
package com.rendarix.mone.loginAndVip.model;

public class User {
    public String id;
    public String username;
    public String nickName;
    public String password;
    public int isVip;
    public String vipDay;
    public String vipType;

    //登录方式(1:账号登录 2.微信登录 3.QQ登录 4.华为账号登录 5.手机号登录 6.验证码登录)
    public String loginType;
}
