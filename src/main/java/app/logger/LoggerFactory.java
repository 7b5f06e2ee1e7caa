/*
 * Static helpers that return a new SimpleLoggerImpl on every call, named by a class or a string.
 */
package app.logger;

public class LoggerFactory {

    public static Logger getLogger(Class clazz) {
        return new SimpleLoggerImpl(clazz);
    }

    public static Logger getLogger(String name) {
        return new SimpleLoggerImpl(name);
    }

}
