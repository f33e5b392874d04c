/*
 * Stand-in for the cloud-game OSDK server (the host maker's own, not rebuilt): the endpoints the
 * plug-in calls, registered on the PlatformServer. It holds accounts, cloud tokens and sessions,
 * each player's saved custom config, device data and pay orders, and the games' mini APKs, and
 * answers from them. The example and the tests add the accounts, device data and games.
 */
package platform;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OsdkEndpoints {

    /** The login of a player under anti-addiction outside the hours allowed. */
    public static final int CODE_LOGIN_RESTRICTED = 101101;
    public static final int CODE_BAD_TOKEN = 1001;
    public static final int CODE_BAD_PARAMS = 1002;

    static final class Account {
        boolean minor;
        boolean restricted;
        long remainingTime;
        final long passportUid;
        final String openId;
        String customConfig = "";
        Map<String, Object> deviceInfo;

        Account(long passportUid, String openId) {
            this.passportUid = passportUid;
            this.openId = openId;
        }
    }

    private static final String[] DEVICE_FIELDS = {"res", "did", "ip", "ua", "click_id", "ad_channel", "os_type",
            "app_version", "device_model", "device_type", "encrypt_oaid", "encrypt_android_id", "encrypt_imei",
            "encrypt_idfa", "encrypt_caid", "ocean_channel", "extra_info"};

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> cloudTokens = new LinkedHashMap<>();
    private final Map<String, String> sessions = new LinkedHashMap<>();
    private final Map<String, String> miniApks = new LinkedHashMap<>();
    public final List<Map<String, String>> orders = new CopyOnWriteArrayList<>();
    private long nextUid = 10001;

    public void register(PlatformServer s) {
        s.handle("/osdk/common/osdk_trace_report/", r -> PlatformServer.body(0, "success", null));
        s.handle("/open/hot_patch/config/get", r -> mockToken(r.query.get("account_id")));
        s.handle("/osdk/account/cloudgaming/login", r -> login(PlatformServer.parseQuery(r.body)));
        s.handle("/osdk/payment/cloudgaming/direct_create_order", r -> createOrder(PlatformServer.parseQuery(r.body)));
        s.handle("/osdk/cloudgaming/custom_config/query", r -> queryConfig(PlatformServer.parseQuery(r.body)));
        s.handle("/osdk/cloudgaming/custom_config/save", r -> saveConfig(PlatformServer.parseQuery(r.body)));
        s.handle("/osdk/cloudgaming/device_info/get", r -> deviceInfo(PlatformServer.parseQuery(r.body)));
        s.handle("/game_query/cloud_game_info/query", r -> gameInfo(r.query.get("game_id")));
    }

    /**
     * Adds a player. A minor plays under anti-addiction with remainingTime seconds left; a
     * restricted one cannot log in now. Returns a cloud token of the player, as the launcher
     * would hand it to the game.
     */
    public synchronized String addAccount(String accountId, boolean minor, boolean restricted, long remainingTime) {
        Account account = new Account(nextUid++, "open_" + accountId);
        account.minor = minor;
        account.restricted = restricted;
        account.remainingTime = remainingTime;
        accounts.put(accountId, account);
        return issueCloudToken(accountId);
    }

    /** The device data the server holds for the player (keys as the device-info answer has them). */
    public synchronized void putDeviceInfo(String accountId, Map<String, Object> info) {
        accounts.get(accountId).deviceInfo = new LinkedHashMap<>(info);
    }

    /** The mini APK of a game, by its "gameId###subChannel". */
    public synchronized void putMiniApk(String gameId, String packageName) {
        miniApks.put(gameId, packageName);
    }

    private synchronized String issueCloudToken(String accountId) {
        String token = "ct_" + UUID.randomUUID();
        cloudTokens.put(token, accountId);
        return token;
    }

    private String mockToken(String accountId) {
        synchronized (this) {
            if (accountId == null || !accounts.containsKey(accountId)) {
                return PlatformServer.body(CODE_BAD_PARAMS, "unknown account", null);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", issueCloudToken(accountId));
        return PlatformServer.body(0, "success", data);
    }

    private synchronized String login(Map<String, String> form) {
        String accountId = cloudTokens.get(form.get("cloud_game_token"));
        if (accountId == null) {
            return PlatformServer.body(CODE_BAD_TOKEN, "invalid cloud token", null);
        }
        Account account = accounts.get(accountId);
        if (account.restricted) {
            return PlatformServer.body(CODE_LOGIN_RESTRICTED, "login restricted by anti-addiction", null);
        }
        String session = "st_" + UUID.randomUUID();
        sessions.put(session, accountId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("access_token", session);
        data.put("need_anti_addiction", account.minor);
        data.put("remaining_time", account.remainingTime);
        data.put("passport_uid", account.passportUid);
        data.put("sdk_open_id", account.openId);
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("code", 0);
        b.put("message", "success");
        b.put("data", data);
        b.put("log_id", UUID.randomUUID().toString());
        return new com.google.gson.Gson().toJson(b);
    }

    /** An order of the player whose session token is sent, for the amount and game order given. */
    private synchronized String createOrder(Map<String, String> form) {
        String accountId = sessions.get(form.get("cloud_game_token"));
        if (accountId == null) {
            return PlatformServer.body(CODE_BAD_TOKEN, "not logged in", null);
        }
        String outOrderId = form.get("out_order_id");
        String amount = form.get("amount");
        if (outOrderId == null || amount == null) {
            return PlatformServer.body(CODE_BAD_PARAMS, "out_order_id and amount are required", null);
        }
        Map<String, String> order = new LinkedHashMap<>(form);
        order.put("order_id", "ord_" + (orders.size() + 1));
        order.put("account_id", accountId);
        orders.add(order);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_id", order.get("order_id"));
        data.put("out_order_id", outOrderId);
        data.put("sdk_param", new com.google.gson.Gson().toJson(order));
        return PlatformServer.body(0, "success", data);
    }

    /** The player of a session token or a cloud token. */
    private Account player(Map<String, String> form) {
        String token = form.get("cloud_game_token");
        String accountId = sessions.containsKey(token) ? sessions.get(token) : cloudTokens.get(token);
        return accountId == null ? null : accounts.get(accountId);
    }

    private synchronized String queryConfig(Map<String, String> form) {
        Account account = player(form);
        if (account == null) {
            return PlatformServer.body(CODE_BAD_TOKEN, "invalid token", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("custom_config", account.customConfig);
        data.put("save_interval_ms", 3000);
        data.put("max_config_length", 1024);
        return PlatformServer.body(0, "success", data);
    }

    private synchronized String saveConfig(Map<String, String> form) {
        Account account = player(form);
        if (account == null) {
            return PlatformServer.body(CODE_BAD_TOKEN, "invalid token", null);
        }
        account.customConfig = form.getOrDefault("custom_config", "");
        return PlatformServer.body(0, "success", null);
    }

    private synchronized String deviceInfo(Map<String, String> form) {
        Account account = player(form);
        if (account == null || account.deviceInfo == null) {
            return PlatformServer.body(CODE_BAD_TOKEN, "no device info for this token", null);
        }
        // Every field is answered; the ones the server does not hold are empty.
        Map<String, Object> info = new LinkedHashMap<>();
        for (String key : DEVICE_FIELDS) {
            info.put(key, "");
        }
        info.putAll(account.deviceInfo);
        return PlatformServer.body(0, "success", info);
    }

    private synchronized String gameInfo(String gameId) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("mini_apk_package_name", miniApks.get(gameId));
        return PlatformServer.body(0, "success", data);
    }
}
