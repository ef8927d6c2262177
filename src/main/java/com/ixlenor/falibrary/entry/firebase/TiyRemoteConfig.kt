/*
 * Holds remote switches for service status, a closed-service notice and a push schedule.
 * PushSchedule keeps its window as "H:mm" strings, and the setters replace them. isWithinWindow
 * converts both ends to today's instants in GMT+8 through toTodayMillis and compares them with the
 * current time.
 */
package com.ixlenor.falibrary.entry.firebase

import java.io.Serializable
import java.util.Calendar
import java.util.TimeZone

/**
 * @ClassName TiyRemoteConfig
 * @Description 远程配置
 **/
class TiyRemoteConfig : Serializable {

    var isServicing = true // 是否正常上线， 是否关闭

    var unServiceNotice = "" //不营业公告

    // 消息推送
    var msgPush = PushSchedule()



    class PushSchedule {

        private var startTime: String = "8:00"  //开始时间

        private var endTime: String = "21:00"  //结束时间

        //有效期内执行的标题
        var pushTitle: String = ""

        //有效期内执行的内容
        var pushContent: String = ""

        // 将 "时:分" 转换为当天 GMT+8 对应的毫秒时间
        private fun toTodayMillis(time: String): Long {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            // Text before the colon is the hour and text after it is the minute; a string with no
            // colon, or with non-digit text, throws.
            val index = time.indexOf(":")
            val hour = time.substring(0, index).toInt()
            val minute = time.substring(index + 1).toInt()
            calendar.set(year, month, day, hour, minute)
            return calendar.timeInMillis
        }

        fun isWithinWindow(): Boolean {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
            val currentTime = calendar.timeInMillis
            val startTimeMillis = toTodayMillis(startTime)
            val endTimeMillis = toTodayMillis(endTime)
            // Both bounds are strict: at 12:30 with 8:00–21:00 this is true, at exactly 8:00 it is
            // false, and a window whose end is before its start, e.g. 22:00–6:00, is never true.
            return currentTime > startTimeMillis && currentTime < endTimeMillis
        }

        fun setEnabled(enabled: Boolean) {

        }

        fun setStartTime(startTime: String) {
            this.startTime = startTime
        }

        fun setEndTime(endTime: String) {
            this.endTime = endTime
        }

        fun setLastSync(lastSync: Long) {

        }
    }

}
