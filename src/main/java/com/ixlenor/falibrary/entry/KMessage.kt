package com.ixlenor.falibrary.entry

import java.io.Serializable

//所有类型的消息体model

class KMessage : Serializable {

    var msgId = "" //消息ID

    /**
     * Defaults to MsgMeiQia, whose code is 100; the numeric codes live on the enum entries.
     */
    var msgType = MessageType.MsgMeiQia    //消息类型 100美洽系统消息，201 重要通知，202 订单消息，302 活动消息

    var  msgTitle = ""  //消息标题

    var msgBody = ""//消息内容

    var msgExtraInfo = ""  //附加信息

    var createTimeStamp: Long = 0 //消息创建时间

    var isOpened = false//是否已读

    var openTimeStamp: Long = 0//阅读时间



    enum class MessageType(var code: Int) {

        MsgMeiQia(100),//美洽系统消息

        MsgImportant(201),

        MsgOrder(202),

        MsgActivity(302);

        companion object

    }

}
