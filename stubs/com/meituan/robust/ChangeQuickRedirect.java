/*
 * Stand-in for Meituan Robust's ChangeQuickRedirect, the hook a hot patch installs in a class.
 * Nothing installs one here.
 */
package com.meituan.robust;

public interface ChangeQuickRedirect {
}
