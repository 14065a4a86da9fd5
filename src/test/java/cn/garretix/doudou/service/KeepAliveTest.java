/*
 * Checks that App starts LocalService, and that LocalService and RecommandService each start and
 * bind the other. When one is told its partner disconnected, it starts and binds it again. Each
 * service's binder is registered with the shadow application, so bindService resolves to it. The
 * test then drives startCommand and onServiceDisconnected and reads started services and bound
 * connections from ShadowApplication.
 */
package cn.garretix.doudou.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import cn.garretix.doudou.AppTest;
import cn.garretix.doudou.ProcessService;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** Job 24: App starts LocalService; it and RecommandService bind each other and restart the dead one. */
public class KeepAliveTest extends AppTest {

    /**
     * One shadow for the whole test; its started-service queue and bound-connection list build up
     * across the steps.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /** Creates the service, offers its binder to those who bind it and asks the binder its name. */
    private String serve(ServiceController<? extends Service> c) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c.get().getClass());
        c.create();
        // Wraps the real binder from onBind, so getService returns the name the service itself
        // reports.
        ProcessService binder = ProcessService.Stub.asInterface(c.get().onBind(intent));
        // Must run before startCommand, since binding happens there and needs a registered binder
        // to resolve to.
        app.setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder.asBinder());
        return binder.getService();
    }

    /**
     * getNextStartedService removes the entry it returns, so each call pops the next service in
     * start order.
     */
    private String next() {
        return app.getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void servicesBindEachOtherAndRestartTheDeadOne() throws Exception {
        // The first start in the queue comes from App startup, before either controller exists.
        assertEquals(LocalService.class.getName(), next());
        ServiceController<LocalService> local = Robolectric.buildService(LocalService.class);
        ServiceController<RecommandService> remote = Robolectric.buildService(RecommandService.class);
        assertEquals("localService", serve(local));
        assertEquals("recommandService", serve(remote));
        // LocalService's start command starts RecommandService and binds it; RecommandService's
        // start then binds LocalService.
        local.startCommand(0, 1);
        assertEquals(RecommandService.class.getName(), next());
        remote.startCommand(0, 1);
        // The list follows bind order, so LocalService's connection comes first.
        List<ServiceConnection> conns = app.getBoundServiceConnections();
        assertTrue(conns.get(0) instanceof LocalService.MyConn);
        assertTrue(conns.get(1) instanceof RecommandService.MyConn);
        // Acts as if RecommandService died; LocalService's connection starts it again.
        conns.get(0).onServiceDisconnected(new ComponentName(local.get(), RecommandService.class));
        assertEquals(RecommandService.class.getName(), next());
        conns.get(1).onServiceDisconnected(new ComponentName(local.get(), LocalService.class));
        assertEquals(LocalService.class.getName(), next());
        // Two first binds plus one rebind per disconnect gives 4, so a disconnect binds again as
        // well as starting.
        assertEquals(4, app.getBoundServiceConnections().size());
    }
}
