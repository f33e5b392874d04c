/*
 * Callback that takes each incoming MessageInfo through onMessage.
 */
package jaldalix.optional.cloudgame;

import com.cloudplay.messagesdk.entity.MessageInfo;

public interface MessageHandler {
  void onMessage(MessageInfo messageInfo);
}
