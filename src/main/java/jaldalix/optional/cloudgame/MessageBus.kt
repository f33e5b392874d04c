package jaldalix.optional.cloudgame

import com.bytedance.cloudplay.gamesdk.impl.ByteCloudGameSdkImpl
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.GameCustomMessage
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageHandler
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Game custom messages between the game and the launcher (the cloud client on the player's side),
 * sent and received through the message SDK as {"action":"game_custom_message","type":..,"data":..}.
 */
class MessageBus private constructor() : SystemMessageHandler() {

    private val handlers = CopyOnWriteArrayList<MessageHandler>()

    // The SDK hands every message from the client users to its system message handlers.
    init {
        ByteCloudGameSdkImpl.mSystemMessageHandlerMap[NAME] = this
    }

    fun addMessageHandler(handler: MessageHandler) {
        handlers.addIfAbsent(handler)
    }

    fun sendMessage(message: GameCustomMessage, callback: MessageCallback?) {
        val text = JSONObject()
        text.put("action", ACTION)
        text.put("type", message.type)
        text.put("data", message.data)
        // The message SDK answers null while it has no connection.
        val sent = MsgSdkFacade.getInstance().request(text.toString(), null, 0)
        if (sent != null) {
            callback?.onSuccess()
        } else {
            callback?.onFail(CODE_NOT_CONNECTED, "message sdk not connected")
        }
    }

    // Messages of other shapes belong to the other handlers of the message SDK.
    override fun onReceive(userId: String, cloudMsg: CloudMessage) {
        val json = runCatching { JSONObject(cloudMsg.message ?: "") }.getOrNull() ?: return
        if (json.optString("action") != ACTION) {
            return
        }
        val message = GameCustomMessage(json.optString("type"), json.optString("data"))
        handlers.forEach { it.onMessage(message) }
    }

    override fun onSendResult(code: Int, messageId: String, sentUserId: String) {
    }

    companion object {
        private const val NAME = "MessageBus"
        private const val ACTION = "game_custom_message"
        private const val CODE_NOT_CONNECTED = -1

        val instance = MessageBus()
    }
}
