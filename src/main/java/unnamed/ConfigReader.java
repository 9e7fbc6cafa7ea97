/*
 * Reads a JVM system property by name, giving an empty string when it is unset.
 */
package unnamed;

public final class ConfigReader {

    public static String read(String name) {
        return System.getProperty(name, "");
    }
}
