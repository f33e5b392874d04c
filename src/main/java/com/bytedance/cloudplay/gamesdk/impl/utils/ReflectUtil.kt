package com.bytedance.cloudplay.gamesdk.impl.utils

import java.lang.reflect.Method

/**
 * Calls a Kotlin extension function by its name. Extension functions compile to static methods
 * whose first parameter is the receiver; they are looked up in the extension files listed here.
 */
object ReflectUtil {
    private const val TAG = "ReflectUtil"

    private val EXTENSION_FILES = listOf(
        "com.bytedance.cloudplay.gamesdk.impl.ByteCloudGameSdkImplExtKt",
        "com.bytedance.cloudplay.gamesdk.impl.scene.SceneExtensionsKt"
    )

    /**
     * Calls an extension function that must exist; a missing one is an error.
     */
    @JvmStatic
    fun callExtensionFunction(receiver: Any, name: String, vararg args: Any?): Any? {
        val method = find(receiver, name, args)
            ?: throw NoSuchMethodException("extension $name for ${receiver.javaClass.name}")
        return method.invoke(null, receiver, *args)
    }

    /**
     * Calls an extension hook of a scene if this environment has one; without it nothing happens.
     */
    @JvmStatic
    fun callExtensionFunctionInEnv(receiver: Any, name: String, vararg args: Any?): Any? {
        val method = find(receiver, name, args)
        if (method == null) {
            LogUtils.d(TAG, "no extension $name for ${receiver.javaClass.simpleName}")
            return null
        }
        return method.invoke(null, receiver, *args)
    }

    /** The methods of the extension files, read once. */
    private val extensionMethods: List<Method> by lazy {
        EXTENSION_FILES.flatMap { fileName ->
            try {
                Class.forName(fileName).declaredMethods.onEach { it.isAccessible = true }.asList()
            } catch (e: ClassNotFoundException) {
                emptyList()
            }
        }
    }

    private fun find(receiver: Any, name: String, args: Array<out Any?>): Method? =
        extensionMethods.firstOrNull { method ->
            val types = method.parameterTypes
            method.name == name && types.size == args.size + 1 && types[0].isInstance(receiver)
                    && args.indices.all { fits(types[it + 1], args[it]) }
        }

    private fun fits(type: Class<*>, arg: Any?): Boolean {
        if (arg == null) return !type.isPrimitive
        return (if (type.isPrimitive) type.kotlin.javaObjectType else type).isInstance(arg)
    }
}
