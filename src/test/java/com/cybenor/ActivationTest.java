/*
 * Drives activation of the front SDK (AdasServer), the back SDK (AdasBackServer) and
 * ActivationManager on its own against a local HTTP licence server that each test starts, and
 * checks the code each one reports through its success listener. setUp points both activation URLs
 * in ServerConstants at that server. It also puts the host online with Host.DEVICE_ID, so every
 * request goes to loopback. Codes come back from SDK threads through the shared blocking queue.
 * tearDown checks that neither SDK's static IS_ACTIVE flag was left set.
 */
package com.cybenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cybenor.adas.apiserver.AdasConf;
import com.cybenor.adas.apiserver.AdasServer;
import com.cybenor.adas.apiserver.LibLoader;
import com.cybenor.adas.config.ServerConstants;
import com.cybenor.adas.ldw.DetectManager;
import com.cybenor.adas.util.FrameDispatcher;
import com.cybenor.bsd.apiserver.AdasBackServer;
import com.cybenor.bsd.apiserver.AdasBsdConf;
import com.cybenor.stubs.ActivationServerStub;
import com.obvatix.util.ActivationManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Activation of both SDKs against the licence server stand-in, which refuses every device.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    private Application app;
    private ActivationServerStub licenceServer;
    /**
     * Listener codes arrive on activation threads. The blocking queue lets the test wait for them
     * without its own locking, and each poll consumes exactly one code, so two equal codes are
     * polled twice.
     */
    private final BlockingQueue<String> codes = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        licenceServer = ActivationServerStub.start();
        // Both URLs are static fields. They must be set before any server or manager starts, and
        // the value set here stays for later tests in the same JVM.
        ServerConstants.activeUrl = licenceServer.url("/orderform/newactive");
        ServerConstants.bsdActiveUrlPublic = licenceServer.url("/orderform/bsd/newactive");
        Host.online(app);
    }

    @After
    public void tearDown() {
        licenceServer.stop();
        // Checked after every test, so a test whose activation was accepted fails here even if its
        // own asserts passed.
        assertFalse(AdasConf.IS_ACTIVE);
        assertFalse(AdasBsdConf.IS_ACTIVE);
    }

    private String nextCode() throws InterruptedException {
        // Returns null after 10 s instead of blocking, so a callback that never comes fails as an
        // assertEquals against null.
        return codes.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void frontStartAsksTheServerAndIsRefused() throws Exception {
        AdasServer server = new AdasServer(app);
        server.setActiveSuccessListener(codes::add);
        server.initConf(640, 480);
        server.startServer();
        assertEquals("0102", nextCode());
        assertFalse(server.getActiveState());
        String request = licenceServer.requests.get(0);
        // startsWith pins the field order deptid, imei, productID at the start of the body, and
        // passing the request as the message prints the whole body when the check fails.
        assertTrue(request, request.startsWith("deptid=" + AdasConf.deptID + "&imei=" + Host.DEVICE_ID + "&productID="));
        // frames while not active try again at most once in 15 s
        server.processDataAsyn(Frames.centredWithCar());
        // With 500 ms of silence and the request count still at one, the frame did not start a
        // second activation right after the first.
        assertNull(codes.poll(500, TimeUnit.MILLISECONDS));
        assertEquals(1, licenceServer.requests.size());
        server.serverStop();
    }

    @Test
    public void bsdStartAsksTheServerAndIsRefused() throws Exception {
        AdasBackServer server = new AdasBackServer(app);
        server.setActiveSuccessListener(codes::add);
        server.initConf(640, 480);
        server.startServer();
        assertEquals("0102", nextCode());
        assertFalse(server.getActiveState());
        assertTrue(licenceServer.requests.get(0).contains("imei=" + Host.DEVICE_ID));
        server.serverStop();
    }

    @Test
    public void errorPathsAreReported() throws Exception {
        LibLoader.loaderLibs();
        ActivationManager manager = new ActivationManager(new DetectManager(app, new FrameDispatcher()), app);
        manager.setListener(codes::add);

        // a code stored earlier that the check refuses: the server is asked again
        app.getSharedPreferences("adas_hmsl", 0).edit().putString("hsmlAdas", "A1B2C3").commit();
        // activate returns -1 at once, and the listener code follows later from the server's
        // reply; the request count of one shows that the stored code did not prevent the request.
        assertEquals(-1, manager.activate());
        assertEquals("0102", nextCode());
        assertEquals(1, licenceServer.requests.size());

        // a reply that is not 200
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 sends the 500 status with no body, so the manager has only the status
            // code to go on.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        ServerConstants.activeUrl = "http://127.0.0.1:" + failing.getAddress().getPort() + "/orderform/newactive";
        manager.activate();
        // A non-200 reply is reported as an empty code, distinct from the server's refusal above.
        assertEquals("", nextCode());
        failing.stop(0);

        // no network
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        manager.activate();
        assertEquals("05", nextCode());

        // no device id
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        manager.activate();
        // poll without a timeout returns at once, so this passes only if activate reported the
        // code before it returned. The network is still cleared, so with both the network and the
        // device id missing, the device-id code is the one reported.
        assertEquals("-1", codes.poll());
    }

    @Test
    public void networkChangeStartsActivationUntilUnregistered() throws Exception {
        AdasServer front = new AdasServer(app);
        front.setActiveSuccessListener(codes::add);
        AdasBackServer back = new AdasBackServer(app);
        back.setActiveSuccessListener(codes::add);
        front.registerServer();
        back.registerServer();

        // Each registered server has its own receiver, so one broadcast, run by idling the main
        // looper, makes both start activation: two codes and two requests.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0102", nextCode());
        assertEquals("0102", nextCode());
        assertEquals(2, licenceServer.requests.size());

        front.unregisterServer();
        back.unregisterServer();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // After unregisterServer the same broadcast reaches no receiver, so no code arrives within
        // 500 ms and the count stays at 2.
        assertNull(codes.poll(500, TimeUnit.MILLISECONDS));
        assertEquals(2, licenceServer.requests.size());
    }
}
