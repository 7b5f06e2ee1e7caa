/*
 * Static helper holding the default Bluetooth adapter and the AudioManager, used to tell whether a
 * bonded audio device exists and to start or stop SCO audio. init must run before the other
 * methods, which dereference these fields.
 */
package app.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;

import app.logger.Logger;
import app.logger.SimpleLoggerImpl;

public class Bluetooth {
	public static Logger logger = new SimpleLoggerImpl(Bluetooth.class);

	public static BluetoothAdapter adapter;
	public static AudioManager audioManager;

	/**
	 * Only a call made while adapter is still null sets both fields; later calls keep the first
	 * context's AudioManager.
	 */
	public static void init(Context context) {
		logger.v("Bluetooth init");

		if (adapter == null) {
			adapter = BluetoothAdapter.getDefaultAdapter();
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			logger.v("Bluetooth init success");
		}
	}

	public static boolean isAvailable() {
		if (!adapter.isEnabled()) {
			return false;
		}
		// Returns true at the first bonded device that offers the RENDER service or whose class is
		// a wearable headset, hands-free or car audio device; devices with no class are skipped.
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			final BluetoothClass btClass = device.getBluetoothClass();
			if (btClass != null) {
				if (btClass.hasService(BluetoothClass.Service.RENDER) ||
						btClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET ||
						btClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE ||
						btClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO) {
					return true;
				}

			}
		}

		return false;
	}

	public static boolean isSupported() {
		logger.v("Bluetooth isSupported " + audioManager);
		return audioManager.isBluetoothScoAvailableOffCall();
	}

	public static void enable(boolean enable) {
		logger.v("Bluetooth toggle " + enable + "   " + audioManager);
		if (enable) {
			audioManager.startBluetoothSco();
		}
		else {
			audioManager.stopBluetoothSco();
		}
	}
}
