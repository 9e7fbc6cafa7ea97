/*
 * Keeps saved accounts as a JSON array of user and pwd objects in one file under Dy.gameDir, most
 * recent first. save and remove both go through write, which reads the current list, puts the new
 * entry (if any) at the front, skips entries named drop and rewrites the whole file. A missing or
 * unreadable file reads as an empty list.
 */
package unnamed;

import com.galdario.dysdk.Dy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 账号文件，保存在 Dy.gameDir 下，最近使用的账号在最前
 */
public class AccountStore {

    private File file() {
        return new File(Dy.gameDir, "dysdk_accounts.json");
    }

    public void save(String user, String pwd) {
        // Dropping the same name moves an existing account to the front instead of duplicating it:
        // saving b over [a, b] gives [b, a].
        write(user, pwd, user);
    }

    public List<AccountInfo> loadAll() {
        List<AccountInfo> list = new ArrayList<>();
        File f = file();
        if (!f.exists()) return list;
        try (InputStream is = new FileInputStream(f)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            // If the text is not a JSON array nothing is loaded; an entry lacking user or pwd
            // keeps the entries before it and skips the rest.
            JSONArray arr = new JSONArray(bos.toString("utf-8"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                list.add(new AccountInfo(i, o.getString("user"), o.getString("pwd")));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void remove(String user) {
        // A null user writes no new entry, so only matching names are removed.
        write(null, null, user);
    }

    /**
     * Writes the given account first (none when user is null), then the saved ones except drop.
     */
    private void write(String user, String pwd, String drop) {
        JSONArray arr = new JSONArray();
        try {
            if (user != null) arr.put(new JSONObject().put("user", user).put("pwd", pwd));
            for (AccountInfo a : loadAll()) {
                if (!a.getUsername().equals(drop)) {
                    arr.put(new JSONObject().put("user", a.getUsername()).put("pwd", a.getPassword()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try (OutputStream os = new FileOutputStream(file())) {
            os.write(arr.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
