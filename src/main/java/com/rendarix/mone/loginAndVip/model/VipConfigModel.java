/*
 * Wraps a response holding a status code, a message and VIP goods.
 */
package com.rendarix.mone.loginAndVip.model;

import java.util.List;

public class VipConfigModel {

    public int code;
    public String msg;
    public List<VipGoodsModel> obj;
}
