/*
 * Shows a health-restriction screen inside the cloud-game plugin and lets the user leave it.
 * onCreateView inflates one layout, onViewCreated picks the title and tips text from the
 * fragment's arguments, and onClick on the exit button either ends the cloud session or quits the
 * app. Each lifecycle and click method first passes the call to PatchProxy and returns early when
 * that yields a result. Resource ids are always resolved by type and name through
 * ZeusTransformUtils.mapRes before use.
 */
package jaldalix.optional.cloudgame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.ttgame.tob.common.host.framework.lifecycle.ActivityLifecycleManager;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.fragment.ZeusFragmentV4;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.plugin.cloudgame.R;

public class CloudGameHealthFragment
  extends ZeusFragmentV4
  implements View.OnClickListener
{
  private static final String TAG = "CloudGameHealthFragment";
  public static ChangeQuickRedirect changeQuickRedirect;
  
  /**
   * Returns the same package string that is passed to inflate and preCheckCast below.
   */
  public static String _GET_PLUGIN_PKG()
  {
    return "jaldalix.plugin.cloudgame";
  }
  
  @Override
  public void onClick(View paramView)
  {
    // A non-null PatchProxy result means the call was already handled, so the normal body is
    // skipped.
    if (PatchProxy.proxy(new Object[] { paramView }, this, changeQuickRedirect, false, "1d1fc206a0a6d1b39b4df7d384154a62") != null) {
      return;
    }
    // Clicks on any other view are ignored.
    if (paramView.getId() == ZeusTransformUtils.mapRes(R.id.btn_exit, "id", "btn_exit")) {
      // A running cloud session is ended. If ending it throws, the app is quit instead, so the
      // button always leads to an exit.
      if (CgEnvService.INSTANCE.isRunningCloud()) {
        try
        {
          CgEnvService.INSTANCE.exitCloud();
        }
        catch (Throwable localThrowable)
        {
          ActivityLifecycleManager.getInstance().exitApp();
        }
      } else {
        ActivityLifecycleManager.getInstance().exitApp();
      }
    }
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    if (PatchProxy.proxy(new Object[] { paramBundle }, this, changeQuickRedirect, false, "7b7a64cab28dd9ab9be5e3920490a9dc") != null) {
      return;
    }
    super.onCreate(paramBundle);
  }
  
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[] { paramLayoutInflater, paramViewGroup, paramBundle }, this, changeQuickRedirect, false, "9383148a6f8c89a83c8e1edb6eaa7b3a");
    if (localPatchProxyResult != null) {
      return (View)localPatchProxyResult.result;
    }
    int layoutId = ZeusTransformUtils.mapRes(R.layout.fragment_cloud_game_login_fail, "layout", "fragment_cloud_game_login_fail");
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return ZeusTransformUtils.inflate(paramLayoutInflater, layoutId, paramViewGroup, false, "jaldalix.plugin.cloudgame");
  }
  
  @Override
  public void onViewCreated(View paramView, Bundle paramBundle)
  {
    if (PatchProxy.proxy(new Object[] { paramView, paramBundle }, this, changeQuickRedirect, false, "abc015d0b4b1c0b64c709b174b4bde0e") != null) {
      return;
    }
    super.onViewCreated(paramView, paramBundle);
    // From here paramBundle holds the fragment arguments rather than the saved state. With no
    // arguments, the title and tips keep whatever text the layout defines.
    paramBundle = getArguments();
    if (paramBundle != null)
    {
      // 3: curfew with exit time, 4: curfew, 199: login restricted
      int healthType = paramBundle.getInt("health_type", 4);
      // A missing health_type reads as 4 and shows the plain curfew text. Any value other than 3,
      // 4 or 199 leaves both texts unchanged.
      if (healthType == 3)
      {
        ((TextView)ZeusTransformUtils.preCheckCast(paramView.findViewById(ZeusTransformUtils.mapRes(R.id.tv_title, "id", "tv_title")), TextView.class, "jaldalix.plugin.cloudgame")).setText(ZeusTransformUtils.mapRes(R.string.cloud_game_health_curfew_title, "string", "cloud_game_health_curfew_title"));
        // A missing exit_time_node defaults to "1".
        String exitTimeNode = paramBundle.getString("exit_time_node", "1");
        // The provider's curfew-exit tips act as the format string, and exitTimeNode fills its
        // placeholder. For example, a node of "22" replaces a %s with 22.
        String tips = String.format(HealthTipsProvider.INSTANCE.getTips().getCurfewExitTimeTips(), exitTimeNode);
        ((TextView)ZeusTransformUtils.preCheckCast(paramView.findViewById(ZeusTransformUtils.mapRes(R.id.tv_tips, "id", "tv_tips")), TextView.class, "jaldalix.plugin.cloudgame")).setText(tips);
      }
      else if (healthType == 4)
      {
        ((TextView)ZeusTransformUtils.preCheckCast(paramView.findViewById(ZeusTransformUtils.mapRes(R.id.tv_title, "id", "tv_title")), TextView.class, "jaldalix.plugin.cloudgame")).setText(ZeusTransformUtils.mapRes(R.string.cloud_game_health_curfew_title, "string", "cloud_game_health_curfew_title"));
        String tips = HealthTipsProvider.INSTANCE.getTips().getCurfewTips();
        ((TextView)ZeusTransformUtils.preCheckCast(paramView.findViewById(ZeusTransformUtils.mapRes(R.id.tv_tips, "id", "tv_tips")), TextView.class, "jaldalix.plugin.cloudgame")).setText(tips);
      }
      else if (healthType == 199)
      {
        ((TextView)ZeusTransformUtils.preCheckCast(paramView.findViewById(ZeusTransformUtils.mapRes(R.id.tv_title, "id", "tv_title")), TextView.class, "jaldalix.plugin.cloudgame")).setText(ZeusTransformUtils.mapRes(R.string.cloud_game_health_login_title, "string", "cloud_game_health_login_title"));
        String tips = HealthTipsProvider.INSTANCE.getTips().getLoginTips();
        ((TextView)ZeusTransformUtils.preCheckCast(paramView.findViewById(ZeusTransformUtils.mapRes(R.id.tv_tips, "id", "tv_tips")), TextView.class, "jaldalix.plugin.cloudgame")).setText(tips);
      }
    }
    // The listener is set outside the arguments check, so the exit button works for every health
    // type, including unknown ones.
    paramView.findViewById(ZeusTransformUtils.mapRes(R.id.btn_exit, "id", "btn_exit")).setOnClickListener(this);
  }
}
