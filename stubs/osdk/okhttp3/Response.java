/*
 * Stand-in for the maker's relocated copy of OkHttp's Response: the status line of the HTTP answer
 * to a websocket handshake, with the members called here.
 */
package osdk.okhttp3;

public final class Response {

    private final int code;
    private final String message;

    public Response(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }
}
