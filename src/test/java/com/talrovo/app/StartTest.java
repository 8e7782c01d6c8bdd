package com.talrovo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.belsavik.core.ServiceLocator;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsAndItsPluginsAnswerThroughTheBridge() throws Exception {
        Host host = new Host();

        // The s after S01 marks a string payload; object answers in the other tests follow S01
        // directly.
        assertEquals("S01 sHello from the native layer", host.call("TalrovoNative", "hello", "[]"));
        assertEquals("S01 s1.0.0", host.call("JRPlugin", "b", "[{}]"));
    }

    @Test
    public void accelerometerSamplesSeedTheKeySourceWithoutBeingItsKeys() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added before the app starts, so it is there when the app looks for one.
        shadowOf(sensors).addSensor(accelerometer);
        new Host();

        // One reading is sent 24 times, so keys taken straight from the samples would all carry
        // its bytes.
        float[] reading = {0.3f, -1.1f, 9.81f};
        for (int i = 0; i < 24; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, reading).build());
        }
        Vector<byte[]> keys = ServiceLocator.cipherSource.getKeys();
        // Each sensor event yields exactly one key.
        assertEquals(24, keys.size());
        for (byte[] key : keys) {
            // the bytes of the reading that no timestamp touches
            int same = 0;
            for (int i = 0; i < 12; i++) {
                // Byte i is byte i % 4 of float i / 4 in little-endian order. The top byte of each
                // float is skipped.
                if (i % 4 != 3 && key[i] == (byte) (Float.floatToIntBits(reading[i / 4]) >> (8 * (i % 4)))) {
                    same++;
                }
            }
            // Nine is every byte compared: the three low bytes of three floats. A key holding the
            // raw reading would fail here.
            assertNotEquals(9, same);
        }
    }
}
