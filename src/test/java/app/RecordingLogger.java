/*
 * Implements Logger by dropping every call except info with a tag, whose tag is appended to a list
 * that the test owns and reads afterwards.
 */
package app;

import app.logger.Logger;

import java.util.List;

/** Keeps what the stack logs through Sipservice's logger, so that tests can read it. */
public class RecordingLogger implements Logger {
    private final List<String> lines;

    public RecordingLogger(List<String> lines) {
        // The list is kept by reference, so the caller sees each entry as soon as it is added.
        this.lines = lines;
    }

    public void d(String message) { }
    public void d(String message, String tag) { }
    public void e(String message) { }
    public void e(String message, String tag) { }
    public void e(String message, String tag, Throwable throwable) { }
    public void e(String message, Throwable throwable) { }
    public void e(Throwable throwable) { }
    public void i(String message) { }
    /**
     * Only the tag is recorded, never the message, and entries stay in call order.
     */
    public void i(String message, String tag) { lines.add(tag); }
    public void v(String message) { }
    public void v(String message, String tag) { }
    public void w(String message) { }
    public void w(String message, String tag) { }
}
