/*
 * Switches device audio into call mode and back, and toggles Bluetooth SCO routing through
 * Bluetooth. setAudioMode must run before restoreAudioState, since the mode it saves is what gets
 * restored.
 */
package app.service;

import android.media.AudioManager;
import android.os.Build;

import app.logger.Logger;
import app.logger.SimpleLoggerImpl;

public class AudioControl {
	/**
	 * Static, so shared by every instance; before any setAudioMode it holds 0, the int default.
	 */
	public static int savedAudioMode;
	public Logger logger = new SimpleLoggerImpl(Sipservice.class);
	public AudioManager audioManager = null;
	public boolean bluetoothOn = false;

	public AudioControl(AudioManager audioManager) {
		this.audioManager = audioManager;
	}

	/**
	 * Matches any manufacturer name containing sony in any letter case; those devices get
	 * MODE_IN_CALL, all others MODE_IN_COMMUNICATION.
	 */
	public static boolean isSONY() {
		try {
			if (Build.MANUFACTURER.toLowerCase().indexOf("sony") != -1)
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	public void setAudioMode() {
		savedAudioMode = audioManager.getMode();
		logger.e("AudioControl", "setAudioMode --- " + savedAudioMode);
		if (isSONY()) {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
	}

	public void restoreAudioState() {

		logger.e("AudioControl", "restoreAudioState --- " + savedAudioMode);
		audioManager.setSpeakerphoneOn(false);
		audioManager.setMode(savedAudioMode);
		// SCO is stopped here whenever A2DP or SCO is on, and again below only if this instance
		// turned it on through toggleBluetooth.
		if (audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn()) {
			try {
				audioManager.setBluetoothScoOn(false);
				audioManager.stopBluetoothSco();
			} catch (Exception e) {
			}
		}

		try {
			if (Bluetooth.isAvailable() && Bluetooth.isSupported()) {
				if (bluetoothOn) {
					Bluetooth.enable(false);
				}
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

	public void toggleBluetooth() {
		try {
			logger.e("Bluetooth status isAvailable:" + Bluetooth.isAvailable());
			logger.e("Bluetooth status isSupported:" + Bluetooth.isSupported());
			// If either check fails, or Bluetooth.init has not run and a call throws, bluetoothOn
			// keeps its value.
			if (Bluetooth.isAvailable() && Bluetooth.isSupported()) {
				boolean newValue = false;
				if (!bluetoothOn) {
					newValue = true;
					bluetoothOn = true;
				} else {
					newValue = false;
					bluetoothOn = false;
				}
				Bluetooth.enable(newValue);
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}
}
