/*
 * Stand-in for the crash SDK's crash kinds. The stand-in catches no crashes, so it names none.
 */
package com.apm.insight;

public enum CrashType {
}
