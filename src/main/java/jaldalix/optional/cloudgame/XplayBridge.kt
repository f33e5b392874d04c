package jaldalix.optional.cloudgame

/**
 * Sends raw messages to the Xplay launcher, the cloud client on the player's side, through the
 * message SDK.
 */
object XplayBridge {

    /**
     * Returns the message id, or null when the message SDK has no connection (outside the cloud or
     * in mock mode).
     */
    fun sendMessage(message: String): String? {
        return MsgSdkFacade.getInstance().request(message, null, 0)?.mid
    }
}
