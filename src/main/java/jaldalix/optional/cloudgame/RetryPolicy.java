package jaldalix.optional.cloudgame;

import osdk.okhttp3.Response;

public interface RetryPolicy {
	/**
	 * Delay value -1, meaning no next reconnect time is given.
	 */
	long NONE = -1;
	/**
	 * 计算下一次重连时间
	 *
	 * @return 下一次重连时间
	 */
	long nextReconnectDelay();

	/**
	 * 根据 response 计算下一次重连时间
	 *
	 * @param response 请求的 response
	 * @return 下一次重连时间
	 */
	long computeRetryDelay(Response response);

	/**
	 * 重置策略
	 */
	void reset();
}
