package jaldalix.optional.cloudgame;

import android.content.Context;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public class ContextUtils {
    public static ClassLoader getClassLoader() {
        return ContextUtils.class.getClassLoader();
    }

    /**
     * Passes the context through ZeusTransformUtils under the name jaldalix.plugin.cloudgame and
     * returns the result.
     */
    public static Context wrapContext(Context context) {
        return (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
    }
}
