package com.talrovo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsavik.android.json.JsonObjectWrapper;
import com.belsavik.core.ServiceLocator;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** JRPlugin's storage, account, ticket and flag actions, called as the web page calls them. */
@RunWith(RobolectricTestRunner.class)
public class StorageActionsTest {

    @Test
    public void storedValueIsEncryptedOnDiskAndSurvivesARestart() throws Exception {
        Host host = new Host();
        // w answers an empty object. p gives back the key with its value. A key never written
        // gives an empty object.
        assertEquals("S01 {}", host.call("JRPlugin", "w", "[{\"key\":\"prefs\",\"value\":{\"lang\":\"cy\"}}]"));
        assertEquals("S01 {\"key\":\"prefs\",\"value\":{\"lang\":\"cy\"}}", host.call("JRPlugin", "p", "[{\"key\":\"prefs\"}]"));
        assertEquals("S01 {}", host.call("JRPlugin", "p", "[{\"key\":\"never\"}]"));

        // Each key is kept in its own file, named STORAGE_ followed by the key.
        byte[] onDisk = Files.readAllBytes(new File(host.activity.getFilesDir(), "STORAGE_prefs").toPath());
        // ISO-8859-1 maps every byte to one char, so the search runs over the raw bytes. The plain
        // text must not show.
        assertFalse(new String(onDisk, "ISO-8859-1").contains("lang"));

        // The value must still be readable after a second start.
        Host restarted = new Host();
        assertEquals("S01 {\"key\":\"prefs\",\"value\":{\"lang\":\"cy\"}}", restarted.call("JRPlugin", "p", "[{\"key\":\"prefs\"}]"));
    }

    @Test
    public void startUpMovesLegacyFilesIntoTheAccountStore() throws Exception {
        Host host = new Host();
        // These keys are written as ordinary stored values. Only the next start moves them.
        host.call("JRPlugin", "w", "[{\"key\":\"app-information\",\"value\":{\"0\":{\"appId\":\"app-7\"}}}]");
        host.call("JRPlugin", "w", "[{\"key\":\"username\",\"value\":{\"username\":\"ann\"}}]");
        host.call("JRPlugin", "w", "[{\"key\":\"accountIdentifier\",\"value\":{\"accountIdentifier\":\"acc-1\"}}]");

        // Migration runs at start, so a second Host is needed to see its effect.
        Host restarted = new Host();
        assertEquals("S01 s{\"value\":\"app-7\"}", restarted.call("JRPlugin", "d", "[{}]"));
        // accountIdentifier comes back as accountId, from the same account store as username.
        assertEquals("S01 {\"username\":\"ann\",\"accountId\":\"acc-1\"}", restarted.call("JRPlugin", "i", "[{}]"));
        // Each moved file is deleted, so a later start can't import it again.
        assertFalse(new File(host.activity.getFilesDir(), "STORAGE_app-information").exists());
        assertFalse(new File(host.activity.getFilesDir(), "STORAGE_username").exists());
        assertFalse(new File(host.activity.getFilesDir(), "STORAGE_accountIdentifier").exists());
    }

    @Test
    public void legacySecureValueThatCannotBeReadIsKept() throws Exception {
        File legacy = new File(RuntimeEnvironment.getApplication()
                .getDir("com.belsavik.android.platform.storage.ISecureKeyValueStore", 0), "token");
        // Written straight into the secure store's folder, as a value start-up can't read.
        Files.write(legacy.toPath(), "c2VjcmV0".getBytes("UTF-8"));

        new Host();
        // An unreadable value is left on disk and is not imported into the key-value store.
        assertTrue(legacy.exists());
        assertEquals(null, ServiceLocator.keyValueStore.getValue("token"));
    }

    @Test
    public void accountIsSavedReadAndCleared() throws Exception {
        Host host = new Host();
        assertEquals("S01 {}", host.call("JRPlugin", "u", "[{\"username\":\"ann\",\"accountId\":\"acc-1\"}]"));
        assertEquals("S01 {\"username\":\"ann\",\"accountId\":\"acc-1\"}", host.call("JRPlugin", "i", "[{}]"));
        // Both username and accountId are required. One alone is refused with code 470, shown as
        // PLT-470.
        assertEquals("F09 {\"domain\":\"platform\",\"code\":\"470\",\"description\":"
                        + "\"Malformed JSON: accountId and username are required\",\"displayCode\":\"PLT-470\"}",
                host.call("JRPlugin", "u", "[{\"username\":\"ann\"}]"));

        // r clears the account, after which i answers an empty object.
        assertEquals("S01 {}", host.call("JRPlugin", "r", "[{}]"));
        assertEquals("S01 {}", host.call("JRPlugin", "i", "[{}]"));
    }

    @Test
    public void noSessionBeforeAnyLogin() throws Exception {
        Host host = new Host();
        // Before any login, d answers an empty string payload and j reports nouser.
        assertEquals("S01 s{}", host.call("JRPlugin", "d", "[{}]"));
        assertEquals("S01 s{\"accountInfo\":\"nouser\"}", host.call("JRPlugin", "j", "[{}]"));
    }

    @Test
    public void activationsAreSavedFetchedAndPruned() throws Exception {
        Host host = new Host();
        // Three records: t1 twice and t2 once.
        host.call("JRPlugin", "cc", "[{\"ticketId\":\"t1\",\"timestamp\":100,\"activationCount\":1}]");
        host.call("JRPlugin", "cc", "[{\"ticketId\":\"t1\",\"timestamp\":200,\"activationCount\":2}]");
        host.call("JRPlugin", "cc", "[{\"ticketId\":\"t2\",\"timestamp\":50,\"activationCount\":7}]");

        // aa gives the latest record per ticket, so t1 shows 200 rather than 100. It leaves out
        // t3, which has no record.
        assertEquals("S01 {\"t1\":{\"timestamp\":200,\"activationCount\":2},\"t2\":{\"timestamp\":50,\"activationCount\":7}}",
                host.call("JRPlugin", "aa", "[{\"ticketIdArray\":[\"t1\",\"t2\",\"t3\"]}]"));
        // bb gives every record of each ticket asked for.
        assertEquals("S01 {\"t2\":{\"records\":[{\"ticketId\":\"t2\",\"timestamp\":50,\"activationCount\":7}]}}",
                host.call("JRPlugin", "bb", "[{\"ticketIdArray\":[\"t2\"]}]"));

        // dd drops the ticket's records stamped before 150: the one at 100 goes and the one at 200
        // stays.
        assertEquals("S01 {}", host.call("JRPlugin", "dd", "[{\"ticketId\":\"t1\",\"timestamp\":150}]"));
        assertEquals("S01 {\"t1\":{\"records\":[{\"ticketId\":\"t1\",\"timestamp\":200,\"activationCount\":2}]}}",
                host.call("JRPlugin", "bb", "[{\"ticketIdArray\":[\"t1\"]}]"));
        // At 300 no t1 record is left, so t1 drops out of aa and its store key is removed.
        host.call("JRPlugin", "dd", "[{\"ticketId\":\"t1\",\"timestamp\":300}]");
        assertEquals("S01 {\"t2\":{\"timestamp\":50,\"activationCount\":7}}",
                host.call("JRPlugin", "aa", "[{\"ticketIdArray\":[\"t1\",\"t2\"]}]"));
        assertTrue(ServiceLocator.keyValueStore.getValue("activations-t1") == null);
    }

    @Test
    public void featureFlagsComeFromTheStoredLedger() throws Exception {
        Host host = new Host();
        // The flags are written straight into the ledger, not through the page.
        ServiceLocator.activationLedger.save(new JsonObjectWrapper("{\"newMap\":true,\"oldMap\":false}"));

        // kk succeeds only for a flag stored as true. False and unknown names both fail with an
        // empty object.
        assertEquals("S01 {}", host.call("JRPlugin", "kk", "[{\"value\":{\"name\":\"newMap\"}}]"));
        assertEquals("F09 {}", host.call("JRPlugin", "kk", "[{\"value\":{\"name\":\"oldMap\"}}]"));
        assertEquals("F09 {}", host.call("JRPlugin", "kk", "[{\"value\":{\"name\":\"unknown\"}}]"));
        // jj returns the whole ledger as a JSON string under value.
        assertEquals("S01 {\"value\":\"{\\\"newMap\\\":true,\\\"oldMap\\\":false}\"}", host.call("JRPlugin", "jj", "[{}]"));
    }

    @Test
    public void clearingTheSessionForgetsTheDeviceAndTellsThePage() throws Exception {
        Host host = new Host();
        host.call("JRPlugin", "w", "[{\"key\":\"app-information\",\"value\":{\"0\":{\"appId\":\"app-7\"}}}]");
        // A second start moves the legacy app-information into a device account, which hh then
        // clears.
        host = new Host();
        assertEquals("S01 s{\"value\":\"app-7\"}", host.call("JRPlugin", "d", "[{}]"));

        assertEquals("S01 s{}", host.call("JRPlugin", "hh", "[{}]"));
        assertEquals("S01 s{}", host.call("JRPlugin", "d", "[{}]"));
        assertEquals(null, ServiceLocator.accountRepository.getDeviceAccount());

        // ll answers twice on one kept callback: first an empty object, then the TICKETS_CLEARED
        // event.
        String page = host.send("JRPlugin", "ll", "[{}]");
        assertEquals("S11 {}", host.answerTo(page));
        assertEquals("S11 {\"type\":\"TICKETS_CLEARED\"}", host.answerTo(page));

        // After another start d is still empty, so the clearing lasts and the already-moved legacy
        // file isn't brought back.
        host = new Host();
        assertEquals("S01 s{}", host.call("JRPlugin", "d", "[{}]"));
    }

    @Test
    public void pauseAndResumeAnswerEmpty() throws Exception {
        Host host = new Host();
        // Pause and resume each answer a string payload of {}.
        assertEquals("S01 s{}", host.call("JRPlugin", "q", "[{}]"));
        assertEquals("S01 s{}", host.call("JRPlugin", "t", "[{}]"));
    }
}
