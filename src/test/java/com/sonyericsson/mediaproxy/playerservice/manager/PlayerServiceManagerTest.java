/*
 * Tests PlayerServiceManager.createPlayerService, which returns a request id and later reports the
 * service to the listener as created or disconnected with that id. Binding is checked through the
 * Robolectric shadow application's lists of bound and unbound ServiceConnections. The DLNA output
 * binds to the push service that Phone.installDlnaApp installs, and it can be released by request
 * id or by the service object. The default output needs a creator class registered first. Bad
 * arguments are rejected with IllegalArgumentException.
 */
package com.sonyericsson.mediaproxy.playerservice.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;

import com.sony.walkman.media.proxy.creator.WmMediaServiceCreator;
import com.sonyericsson.dlna.pushplayer2.service.PushServiceImpl;
import com.sonyericsson.mediaproxy.playerservice.IPlayerService;
import com.sonyericsson.mediaproxy.playerservice.manager.walkman.WalkmanDefaultPlayerServiceCreator;
import com.sonyericsson.musicvisualizer.host.Host;
import com.sonyericsson.musicvisualizer.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceManagerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final PlayerServiceManager mManager = PlayerServiceManager.getInstance();
    private final List<String> mEvents = new ArrayList<>();
    private final List<IPlayerService> mServices = new ArrayList<>();

    /**
     * Records each callback as text with its request id. It keeps services in creation order, so
     * mServices.get(1) belongs to the second create.
     */
    private final PlayerServiceManager.PlayerServiceListener mListener =
            new PlayerServiceManager.PlayerServiceListener() {
                @Override
                public void onPlayerCreated(int requestId, IPlayerService service) {
                    mEvents.add("created " + requestId);
                    mServices.add(service);
                }

                @Override
                public void onPlayerDisconnected(int requestId, IPlayerService service) {
                    mEvents.add("disconnected " + requestId);
                }
            };

    /**
     * The newest binding is last in the shadow's list, so calling this right after a create
     * returns that create's connection.
     */
    private ServiceConnection lastConnection() {
        List<ServiceConnection> bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        return bound.get(bound.size() - 1);
    }

    @Test
    public void dlnaServiceIsCreatedWithThePlayerIdAndReleasedByRequestOrService() {
        PushServiceImpl push = Phone.installDlnaApp();
        int request = mManager.createPlayerService(mContext, PlayerServiceManager.OUTPUT_TYPE_DLNA,
                "session-1", mListener);
        // The created callback comes only after the bind is delivered, so time is advanced before
        // checking.
        Host.run(50);
        assertEquals("[created " + request + "]", mEvents.toString());
        // The session string passed to create reaches the push service as its player id.
        assertEquals("session-1", push.getPlayerId());
        ServiceConnection connection = lastConnection();
        ComponentName name = new ComponentName("com.sonyericsson.dlna", PushServiceImpl.class.getName());
        // Simulates the system dropping the service. The listener hears it with the same request
        // id, and the connection stays bound.
        connection.onServiceDisconnected(name);
        assertEquals("disconnected " + request, mEvents.get(1));

        mManager.releasePlayerService(request);
        // Releasing by request id unbinds exactly this connection.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(connection));
        connection.onServiceDisconnected(name);
        // A disconnect delivered after the release reaches no listener, so only the created and
        // disconnected events remain.
        assertEquals(2, mEvents.size());

        int second = mManager.createPlayerService(mContext, PlayerServiceManager.OUTPUT_TYPE_DLNA,
                "session-2", mListener);
        Host.run(50);
        ServiceConnection secondConnection = lastConnection();
        // Releasing by the service object that the listener received also unbinds its connection.
        mManager.releasePlayerService(mServices.get(1));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections()
                .contains(secondConnection));
        assertEquals("created " + second, mEvents.get(2));
    }

    @Test
    public void defaultServiceComesFromTheRegisteredCreatorClassOnly() {
        // With no default creator class registered, the default output throws
        // IllegalStateException rather than IllegalArgumentException.
        assertThrows(IllegalStateException.class, () -> mManager.createPlayerService(mContext,
                PlayerServiceManager.OUTPUT_TYPE_DEFAULT, "session", mListener));
        assertThrows(IllegalArgumentException.class, () -> mManager.createPlayerService(null,
                PlayerServiceManager.OUTPUT_TYPE_DLNA, "session", mListener));
        assertThrows(IllegalArgumentException.class, () -> mManager.createPlayerService(mContext,
                PlayerServiceManager.OUTPUT_TYPE_DLNA, "session", null));
        assertThrows(IllegalArgumentException.class,
                () -> mManager.createPlayerService(mContext, 2, "session", mListener));
        assertThrows(IllegalArgumentException.class, () -> mManager.setDefaultPlayerServiceCreator(null));

        // Once this creator class is registered, the default output yields a
        // WmMediaServiceCreator.PlayerService.
        mManager.setDefaultPlayerServiceCreator(WalkmanDefaultPlayerServiceCreator.class);
        int request = mManager.createPlayerService(mContext, PlayerServiceManager.OUTPUT_TYPE_DEFAULT,
                "walkman-session", mListener);
        Host.run(50);
        assertEquals("[created " + request + "]", mEvents.toString());
        WmMediaServiceCreator.PlayerService service = (WmMediaServiceCreator.PlayerService) mServices.get(0);
        assertEquals("walkman-session", service.getPlayerId());
        assertTrue(service.isConnected());
        mManager.releasePlayerService(service);
        // Release disconnects the walkman service, but the test expects it to stay alive.
        assertFalse(service.isConnected());
        assertTrue(service.isAlive());
    }
}
