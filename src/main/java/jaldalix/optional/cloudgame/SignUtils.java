/*
 * Builds a request signature from a parameter map and a secret. The keys are sorted, non-empty
 * values are joined as key=value pairs separated by &, the secret is appended as secret=, and the
 * whole string is MD5-hashed to lowercase hex. md5 and toHexString can also be used on their own.
 */
package jaldalix.optional.cloudgame;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

public class SignUtils {
    private static final char[] HEX_SYMBOL = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private static final char[] HEX_SYMBOL_LOWERCASE = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String genParamsSignature(String key, Map<String, ? extends Object> params) {
        Map map = (Map) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "jaldalix.plugin.cloudgame");
        // A null or empty map gives an empty signature, and the secret is not used at all.
        if (map == null || map.isEmpty()) {
            return "";
        }
        int total = map.size();
        String[] keys = new String[total];
        map.keySet().toArray(keys);
        // Keys sort by String.compareTo, which is case-sensitive code-unit order, so uppercase
        // keys come before lowercase ones. The Object overload casts both keys and calls the
        // String version.
        Arrays.sort(keys, new Comparator() {
            public int compare(String left, String right) {
                return left.compareTo(right);
            }

            @Override
            public int compare(Object left, Object right) {
                return compare((String) ZeusTransformUtils.preCheckCast(left, String.class, "jaldalix.plugin.cloudgame"), (String) ZeusTransformUtils.preCheckCast(right, String.class, "jaldalix.plugin.cloudgame"));
            }
        });
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < total; i++) {
            Object value = map.get(keys[i]);
            // A null value, or one whose toString is empty, is skipped together with its key.
            if (value != null && value.toString().length() > 0) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(keys[i]);
                sb.append("=");
                sb.append(value.toString());
            }
        }
        // Example: the map {b=2, a=1, c=} with key s hashes the string a=1&b=2&secret=s. If every
        // value is skipped, the hashed string is &secret= followed by the key.
        sb.append("&secret=");
        sb.append(key);
        return md5(sb.toString(), true);
    }

    public static String md5(String text, boolean lowercase) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            return toHexString(MessageDigest.getInstance("MD5").digest(text.getBytes()), lowercase);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String toHexString(byte[] bytes, boolean lowerCase) {
        StringBuilder ret = new StringBuilder();
        for (byte b : bytes) {
            // The high nibble comes first, so the byte 0x3C produces 3 and then C, or c in
            // lowercase mode.
            ret.append(lowerCase ? HEX_SYMBOL_LOWERCASE[(b & 240) >> 4] : HEX_SYMBOL[(b & 240) >> 4]);
            ret.append(lowerCase ? HEX_SYMBOL_LOWERCASE[b & 15] : HEX_SYMBOL[b & 15]);
        }
        return ret.toString();
    }
}
