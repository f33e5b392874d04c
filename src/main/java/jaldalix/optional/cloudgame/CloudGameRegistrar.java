package jaldalix.optional.cloudgame;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public class CloudGameRegistrar {

	/**
	 * 注册事件
	 *
	 * @param listener 事件listener
	 */
	public CloudGameRegistrar(CloudGameListener2 listener) {
		// wrap the listener for the cloudgame plugin
		listener = ((CloudGameListener2) ZeusTransformUtils.wrapperContextForParams(listener, CloudGameListener2.class, "jaldalix.plugin.cloudgame"));

		// Registration is a side effect of construction: each new instance registers its wrapped
		// listener.
		CloudGameManager2.getInstance().register(listener);
	}
}
