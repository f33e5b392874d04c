/*
 * Models a payment response. Its data section carries an order id, an outer order id and an SDK
 * parameter string, and Gson maps these from JSON keys through the SerializedName annotations.
 * Each type also has the code and message fields inherited from BaseResponse. Both toString
 * methods first call PatchProxy.proxy and return its result when it is non-null; otherwise they
 * build a one-line dump of the fields.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.ttgame.tob.common.host.base.api.pojo.BaseResponse;
import com.google.gson.annotations.SerializedName;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.Serializable;

public class DirectPayResponse extends BaseResponse implements Serializable {
    /**
     * Passed to every PatchProxy.proxy call in this class. The method body runs only when that
     * call returns null.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Gson fills this from the JSON key data. It stays null when the key is absent.
     */
    @SerializedName("data")
    public DirectPayResponseData data;

    public static class DirectPayResponseData {
        public static ChangeQuickRedirect changeQuickRedirect;

        @SerializedName("order_id")
        public String orderId;

        @SerializedName("out_order_id")
        public String outOrderId;

        @SerializedName("sdk_param")
        public String sdkParam;

        @Override
        public String toString() {
            // A non-null proxy result ends the method, and the result object is returned as the
            // string.
            PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "812a4bb269f0c087cd6efd8ddf9c661c");
            if (patchProxyResult != null) {
                return (String) patchProxyResult.result;
            }
            // Each field is quoted, so a missing field prints as 'null' inside the quotes.
            return "CloudgamingDirectPayResponseData{orderId='" + this.orderId + "', outOrderId='" + this.outOrderId + "', sdkParam='" + this.sdkParam + "'}";
        }
    }

    @Override
    public String toString() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "8a166e4d290aaa0668441122f08a43e6");
        if (patchProxyResult != null) {
            return (String) patchProxyResult.result;
        }
        // The nested data is printed through DirectPayResponseData.toString, or as null when the
        // response had none.
        return "DirectPayResponse{data=" + this.data + ", code=" + this.code + ", message='" + this.message + "'}";
    }
}
