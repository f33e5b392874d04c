/*
 * Checks that SPUtils.getToken reads the token from the user_info JSON kept in the miniapk_sp
 * preferences, returning null beforehand and tk-1 once the SDK is initialised.
 */
package com.bytedance.cloudplay.gamesdk.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {

    @Test
    public void tokenIsNullBeforeInitThenReadFromTheStoredUserInfo() {
        assertNull(SPUtils.getToken());
        Application app = RuntimeEnvironment.getApplication();
        // The write uses commit(), which completes before returning, so the stored user info is in
        // place before init runs.
        app.getSharedPreferences("miniapk_sp", Context.MODE_PRIVATE).edit()
                .putString("user_info", "{\"token\":\"tk-1\"}").commit();
        ByteCloudGameSdk.inst().init(app, "42", "identify-1", result -> { });
        assertEquals("tk-1", SPUtils.getToken());
    }
}
