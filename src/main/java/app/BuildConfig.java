package app;

/**
 * Build constants read by the code. shortK is the key to the hidden strings, which stay hidden.
 */
public final class BuildConfig {
    public static final boolean log = false;
    public static final Short[] shortK = new Short[0];
}
