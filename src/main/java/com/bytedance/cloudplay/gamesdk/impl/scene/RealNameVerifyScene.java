package com.bytedance.cloudplay.gamesdk.impl.scene;

/**
 * Real-name verification state: the protocol names the consent hints link to, and whether the
 * verified user is an adult.
 */
public final class RealNameVerifyScene {
    public static final String CHILD_PROTOCOL = "儿童个人信息保护规则";
    public static final String IDENTIFICATION_PROTOCOL = "实名认证服务协议";
    public static final String USER_PROTOCOL = "用户协议";
    public static final String PRIVATE_PROTOCOL = "隐私政策";

    public static boolean adult;

    private RealNameVerifyScene() {
    }
}
