/*
 * Describes one purchasable VIP product, with its prices, day count and display texts all kept as
 * strings.
 */
package com.rendarix.mone.loginAndVip.model;

import android.text.TextUtils;

public class VipGoodsModel {

    public String productName;
    public String productOriginalPrice;//原价
    public String productPrice;//现价
    public String productKey;//id
    public String cardDayNum;//天数
    public String cloudSpaceNum;//会员空间

    public String accName;//展示名称，为空时使用productName
    public String accNum;
    public String lsPaperWork;
    public String paperWork;


    public String isSelect;

    /**
     * Returns accName when it is non-null and non-empty, otherwise productName, which may itself
     * be null.
     */
    public String getName(){
        if (TextUtils.isEmpty(accName)){
            return productName;
        }else{
            return accName;
        }
    }
}
