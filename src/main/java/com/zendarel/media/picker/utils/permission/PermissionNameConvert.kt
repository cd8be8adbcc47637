package com.zendarel.media.picker.utils.permission

/**
 * Readable names of permissions, for the titles of the permission explanations.
 */
object PermissionNameConvert {

    private val NAMES = mapOf(
        "android.permission.CAMERA" to "相机",
        "android.permission.READ_EXTERNAL_STORAGE" to "存储",
        "android.permission.WRITE_EXTERNAL_STORAGE" to "存储",
        "android.permission.MANAGE_EXTERNAL_STORAGE" to "所有文件访问",
        "android.permission.READ_MEDIA_IMAGES" to "照片"
    )

    /** E.g. CAMERA and WRITE_EXTERNAL_STORAGE give "相机、存储权限". */
    @JvmStatic
    fun getPermissionString(permissions: MutableList<String>): String {
        return permissions.map { NAMES[it] ?: it.substringAfterLast('.') }.distinct().joinToString("、") + "权限"
    }
}
