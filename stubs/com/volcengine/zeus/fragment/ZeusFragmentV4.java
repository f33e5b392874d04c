/*
 * Stand-in for the Zeus plug-in framework's fragment base. The plug-in's classes and resources are
 * the app's own here, so it is a plain platform fragment.
 */
package com.volcengine.zeus.fragment;

public class ZeusFragmentV4 extends android.app.Fragment {
}
