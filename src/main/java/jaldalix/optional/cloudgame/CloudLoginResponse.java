/*
 * Gson model of the cloud-game login reply: the log id and a data block that extends
 * CloudGameLoginData with the passport uid and SDK open id. Both toString methods first ask
 * Robust's PatchProxy and return its result when it gives one; otherwise they build their own
 * text.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.ttgame.tob.common.host.base.api.pojo.BaseResponse;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameLoginData;
import com.google.gson.annotations.SerializedName;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class CloudLoginResponse extends BaseResponse {
    public static ChangeQuickRedirect changeQuickRedirect;

    @SerializedName("data")
    public LoginResponseData data;

    @SerializedName("log_id")
    public String logId;

    /**
     * Adds passportUid and sdkOpenId to the inherited access token, anti-addiction flag and
     * remaining time.
     */
    public static class LoginResponseData extends CloudGameLoginData {
        public static ChangeQuickRedirect changeQuickRedirect;

        @SerializedName("passport_uid")
        public long passportUid;

        @SerializedName("sdk_open_id")
        public String sdkOpenId;

        public long getPassportUid() {
            return passportUid;
        }

        public void setPassportUid(long passportUid) {
            this.passportUid = passportUid;
        }

        public String getSdkOpenId() {
            return sdkOpenId;
        }

        public void setSdkOpenId(String sdkOpenId) {
            this.sdkOpenId = sdkOpenId;
        }

        /**
         * Reads the inherited needAntiAddiction field; the result stays false if the read throws,
         * because the finally block returns it.
         */
        public boolean isNeedAntiAddiction() {
            boolean rl = false;
            try {
                rl = super.needAntiAddiction;
            } catch (Throwable ignore) {
            } finally {
                return rl;
            }
        }

        @Override
        public String toString() {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "061bb04921990101cd3d823a28cc6e0d");
            if (proxy != null) {
                return (String) proxy.result;
            }
            // The parent part prints only needAntiAddiction, so the access token and passport uid
            // stay out of this text.
            return "InnerCloudGameLoginData{parent=" + super.toString() + "sdkOpenId='" + this.sdkOpenId + "'}";
        }
    }

    @Override
    public String toString() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "377060f2367b6c892b6cdd3f4d55af16");
        if (proxy != null) {
            return (String) proxy.result;
        }
        // data is printed through its own toString, or as null when the reply had no data block.
        return "LoginResponse{logId='" + this.logId + "', data=" + this.data + "}";
    }
}
