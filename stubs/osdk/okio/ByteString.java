/*
 * Stand-in for the maker's relocated copy of Okio's ByteString: an immutable run of bytes, with the
 * members called here.
 */
package osdk.okio;

public final class ByteString {

    public static final ByteString EMPTY = new ByteString(new byte[0]);

    private final byte[] data;

    private ByteString(byte[] data) {
        this.data = data;
    }

    public static ByteString of(byte... data) {
        return new ByteString(data.clone());
    }

    public byte[] toByteArray() {
        return data.clone();
    }
}
