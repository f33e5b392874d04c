package jaldalix.optional.cloudgame;

import com.cloudplay.messagesdk.entity.MessageInfo;

public interface MessageListener {
  void onMessage(MessageInfo messageInfo);
}
