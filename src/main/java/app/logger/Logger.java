/*
 * Declares message-taking calls under single-letter names, each overloaded to add a tag; the e
 * overloads also take a Throwable, alone or with a message and tag.
 */
package app.logger;

public interface Logger {

    void d(String message);

    void d(String message, String tag);

    void e(String message);

    void e(String message, String tag);

    void e(String message, String tag, Throwable throwable);

    void e(String message, Throwable throwable);

    void e(Throwable throwable);

    void i(String message);

    void i(String message, String tag);

    void v(String message);

    void v(String message, String tag);

    void w(String message);

    void w(String message, String tag);
}
