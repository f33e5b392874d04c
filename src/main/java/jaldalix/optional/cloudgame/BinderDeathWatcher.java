/*
 * Links itself to a binder's death notice when built and, once the remote process dies, calls the
 * caller's callback and then unlinks itself from that binder.
 */
package jaldalix.optional.cloudgame;

import android.os.IBinder;
import android.os.RemoteException;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public class BinderDeathWatcher implements IBinder.DeathRecipient {

    private IBinder binder;
    private DeathCallback callback;

    public interface DeathCallback {
        void onBinderDied();
    }

    public BinderDeathWatcher(IBinder binder, DeathCallback callback) {
        binder = (IBinder) ZeusTransformUtils.wrapperContextForParams(binder, IBinder.class, "jaldalix.plugin.cloudgame");
        callback = (DeathCallback) ZeusTransformUtils.wrapperContextForParams(callback, DeathCallback.class, "jaldalix.plugin.cloudgame");
        this.binder = binder;
        this.callback = callback;
        try {
            // linkToDeath throws when the binder is already dead; binder is then cleared so
            // binderDied skips the unlink.
            binder.linkToDeath(this, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
            this.binder = null;
        }
    }

    @Override
    public void binderDied() {
        if (callback != null) {
            callback.onBinderDied();
        }
        if (binder != null) {
            binder.unlinkToDeath(this, 0);
        }
    }

}
