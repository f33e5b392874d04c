/*
 * Models a login response whose data object holds a single token, read by Gson from the token key,
 * next to the code and message inherited from BaseResponse. Each toString returns the PatchProxy
 * result when it is non-null and otherwise formats the fields.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.ttgame.tob.common.host.base.api.pojo.BaseResponse;
import com.google.gson.annotations.SerializedName;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class LoginResponse
  extends BaseResponse
{
  public static ChangeQuickRedirect changeQuickRedirect;
  
  /**
   * Filled from the JSON key data. It stays null when the response carries no data object.
   */
  @SerializedName("data")
  public LoginResponse.TokenData tokenData;
  
  @Override
  public String toString()
  {
    PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "1cf1852877610827a2e4a8b0845b08c5");
    if (localPatchProxyResult != null) {
      return (String)localPatchProxyResult.result;
    }
    // The token text appears in this output through TokenData.toString.
    return "LoginResponse{code=" + this.code + ", message=" + this.message + ", data=" + this.tokenData + '}';
  }
  
  public static class TokenData
  {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Read from the JSON key token. It is null if the key is missing.
     */
    @SerializedName("token")
    public String token;
    
    @Override
    public String toString()
    {
      PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "8137ab0f705c8504a6bba36d0dbf9c42");
      if (localPatchProxyResult != null) {
        return (String)localPatchProxyResult.result;
      }
      return "InnerMockTokenData{token='" + this.token + '}';
    }
  }
}
