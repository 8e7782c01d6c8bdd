/*
 * Gathers 24 twelve-byte keys from a SHA1PRNG generator, reseeding it from accelerometer readings
 * when the device has an accelerometer. reset() starts collection: with a sensor, this object
 * registers as a listener and each sensor event reseeds the generator and stores 12 output bytes;
 * without a sensor, the list is filled at once from the generator alone. getKeys() hands out the
 * same growing vector, so its contents depend on how many events have arrived.
 */
package com.belsavik.android.crypto;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Vector;

import com.belsavik.e.crypto.CipherSource;

/**
 * Implementation of CipherSource that aggregates values from the device's
 * accelerometer.
 */
public class SensorRandomSource implements SensorEventListener, CipherSource {
	private SensorManager sensorManager;
	SecureRandom random;
	private Vector<byte[]> seeds = new Vector<byte[]>();
	private Sensor sensor;

	public SensorRandomSource(Context context) {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> list = sensorManager
				.getSensorList(Sensor.TYPE_ACCELEROMETER);

		if (list != null && list.size() > 0) {
			this.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		} else {
			this.sensor = null;
		}

		try {
			random = SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException e) {
			// random stays unset if SHA1PRNG is unavailable.
		}
	}

	@Override
	public void reset() {
		// Once 24 keys exist, reset() does nothing; with a sensor, the list fills asynchronously
		// as events arrive.
		if (seeds.size() < 24) {
			if (sensor != null) {
				sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
			} else {
				fillSeeds();
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Mix 24 accelerometer samples into the generator, caching its output after each.
		if (seeds.size() < 24) {
			byte[] seed = new byte[12];
			int x = Float.floatToIntBits(event.values[0]);
			int y = Float.floatToIntBits(event.values[1]);
			int z = Float.floatToIntBits(event.values[2]);

			// The clock's low byte is cast to a signed byte and then shifted to the top: a low
			// byte of 0x85 gives 0x85000000, so only the highest byte of each axis value is
			// changed.
			int l = (byte) (System.currentTimeMillis() & 0x00ff);
			l = l << 24;
			writeInt(x ^ l, seed, 0);
			writeInt(y ^ l, seed, 4);
			writeInt(z ^ l, seed, 8);
			random.setSeed(seed);
			seeds.add(nextBytes(12));
		} else {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		return;
	}

	private void fillSeeds() {
		while (seeds.size() < 24) {
			seeds.add(nextBytes(12));
		}
	}

	@Override
	public byte[] nextBytes(int num) {
		byte[] result = new byte[num];
		this.random.nextBytes(result);
		return result;
	}

	// Precondition: offset + 4 <= dst.length
	private void writeInt(int value, byte[] dst, int offset) {
		// Writes the int little-endian: 0x11223344 becomes the bytes 44 33 22 11.
		for(int i = 0; i < 32; i += 8) {
			dst[offset++] = (byte)((value >> i) & 0x000000FF);
		}
	}

	@Override
	public Vector<byte[]> getKeys() {
		return seeds;
	}
}
