package com.talrovo.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsAndItsPluginsAnswerThroughTheBridge() throws Exception {
        Host host = new Host();

        assertEquals("S01 sHello from the native layer", host.call("TalrovoNative", "hello", "[]"));
        assertEquals("S01 s1.0.0", host.call("JRPlugin", "b", "[{}]"));
    }
}
