/*
 * Caches the VIP price list and the activity config in memory, fetched by RxHttp form posts whose
 * results reach callbacks on the Android main thread. Passing refresh = false reuses the cache,
 * and getDefaultVipData reads only the cached list.
 */
package com.rendarix.mone.loginAndVip

import com.rendarix.mone.loginAndVip.model.ActivityConfigModel
import com.rendarix.mone.loginAndVip.model.VipConfigModel
import com.rendarix.mone.loginAndVip.model.VipGoodsModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

/**
 * vip和活动数据配置类，连接服务器获取
 */
object VipDataConfig {
    // 保存VIP数据
    private val mVipData: ArrayList<VipGoodsModel> = arrayListOf()

    // 保存活动数据
    private var mActivityData: ActivityConfigModel? = null


    /**
     * 获取默认展示的VIP信息
     */
    fun getDefaultVipData(): VipGoodsModel {
        // The priority is an item with isSelect "1", else one with productKey "0", else the first
        // item; forEach keeps the last match.
        var data: VipGoodsModel? = null
        mVipData.forEach {
            if (it.isSelect == "1") {
                data = it
            }
        }

        if (data == null) {
            mVipData.forEach {
                if (it.productKey == "0") {
                    data = it
                }
            }
        }

        if (data == null) {
            // With an empty list this index throws, so a successful loadVipData must come first.
            data = mVipData[0]
        }

        return data!!
    }


    /**
     * 加载VIP数据
     */
    fun loadVipData(
        refresh: Boolean = true,
        event: (Boolean, List<VipGoodsModel>) -> Unit = { result, _ ->
            println("loadVipData result=${result}")
        }
    ) {
        // The cache is reused only when it holds items and refresh is false; an empty cache always
        // triggers a request.
        if (mVipData.isNotEmpty() && !refresh) {
            event.invoke(true, mVipData)
            return
        }

        // The list is cleared before the request, so a failed or empty response leaves it empty
        // and hands that empty list to the callback.
        mVipData.clear()
        RxHttp.postForm("api/queryVipPriceByKey").add("key", "YOUR_APP_KEY").add("isNewOld", "1").add("userId", UserManager.getInstance().userId).asClass(VipConfigModel::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (it.code == 200) {
                    if (it.obj.isNotEmpty()) {
                        mVipData.addAll(it.obj)
                        event.invoke(true, mVipData)
                    } else {
                        event.invoke(false, mVipData)
                    }
                } else {
                    event.invoke(false, mVipData)
                }
            }, {
                event.invoke(false, mVipData)
            })
    }


    /**
     * 加载活动数据
     */
    fun loadActivityData(refresh: Boolean = true, event: (ActivityConfigModel) -> Unit = {
        println("loadActivityData success")
    }) {
        if (mActivityData != null && refresh.not()) {
            event.invoke(mActivityData!!)
            return
        }
        RxHttp.postForm("api/vip/queryActivityConfig").add("key", "YOUR_APP_KEY").add("userId", UserManager.getInstance().userId).asClass(ActivityConfigModel::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (it.code == 200) {
                    mActivityData = it
                    event.invoke(mActivityData!!)
                } else {
                    // On an error code or a network failure the callback gets the last cached
                    // config, and it is not called at all if nothing was ever loaded.
                    if (mActivityData != null) {
                        event.invoke(mActivityData!!)
                    }
                }
            }, {
                if (mActivityData != null) {
                    event.invoke(mActivityData!!)
                }
            })
    }

}
