package com.talrovo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.WindowManager;

import com.belsavik.clock.Clock;
import com.belsavik.clock.SystemClock;
import com.belsavik.core.ServiceLocator;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** JRPlugin's device, screen, payment, validation, encoding and error actions, called as the web page calls them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActionsTest {

    /**
     * The error both ff and gg return.
     */
    private static final String PLATFORM_PAYMENTS = "{\"domain\":\"platform\",\"code\":\"800\","
            + "\"description\":\"Platform payments are not supported on Android\",\"displayCode\":\"PLT-800\"}";

    @After
    public void restoreClock() {
        // Tests swap the shared clock; the system clock is put back so later tests do not run at a
        // fixed time.
        ServiceLocator.clock = new SystemClock();
    }

    @Test
    public void localeAndHockeyAppIdComeFromTheDevice() throws Exception {
        Host host = new Host();
        // Action h answers with the default locale.
        assertEquals("S01 s{\"value\":\"" + Locale.getDefault() + "\"}", host.call("JRPlugin", "h", "[{}]"));
        assertEquals("S01 s{\"hockeyAppId\":\"hockey-app-id\"}", host.call("JRPlugin", "nn", "[{}]"));
    }

    @Test
    public void platformPaymentsAreNotSupported() throws Exception {
        Host host = new Host();
        assertEquals("S01 s{\"value\":false}", host.call("JRPlugin", "ee", "[{}]"));
        assertEquals("F09 " + PLATFORM_PAYMENTS, host.call("JRPlugin", "ff", "[{\"amount\":100}]"));
        assertEquals("F09 " + PLATFORM_PAYMENTS, host.call("JRPlugin", "gg", "[{}]"));
    }

    @Test
    public void screenBrightnessIsMaximisedAndRestored() throws Exception {
        Host host = new Host();
        assertEquals("S01 s{}", host.call("JRPlugin", "m", "[{}]"));
        // 1.0 is full brightness; s sets the override back to none.
        assertEquals(1.0f, host.activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals("S01 s{}", host.call("JRPlugin", "s", "[{}]"));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                host.activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void reportedErrorsReachTheRemoteLoggerButHttpOnesDoNot() throws Exception {
        Host host = new Host();
        assertEquals("S01 s{}", host.call("JRPlugin", "x",
                "[{\"domain\":\"ticketing\",\"code\":\"12\",\"description\":\"Card declined\",\"displayCode\":\"TKT-12\"}]"));
        assertEquals("S01 s{}", host.call("JRPlugin", "x",
                "[{\"domain\":\"HTTP\",\"code\":\"500\",\"description\":\"Server error\",\"displayCode\":\"HTTP-500\"}]"));

        // Only the ticketing error reaches RemoteLogger; the HTTP one is left out.
        assertEquals(1, countLogs("code: \"TKT-12\" description: \"Card declined\""));
        assertEquals(0, countLogs("HTTP-500"));
    }

    @Test
    public void validationWordFollowsTheClockAndTheTicket() throws Exception {
        Host host = new Host();
        // 20000 days after the epoch plus half a day is noon, as the clock's zone is UTC.
        long day = 24L * 60 * 60 * 1000;
        long noon = 20000 * day + day / 2;
        String ticket = "[{\"ticket\":{\"id\":\"tk-1\",\"visval\":[\"oak\",\"elm\",\"ash\",\"yew\",\"fir\"]}}]";
        // With validationType 1 the words come from ticket.data and the word changes each hour;
        // the plain form takes them from ticket and keeps one word all day.
        String hourly = "[{\"validationType\":1,\"ticket\":{\"id\":\"tk-1\",\"data\":{\"visval\":[\"oak\",\"elm\",\"ash\",\"yew\",\"fir\"]}}}]";

        ServiceLocator.clock = fixedAt(noon);
        String today = host.call("JRPlugin", "g", ticket);
        String thisHour = host.call("JRPlugin", "g", hourly);
        // The answer is one of the ticket's five words.
        assertTrue(today.matches("S01 \\{\"value\":\"(oak|elm|ash|yew|fir)\"}"));
        // A different ticket id gives a different word at the same time.
        assertNotEquals(today, host.call("JRPlugin", "g", ticket.replace("tk-1", "tk-2")));

        ServiceLocator.clock = fixedAt(noon + 60 * 60 * 1000);
        assertEquals(today, host.call("JRPlugin", "g", ticket));
        assertNotEquals(thisHour, host.call("JRPlugin", "g", hourly));

        // A day later the daily word changes.
        ServiceLocator.clock = fixedAt(noon + day);
        assertNotEquals(today, host.call("JRPlugin", "g", ticket));
    }

    @Test
    public void validationRefusesMissingOrEmptyWords() throws Exception {
        Host host = new Host();
        // Empty args give 213, no ticket or no visval gives 211, and an empty visval gives 215.
        assertTrue(host.call("JRPlugin", "g", "[]").startsWith("F09 {\"domain\":\"platform\",\"code\":\"213\""));
        assertTrue(host.call("JRPlugin", "g", "[{}]").startsWith("F09 {\"domain\":\"platform\",\"code\":\"211\""));
        assertTrue(host.call("JRPlugin", "g", "[{\"ticket\":{\"id\":\"tk-1\"}}]")
                .startsWith("F09 {\"domain\":\"platform\",\"code\":\"211\""));
        assertTrue(host.call("JRPlugin", "g", "[{\"ticket\":{\"id\":\"tk-1\",\"visval\":[]}}]")
                .startsWith("F09 {\"domain\":\"platform\",\"code\":\"215\""));
    }

    @Test
    public void ticketPayloadIsKeptOrReEncodedWithItsProperties() throws Exception {
        Host host = new Host();
        // The body is QRST followed by 128 letters from A to J.
        StringBuilder body = new StringBuilder("QRST");
        for (int i = 0; i < 128; i++) {
            body.append((char) ('A' + i % 10));
        }
        String payload26 = body.toString();
        // payload64 is the URL-safe, unwrapped Base64 of payload26's UTF-8 bytes.
        String payload64 = Base64.encodeToString(payload26.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
        String kept = "S01 {\"payload26\":\"" + payload26 + "\",\"payload64\":\"" + payload64 + "\"}";

        // Either form alone comes back unchanged with the other filled in.
        assertEquals(kept, host.call("JRPlugin", "f", "[{\"payload26\":\"" + payload26 + "\"}]"));
        assertEquals(kept, host.call("JRPlugin", "f", "[{\"payload64\":\"" + payload64 + "\"}]"));

        String answer = host.call("JRPlugin", "f", "[{\"payload26\":\"" + payload26
                + "\",\"properties\":[{\"id\":7,\"value\":42},{\"id\":66,\"value\":1}]}]");
        JSONObject encoded = new JSONObject(answer.substring(4));
        String reEncoded = encoded.getString("payload26");
        // Properties change the body but keep the QRST start, and payload64 still encodes the new
        // payload26.
        assertTrue(reEncoded.matches("QRST[A-Z]+"));
        assertNotEquals(payload26, reEncoded);
        assertEquals(reEncoded, new String(Base64.decode(encoded.getString("payload64"), Base64.URL_SAFE), "UTF-8"));

        // A property id of 300 is refused, as is a call with neither payload.
        assertTrue(host.call("JRPlugin", "f", "[{\"payload26\":\"" + payload26
                + "\",\"properties\":[{\"id\":300,\"value\":1}]}]").startsWith("F09 s{\"domain\":\"platform\",\"code\":\"900\""));
        assertTrue(host.call("JRPlugin", "f", "[{}]").startsWith("F09 s{\"domain\":\"platform\",\"code\":\"900\""));
    }

    @Test
    public void unknownActionsAreRefused() throws Exception {
        Host host = new Host();
        // An unknown JRPlugin action fails with 900 naming the action; an unknown service is
        // refused by the bridge with F07.
        assertEquals("F09 s{\"domain\":\"platform\",\"code\":\"900\",\"description\":\"zz\",\"displayCode\":\"PLT-900\"}",
                host.call("JRPlugin", "zz", "[{}]"));
        assertEquals("F07 sInvalid action", host.call("BelsavikDependencies", "anything", "[]"));
    }

    private static long countLogs(String text) {
        return ShadowLog.getLogsForTag("RemoteLogger").stream().filter(log -> log.msg.contains(text)).count();
    }

    /**
     * A clock stuck at one instant in UTC, so time-based answers are fixed.
     */
    private static Clock fixedAt(final long time) {
        return new Clock() {
            @Override
            public long now() {
                return time;
            }

            @Override
            public TimeZone timeZone() {
                return TimeZone.getTimeZone("UTC");
            }
        };
    }
}
