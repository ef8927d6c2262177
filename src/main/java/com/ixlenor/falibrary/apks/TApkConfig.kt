package com.ixlenor.falibrary.apks

import com.blankj.utilcode.util.AppUtils

/** The installed app as the user sees it. */
object TApkConfig {
    /** The application label from the manifest. */
    fun getAppName(): String = AppUtils.getAppName()
}
