/*
 * Wraps a single shared Gson instance for parsing from strings, streams or reflective Types, and
 * for serialising objects back to strings. The parse methods print the exception and return null
 * when Gson throws what they catch. A null result can therefore mean either JSON null or a failed
 * parse.
 */
package jaldalix.optional.cloudgame;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.Primitives;
import com.google.gson.stream.JsonReader;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class JsonUtils {
    /**
     * One Gson instance is shared by every call in this class.
     */
    private static Gson gson = new Gson();

    /**
     * Catches only JsonSyntaxException; any other exception from Gson reaches the caller, unlike
     * the two overloads below, which catch Exception.
     */
    public static <T> T fromJson(String json, Class<T> klass) {
        try {
            return gson.fromJson(json, klass);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJson(InputStream inputStream, Class<T> klass) {
        try {
            // Primitives.wrap maps a primitive class to its wrapper so the cast succeeds; for
            // example int.class becomes Integer.class. The reader uses the default charset and is
            // left open, so the caller keeps ownership of the stream.
            return Primitives.wrap(klass).cast(gson.fromJson(new JsonReader(new InputStreamReader(inputStream)), klass));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {

        // The Type is wrapped before Gson uses it.
        type = (Type) ZeusTransformUtils.wrapperContextForParams(type,Type.class,"jaldalix.plugin.cloudgame");
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null object is serialised by Gson as the string "null".
     */
    public static <T> String toJson(T object) {
        return gson.toJson(object);
    }

}
