package unnamed;

public final class ConfigReader {

    /**
     * The path configured for the name as a system property, "" when none is set.
     */
    public static String read(String name) {
        return System.getProperty(name, "");
    }
}
