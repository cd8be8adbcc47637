/*
 * Reads memory figures from the system ActivityManager, reached through the application context.
 * Both methods return bytes and log the value under the same tag.
 */
package com.rendarix.mone.util

import android.app.ActivityManager
import android.content.Context
import android.util.Log
import com.rendarix.mone.App

object ActivityManagerUtil {

    /**
     * 获取系统分配给当前app的内存大小
     */
    fun getMemorySize(): Long {
        val activityManager = App.getContext()?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // memoryClass is in megabytes and is capped at 16. For example, 256 becomes 16, giving
        // 16*1024*1024*0.3 = 5033164 bytes after toLong truncates.
        val memoryMB = if (activityManager.memoryClass > 16) 16 else activityManager.memoryClass

        // 取内存的30%
        val memoryB = (memoryMB * 1024 * 1024L * 0.3).toLong()
        Log.d("testXX", "---------memoryB:$memoryB")
        return memoryB
    }


    /**
     * 获取当前手机可用内存
     */
    fun getAvailableMemorySize(): Long {
        val activityManager = App.getContext()?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        // getMemoryInfo fills the passed object in place, so availMem is read only after this
        // call.
        activityManager.getMemoryInfo(memoryInfo)
        val availMem = memoryInfo.availMem  // 返回的是bytes，b
        Log.d("testXX", "---------availableMemory:$availMem bytes")
        return availMem
    }

}
