/*
 * Callbacks for attaching with a Context, receiving a new Intent, and finishing.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.content.Intent;

public interface PushActivityCallback {
    void onAttach(Context context);

    void onNewIntent(Intent intent);

    void onFinish();
}
