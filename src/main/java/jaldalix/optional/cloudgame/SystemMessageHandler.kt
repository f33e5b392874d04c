/*
 * Base for system message handlers: it stores an injected MessageSdk, which stays null until
 * injectMessageSdk runs, and leaves receiving messages and send results to subclasses.
 */
package jaldalix.optional.cloudgame

abstract class SystemMessageHandler {

    var msgSdk: MessageSdk? = null

    open fun injectMessageSdk(msgSdk: MessageSdk) {
        this.msgSdk = msgSdk
    }

    /**
     * 收到消息回调
     *
     * @param cloudMsg    消息内容
     */
    abstract fun onReceive(userId: String, cloudMsg: CloudMessage)

    /**
     * 发送消息结果回调
     */
    abstract fun onSendResult(code: Int, messageId: String, sentUserId: String)

}
