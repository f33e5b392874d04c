/*
 * Small helpers: random UUID strings, a duplicate of the descriptor behind a MemoryFile, and the
 * lowercase MD5 hex of a string. Failures are printed and returned as null or an empty string
 * rather than thrown.
 */
package jaldalix.optional.cloudgame;

import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.FileDescriptor;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class MiscUtils {
    public static final String TAG = "ByteMsg";

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static ParcelFileDescriptor dupFileDescriptor(MemoryFile memoryFile) {
        ParcelFileDescriptor pfd = null;
        try {
            // getFileDescriptor is reached through reflection. Any exception leaves pfd null; on
            // success the caller owns the duplicated descriptor and must close it.
            pfd = ParcelFileDescriptor.dup((FileDescriptor) ZeusTransformUtils.preCheckCast(MemoryFile.class.getDeclaredMethod("getFileDescriptor", new Class[0]).invoke(memoryFile, new Object[0]), FileDescriptor.class, "jaldalix.plugin.cloudgame"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pfd;
    }

    public static String md5Hex(String input) {
        // Null or empty input returns an empty string, which is also what a missing MD5 algorithm
        // returns.
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        try {
            String ret = "";
            for (byte b : MessageDigest.getInstance("MD5").digest(input.getBytes())) {
                // b & 255 turns the signed byte into a value from 0 to 255, so -1 becomes ff. A
                // single hex digit gets a leading zero, which keeps every byte at exactly two
                // characters.
                String part = Integer.toHexString(b & 255);
                if (part.length() == 1) {
                    part = "0" + part;
                }
                ret = ret + part;
            }
            return ret;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
