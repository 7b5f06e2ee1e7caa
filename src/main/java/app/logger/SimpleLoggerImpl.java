/*
 * Implements Logger by keeping a name and ignoring every call: each method body is empty, so
 * messages, tags and throwables are discarded and nothing is output.
 */
package app.logger;

public class SimpleLoggerImpl implements Logger {

    /**
     * Public and mutable, and no method here reads it.
     */
    public String name;

    /**
     * Stores the class's binary name, so a nested class gives a name containing a dollar sign; a
     * null class throws NullPointerException.
     */
    public SimpleLoggerImpl(Class clazz) {
        name = clazz.getName();
    }

    /**
     * Any string is kept as given, including null.
     */
    public SimpleLoggerImpl(String name) {
        this.name = name;
    }

    @Override
    public void d(String message) {
    }

    @Override
    public void d(String message, String tag) {
    }

    @Override
    public void e(String message) {
    }

    @Override
    public void e(String message, String tag) {
    }

    @Override
    public void e(String message, String tag, Throwable throwable) {
    }

    @Override
    public void e(String message, Throwable throwable) {
    }

    @Override
    public void e(Throwable throwable) {
    }

    @Override
    public void i(String message) {
    }

    @Override
    public void i(String message, String tag) {
    }

    @Override
    public void v(String message) {
    }

    @Override
    public void v(String message, String tag) {
    }

    @Override
    public void w(String message) {
    }

    @Override
    public void w(String message, String tag) {
    }

}
