/*
 * Checks that the signature equals the lowercase hex MD5 of "a=1&secret=k": the pair b with its
 * empty value is left out along with its separator, and secret=k follows the remaining pair.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SignUtilsTest {

    @Test
    public void leavesOutAnEmptyLastValueWithItsSeparator() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("b", "");
        params.put("a", "1");

        byte[] digest = MessageDigest.getInstance("MD5").digest("a=1&secret=k".getBytes("UTF-8"));
        // A positive BigInteger formatted with %032x keeps leading zeros, so the expected hex is
        // always 32 digits.
        assertEquals(String.format("%032x", new BigInteger(1, digest)), SignUtils.genParamsSignature("k", params));
    }
}
