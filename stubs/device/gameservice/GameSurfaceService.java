/*
 * Stand-in for the cloud device's game surface service (a part of the device, not of this
 * project): it answers connect / connectWithOptions by handing back a Surface for the session and
 * disConnect by removing it.
 */
package device.gameservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Surface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameSurfaceService extends Service {
    /** The surfaces handed out, by session id. */
    public final Map<String, Surface> surfaces = new ConcurrentHashMap<>();

    public final ISurfaceInterface.Stub binder = new ISurfaceInterface.Stub() {
        @Override
        public void connect(String sessionId, ISurfaceCallback callback, int width, int height) {
            SurfaceTexture texture = new SurfaceTexture(false);
            texture.setDefaultBufferSize(width, height);
            hand(sessionId, callback, new Surface(texture));
        }

        @Override
        public void connectWithOptions(String sessionId, ISurfaceCallback callback, String options) {
            hand(sessionId, callback, new Surface(new SurfaceTexture(false)));
        }

        @Override
        public void disConnect(String sessionId) {
            Surface surface = surfaces.remove(sessionId);
            if (surface != null) {
                surface.release();
            }
        }
    };

    private void hand(String sessionId, ISurfaceCallback callback, Surface surface) {
        surfaces.put(sessionId, surface);
        try {
            callback.onAddSurface(sessionId, surface);
        } catch (RemoteException e) {
            surfaces.remove(sessionId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
