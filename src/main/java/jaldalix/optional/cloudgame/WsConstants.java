/*
 * Holds integer constants for connection states, error codes and WebSocket close codes, plus the
 * strings used as close reasons.
 */
package jaldalix.optional.cloudgame;

public class WsConstants {

	/**
	 * States run from 0 to 6 without gaps, so each state has its own value.
	 */
	public static final int STATE_NONE = 0;

	public static final int STATE_CONNECTING = 1;

	public static final int STATE_CONNECTED = 2;

	public static final int STATE_CLOSING = 3;

	public static final int STATE_CLOSED = 4;

	public static final int STATE_RECONNECTING = 5;

	public static final int STATE_FAILED = 6;

	/**
	 * Apart from SUCCESS, the codes from 404 to 417, together with 510 and 511, use the numbers of
	 * the matching HTTP status codes.
	 */
	public class ErrorCodes {
		public static final int SUCCESS = 0;

		public static final int NOT_FOUND = 404;
		public static final int CONFLICT = 409;
		public static final int GONE = 410;
		public static final int LENGTH_REQUIRED = 411;
		public static final int PRECONDITION_FAILED = 412;
		public static final int PAYLOAD_TOO_LARGE = 413;

		public static final int URI_TOO_LONG = 414;

		public static final int UNSUPPORTED_MEDIA_TYPE = 415;

		public static final int RANGE_NOT_SATISFIABLE = 416;

		public static final int EXPECTATION_FAILED = 417;
		public static final int NOT_EXTENDED = 510;
		public static final int NETWORK_AUTH_REQUIRED = 511;

		public static final int ERROR_CODE_512 = 512;

		public static final int ERROR_CODE_513 = 513;

		public static final int ERROR_CODE_514 = 514;
	}


	/**
	 * 1000 and 1001 are the WebSocket close codes for a normal closure and for an endpoint going
	 * away.
	 */
	public class CloseCodes {

		public static final int NORMAL_CLOSURE = 1000;
		public static final int GOING_AWAY = 1001;

		CloseCodes() {}
	}

	public class CloseReasons {

		public static final String NORMAL_CLOSE_REASON = "normal close";
		public static final String ABNORMAL_CLOSE_REASON = "abnormal close";

		CloseReasons() {}
	}

}
