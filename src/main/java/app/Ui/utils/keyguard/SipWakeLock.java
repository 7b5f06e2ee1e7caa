package app.Ui.utils.keyguard;

import android.os.PowerManager;

/**
 * Holds the power manager through which the SIP service keeps the device awake.
 */
public class SipWakeLock {
    public PowerManager powerManager;

    public SipWakeLock(PowerManager powerManager) {
        this.powerManager = powerManager;
    }
}
