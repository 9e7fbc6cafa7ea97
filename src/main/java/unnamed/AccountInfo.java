/*
 * Immutable account record; AccountStore.loadAll sets id to the entry's position in the account
 * file, so ids shift when entries move.
 */
package unnamed;

public class AccountInfo {
    private final int id;
    private final String username;
    private final String password;

    public AccountInfo(int id, String username, String password) {
        this.id = id;
        this.username = username;
        this.password = password;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
