package app.text;

public class StringHelper {

    /**
     * A builder that starts with the given text.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}
