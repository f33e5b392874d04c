/*
 * Stand-in for Meituan Robust's PatchProxy (hot-patch instrumentation). No patch is ever installed
 * here, so every patched method runs its original body.
 */
package com.meituan.robust;

public final class PatchProxy {

    private PatchProxy() {
    }

    /** Returns the patch's result, or null when no patch applies: always null here. */
    public static PatchProxyResult proxy(Object[] args, Object receiver, ChangeQuickRedirect redirect,
                                         boolean isStatic, String methodId) {
        return null;
    }
}
