/*
 * Stand-in for Meituan Robust's PatchProxyResult: the value a patch returns in place of a method.
 */
package com.meituan.robust;

public class PatchProxyResult {
    public boolean isSupported;
    public Object result;
}
