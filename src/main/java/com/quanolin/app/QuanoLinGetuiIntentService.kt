/*
 * Handles Getui push SDK callbacks: the client id is persisted, each arriving notification is
 * added to local notification history, and a click opens the app on its notifications destination.
 * The history entry and the click launch share the key "getui-" plus messageId, so changing one
 * means changing the other. Payload, online-state, command-result and service-pid callbacks do
 * nothing.
 */
package com.quanolin.app

import android.content.Context
import android.content.Intent
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage

class QuanoLinGetuiIntentService : GTIntentService() {
    /**
     * Hands the SDK-assigned client id to PushRegistrationStore for persistence.
     */
    override fun onReceiveClientId(context: Context, clientid: String) {
        PushRegistrationStore(context).saveGetuiCid(clientid)
    }

    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) = Unit

    override fun onNotificationMessageArrived(context: Context, msg: GTNotificationMessage) {
        // The "getui-" id must match the requestId built on click. Blank or null titles fall
        // back to a fixed label.
        NotificationHistoryStore(context).append(
            "getui-${msg.messageId}",
            msg.title.orEmpty().ifBlank { "雪屋通知" },
            msg.content.orEmpty(),
            "push",
        )
    }

    override fun onNotificationMessageClicked(context: Context, msg: GTNotificationMessage) {
        // NEW_TASK is required because this context is a service, not an Activity, and Android
        // rejects such launches without it.
        context.startActivity(
            appLaunchIntent(
                context,
                AppLaunchTarget(
                    destination = "notifications",
                    requestId = "getui-${msg.messageId}",
                ),
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }

    override fun onReceiveOnlineState(context: Context, online: Boolean) = Unit

    override fun onReceiveCommandResult(context: Context, cmdMessage: GTCmdMessage) = Unit

    override fun onReceiveServicePid(context: Context, pid: Int) = Unit
}
