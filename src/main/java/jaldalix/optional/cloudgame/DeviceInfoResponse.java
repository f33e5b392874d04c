/*
 * Gson reads the server's answer into this class: the "data" object becomes a DeviceInfo, and code
 * and message come from BaseResponse. Every DeviceInfo field is a String except loginFree, so a
 * missing key leaves null, or false for loginFree. toString prints the status and only part of the
 * info.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.ttgame.tob.common.host.base.api.pojo.BaseResponse;
import com.google.gson.annotations.SerializedName;

/**
 * The device-info server's answer: the player's device data for ads attribution.
 */
public class DeviceInfoResponse extends BaseResponse {

    /**
     * Null when the answer has no "data" object; getInfo then returns null.
     */
    @SerializedName("data")
    private DeviceInfo info;

    public DeviceInfo getInfo() {
        return info;
    }

    @Override
    public String toString() {
        // code and message are the inherited BaseResponse fields; info prints through
        // DeviceInfo.toString, or as null.
        return "DeviceInfoResponse{code=" + code + ", message=" + message + ", info=" + info + '}';
    }

    /**
     * Each field is filled from the JSON key in its SerializedName, not from its Java name; for
     * example, click_id fills clickId.
     */
    public static class DeviceInfo {
        @SerializedName("res")
        private String res;
        @SerializedName("did")
        private String did;
        @SerializedName("ip")
        private String ip;
        @SerializedName("ua")
        private String ua;
        @SerializedName("click_id")
        private String clickId;
        @SerializedName("ad_channel")
        private String adChannel;
        @SerializedName("os_type")
        private String osType;
        @SerializedName("app_version")
        private String appVersion;
        @SerializedName("device_model")
        private String deviceModel;
        @SerializedName("device_type")
        private String deviceType;
        /**
         * The encrypt_ values are kept exactly as the server sends them; nothing here decodes
         * them.
         */
        @SerializedName("encrypt_oaid")
        private String encryptOaid;
        @SerializedName("encrypt_android_id")
        private String encryptAndroidId;
        @SerializedName("encrypt_imei")
        private String encryptImei;
        @SerializedName("encrypt_idfa")
        private String encryptIdfa;
        @SerializedName("encrypt_caid")
        private String encryptCaid;
        @SerializedName("ocean_channel")
        private String oceanChannel;
        @SerializedName("extra_info")
        private String extraInfo;
        /** True when the app may hand out this info before the player has logged in. */
        @SerializedName("login_free")
        private boolean loginFree;

        /**
         * The getters and setters below just read and write the Gson-filled fields; the setters
         * let code replace a value after parsing.
         */
        public String getRes() {
            return res;
        }

        public void setRes(String res) {
            this.res = res;
        }

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getUa() {
            return ua;
        }

        public void setUa(String ua) {
            this.ua = ua;
        }

        public String getClickId() {
            return clickId;
        }

        public void setClickId(String clickId) {
            this.clickId = clickId;
        }

        public String getAdChannel() {
            return adChannel;
        }

        public void setAdChannel(String adChannel) {
            this.adChannel = adChannel;
        }

        public String getOsType() {
            return osType;
        }

        public void setOsType(String osType) {
            this.osType = osType;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        /**
         * From deviceType on, the fields have getters only. Gson still fills them, because it sets
         * fields by reflection rather than through setters.
         */
        public String getDeviceType() {
            return deviceType;
        }

        public String getEncryptOaid() {
            return encryptOaid;
        }

        public String getEncryptAndroidId() {
            return encryptAndroidId;
        }

        public String getEncryptImei() {
            return encryptImei;
        }

        public String getEncryptIdfa() {
            return encryptIdfa;
        }

        public String getEncryptCaid() {
            return encryptCaid;
        }

        public String getOceanChannel() {
            return oceanChannel;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        /**
         * False both when the server sends false and when login_free is absent.
         */
        public boolean isLoginFree() {
            return loginFree;
        }

        @Override
        public String toString() {
            // deviceType, the encrypt fields, oceanChannel and extraInfo are left out of this
            // text.
            return "DeviceInfo{res=" + res + ", did=" + did + ", ip=" + ip + ", ua=" + ua + ", clickId=" + clickId
                    + ", adChannel=" + adChannel + ", osType=" + osType + ", appVersion=" + appVersion
                    + ", deviceModel=" + deviceModel + ", loginFree=" + loginFree + '}';
        }
    }
}
