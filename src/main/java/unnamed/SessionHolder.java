/*
 * Keeps a random UUID string, made at class load, as the session.
 */
package unnamed;

import java.util.UUID;

public final class SessionHolder {

    public static String session = createSession();

    public static String createSession() {
        return UUID.randomUUID().toString();
    }
}
