package com.talrovo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsavik.backend.TicketingBackend;
import com.belsavik.core.ServiceLocator;
import com.belsavik.core.account.AppCredentials;
import com.belsavik.core.account.SessionToken;
import com.belsavik.crypto.AesCipher;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JRPlugin's network action against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    /**
     * Paths the backend records, in call order; each test checks its list against these.
     */
    private static final String INSTALL = "/broker/enc/rest/V3.5/NXDUNDEE/device/install";
    private static final String LOGIN = "/broker/enc/rest/V3.5/NXDUNDEE/device/login";
    private static final String TICKETS = "/broker/enc/rest/V3.5/NXDUNDEE/tickets/list";
    private static final String REQUEST = "[{\"url\":\"/tickets/list\",\"data\":{\"query\":\"today\"}}]";

    private TicketingBackend backend;
    private Host host;

    @Before
    public void pointTheAppAtTheBackend() throws Exception {
        backend = new TicketingBackend();
        String baseUrl = backend.start();
        // Key state is static in AesCipher, so it is cleared before the backend's keys are loaded
        // and again after each test.
        clearKeys();
        for (int i = 0; i < 3; i++) {
            AesCipher.loadKey(backend.publicKey(i));
        }
        // A first start sets up ServiceLocator before the base URL is saved; the host the tests
        // use is started after, so it picks up that URL.
        new Host();
        ServiceLocator.cacheLoader.save("base-url", baseUrl.getBytes(StandardCharsets.UTF_8));
        host = new Host();
    }

    @After
    public void stopTheBackend() {
        backend.stop();
        clearKeys();
    }

    @Test
    public void firstRequestInstallsTheDeviceAndTheNextReusesItsSession() throws Exception {
        // The first call installs the device and then sends the request; the echoed header carries
        // the appId the device got.
        JSONObject answer = answer(host.call("JRPlugin", "a", REQUEST));
        assertEquals("success", answer.getString("status"));
        assertEquals(200, answer.getJSONObject("xhr").getInt("status"));
        JSONObject echoed = new JSONObject(answer.getJSONObject("xhr").getString("responseText")).getJSONObject("request");
        assertEquals("today", echoed.getString("query"));
        String appId = echoed.getJSONObject("header").getString("appId");

        host.call("JRPlugin", "a", REQUEST);
        // The second request reuses the session, with no second install or login.
        assertEquals(Arrays.asList(INSTALL, TICKETS, TICKETS), backend.services());
        assertEquals("S01 s{\"value\":\"" + appId + "\"}", host.call("JRPlugin", "d", "[{}]"));
        assertEquals("S01 s{\"accountInfo\":\"valid\"}", host.call("JRPlugin", "j", "[{}]"));
    }

    @Test
    public void expiredSessionIsClearedAndTheDeviceLogsInAgain() throws Exception {
        host.call("JRPlugin", "a", REQUEST);
        // A session the backend does not know makes the next account check report invalid and drop
        // it; the check after that finds no user.
        ServiceLocator.sessionStore.setSession(new SessionToken("old", 1));
        assertEquals("S01 s{\"accountInfo\":\"invalid_notickets\"}", host.call("JRPlugin", "j", "[{}]"));
        assertEquals("S01 s{\"accountInfo\":\"nouser\"}", host.call("JRPlugin", "j", "[{}]"));

        assertEquals("success", answer(host.call("JRPlugin", "a", REQUEST)).getString("status"));
        // With the device still installed, a missing session leads to a login rather than an
        // install.
        assertEquals(Arrays.asList(INSTALL, TICKETS, LOGIN, TICKETS), backend.services());
    }

    @Test
    public void refusedLoginFailsWith208() throws Exception {
        host.call("JRPlugin", "a", REQUEST);
        String appId = ServiceLocator.accountRepository.getDeviceAccount().getAppId();
        // A wrong password with a stale session forces a login the backend refuses.
        ServiceLocator.accountRepository.setDeviceAccount(new AppCredentials(appId, "not-the-password"));
        ServiceLocator.sessionStore.setSession(new SessionToken("old", 1));

        assertTrue(host.call("JRPlugin", "a", REQUEST).startsWith("F09 {\"domain\":\"platform\",\"code\":\"208\""));
    }

    @Test
    public void requestWithoutDataSendsTheHeaderAloneAndWithoutUrlFailsWith653() throws Exception {
        JSONObject answer = answer(host.call("JRPlugin", "a", "[{\"url\":\"/stations/all\"}]"));
        assertEquals(200, answer.getJSONObject("xhr").getInt("status"));
        JSONObject echoed = new JSONObject(answer.getJSONObject("xhr").getString("responseText")).getJSONObject("request");
        // Without data the body holds only the header.
        assertEquals("[\"header\"]", echoed.names().toString());
        assertEquals(Arrays.asList(INSTALL, "/broker/enc/rest/V3.5/NXDUNDEE/stations/all"), backend.services());

        // A request with no url fails with code 653.
        assertTrue(host.call("JRPlugin", "a", "[{\"data\":{}}]").startsWith("F09 {\"domain\":\"platform\",\"code\":\"653\""));
    }

    @Test
    public void unreachableBackendFailsTheRequestWithStatus0AndTheLoginWith000() throws Exception {
        host.call("JRPlugin", "a", REQUEST);
        // With the backend stopped, a request on the existing session fails with xhr status 0;
        // once hh clears the session, the login attempt fails with 000.
        backend.stop();
        assertEquals("F09 {\"xhr\":{\"status\":0},\"status\":\"error\"}", host.call("JRPlugin", "a", REQUEST));

        host.call("JRPlugin", "hh", "[{}]");
        assertTrue(host.call("JRPlugin", "a", REQUEST).startsWith("F09 {\"domain\":\"platform\",\"code\":\"000\""));
    }

    @Test
    public void clearedSessionInstallsAgain() throws Exception {
        host.call("JRPlugin", "a", REQUEST);
        // After hh the next request installs the device again.
        host.call("JRPlugin", "hh", "[{}]");
        host.call("JRPlugin", "a", REQUEST);
        assertEquals(Arrays.asList(INSTALL, TICKETS, INSTALL, TICKETS), backend.services());
    }

    /**
     * Strips the status prefix "S01 " and parses the rest; any other status fails with the whole
     * message.
     */
    private static JSONObject answer(String message) throws Exception {
        assertTrue(message, message.startsWith("S01 "));
        return new JSONObject(message.substring(4));
    }

    private static void clearKeys() {
        // Nulling all three leaves AesCipher with no keys for the next test.
        AesCipher.montgomeryInverses = null;
        AesCipher.moduli = null;
        AesCipher.exponents = null;
    }
}
