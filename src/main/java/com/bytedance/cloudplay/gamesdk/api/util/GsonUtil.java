/*
 * Holds one shared Gson, built once in a static block with custom handling of numbers read into
 * untyped Object positions. When GsonBuilder offers setObjectToNumberStrategy, that setter is
 * called reflectively; otherwise a default Gson has its built-in Object adapter factory swapped
 * for NumberTypeAdapter.FACTORY. The fromJson overloads print errors and return null instead of
 * throwing.
 */
package com.bytedance.cloudplay.gamesdk.api.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.Primitives;
import com.google.gson.internal.bind.ObjectTypeAdapter;
import com.google.gson.stream.JsonReader;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.optional.cloudgame.NumberTypeAdapter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class GsonUtil {
    private static Gson gson;
    
    static {
        try {
            Method setObjectToNumberStrategy = getObjectToNumberStrategyMethod();
            if (setObjectToNumberStrategy == null) {
                // Assigned before the reflective patch, so a failure in the patch still leaves a
                // usable default instance.
                gson = new GsonBuilder().create();
                Field factoriesField = Gson.class.getDeclaredField("factories");
                factoriesField.setAccessible(true);
                Object oldFactories = factoriesField.get(gson);
                Class<?>[] declaredClasses = Collections.class.getDeclaredClasses();
                for (Class<?> c : declaredClasses) {
                    // The backing field is declared on UnmodifiableList, so the loop finds that
                    // class by name and can read the field even when the wrapper Gson holds is a
                    // subclass of it.
                    if ("java.util.Collections$UnmodifiableList".equals(c.getName())) {
                        Field listField = c.getDeclaredField("list");
                        listField.setAccessible(true);
                        // The unwrapped list is the one this Gson consults, so changing it changes
                        // how this instance picks adapters.
                        List<Object> allFactories = (List<Object>) ZeusTransformUtils.preCheckCast(listField.get(oldFactories), List.class, "jaldalix.plugin.cloudgame");
                        int idx = allFactories.indexOf(ObjectTypeAdapter.FACTORY);
                        allFactories.set(idx, NumberTypeAdapter.FACTORY); //替换成自己实现的factory
                        break;
                    }
                }
            } else {
                GsonBuilder builder = new GsonBuilder();
                // The policy constant is fetched by reflection like its setter; LONG_OR_DOUBLE
                // turns 3 into a Long and 3.5 into a Double.
                Object defaultStrategy = ZeusTransformUtils.forName("com.google.gson.ToNumberPolicy", "jaldalix.plugin.cloudgame").getField("LONG_OR_DOUBLE").get(null);
                setObjectToNumberStrategy.setAccessible(true);
                setObjectToNumberStrategy.invoke(builder, defaultStrategy);
                gson = builder.create();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, after printing the error, when the ToNumberStrategy class or the setter cannot
     * be found; that null selects the fallback path.
     */
    private static Method getObjectToNumberStrategyMethod() {
        Method setObjectToNumberStrategy = null;
        try {
            setObjectToNumberStrategy = GsonBuilder.class.getDeclaredMethod("setObjectToNumberStrategy", ZeusTransformUtils.forName("com.google.gson.ToNumberStrategy", "jaldalix.plugin.cloudgame"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return setObjectToNumberStrategy;
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {

        try {
            // Only JsonSyntaxException is caught here; other runtime exceptions from Gson reach
            // the caller.
            return gson.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static <T> T fromJson(InputStream inputStream, Class<T> classOfT) {
        try {
            // The stream is wrapped but never closed here, so the caller still owns it.
            JsonReader reader = new JsonReader(new InputStreamReader(inputStream));

            // Primitives.wrap makes the cast work for primitive targets: with int.class the class
            // used is Integer.class, which can cast the boxed Integer Gson returns, while
            // int.class.cast would throw.
            return Primitives.wrap(classOfT).cast(gson.fromJson(reader, classOfT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        // The target type passes through ZeusTransformUtils.wrapperContextForParams before Gson
        // sees it; the result is cast to T unchecked, so a mismatch shows up only where the caller
        // uses the value.
        Type wrapperType = (Type) ZeusTransformUtils.wrapperContextForParams(typeOfT, Type.class, "jaldalix.plugin.cloudgame");
        try {
            return (T) gson.fromJson(json, wrapperType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
