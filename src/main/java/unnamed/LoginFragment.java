/*
 * Account login dialog. initView wires the fields and fills them from the first saved account. The
 * list under the toggle shows Dy.accountNames, while a tapped position is looked up in
 * Dy.accounts, so the two lists must stay in the same order. login posts the trimmed name and
 * password through HttpRequestManager and, when the request succeeds, hands the answer to
 * Dy.handleLogin. A long press removes an account through Dy.removeAccount and refreshes the
 * adapter.
 */
package unnamed;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.galdario.dysdk.Dy;
import com.galdario.dysdk.R;
import com.galdario.dysdk.modle.DysdkHttpBean;
import com.galdario.dysdk.utils.DysdkHttpCallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录窗口：▼ 打开已保存的账号列表，点选填入，长按删除
 */
public class LoginFragment extends DysdkDialogFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public EditText accountEdit;
    public EditText passwordEdit;
    public Button loginButton;
    public ListView accountList;
    public ArrayAdapter<String> adapter;

    public LoginFragment() {
        super(R.layout.dysdk_login_view);
        // Back is blocked, so within this class the dialog closes only through the optional close
        // button or a login answered with code 1.
        blockBack = true;
    }

    @Override
    public void initView(View v) {
        optionalClose(v, R.id.dysdk_login_close_ttf);
        accountEdit = v.findViewById(R.id.dysdk_login_account_edit);
        passwordEdit = v.findViewById(R.id.dysdk_login_password_edit);
        loginButton = v.findViewById(R.id.dysdk_login_btn);
        loginButton.setOnClickListener(this);
        v.findViewById(R.id.dysdk_login_more_ttf).setOnClickListener(this);
        v.findViewById(R.id.dysdk_login_reg_ttf).setOnClickListener(this);
        accountList = v.findViewById(R.id.dysdk_login_account_list);
        // The adapter wraps the shared list itself, so removals made elsewhere appear after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, Dy.accountNames);
        accountList.setAdapter(adapter);
        accountList.setOnItemClickListener(this);
        accountList.setOnItemLongClickListener(this);
        if (!Dy.accounts.isEmpty()) {
            fillAccount(0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dysdk_login_btn) {
            login();
        } else if (id == R.id.dysdk_login_more_ttf) {
            accountList.setVisibility(accountList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.dysdk_login_reg_ttf) {
            // Calls Dy.showRegisterDialog(1) without dismissing this dialog.
            Dy.showRegisterDialog(1);
        } else if (id == R.id.dysdk_login_close_ttf) {
            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fillAccount(position);
        accountList.setVisibility(View.GONE);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String name = Dy.removeAccount(context, position);
        adapter.notifyDataSetChanged();
        // If the deleted account is the one typed in, both fields are cleared.
        if (name.equals(accountEdit.getText().toString().trim())) {
            accountEdit.setText("");
            passwordEdit.setText("");
        }
        Dy.showToast(context, "已删除账号 " + name);
        // Returning true keeps the long press from also firing onItemClick.
        return true;
    }

    public final void fillAccount(int i) {
        accountEdit.setText(Dy.accounts.get(i).getUsername());
        passwordEdit.setText(Dy.accounts.get(i).getPassword());
    }

    /**
     * Dy.handleLogin reports the result to the game; the dialog closes when the server said code 1.
     */
    public final void login() {
        final String user = accountEdit.getText().toString().trim();
        final String pwd = passwordEdit.getText().toString().trim();
        // Both values are trimmed first, so input that is blank or only whitespace is refused
        // before any request.
        if (user.isEmpty() || pwd.isEmpty()) {
            Dy.showToast(context, "账号和密码均不能为空");
            return;
        }
        // Stays disabled until the callback re-enables it, which blocks a second submission.
        loginButton.setEnabled(false);
        // Uri.encode escapes each value, e.g. "a b&c" becomes "a%20b%26c", so an & in a password
        // cannot split the parameters.
        String params = "&userAccount=" + Uri.encode(user) + "&userPassword=" + Uri.encode(pwd) + "&type=account";
        HttpRequestManager.getInstance().post("login", params, new DysdkHttpCallbackListener() {
            @Override
            public void callback(DysdkHttpBean r) {
                loginButton.setEnabled(true);
                if (r.getCode() != 0) {
                    Dy.showToast(context, r.getMsg());
                    return;
                }
                Dy.handleLogin(context, r.getReturnData(), user, pwd);
                try {
                    // Two codes are in play: r.getCode() 0 means the request went through, and
                    // only a JSON code of 1 closes the dialog; other values leave it open for
                    // another try.
                    if (new JSONObject(r.getReturnData()).getInt("code") == 1) {
                        dismiss();
                    }
                } catch (JSONException e) {
                    // Unreadable JSON is only printed; Dy.handleLogin has already run and the
                    // dialog stays open.
                    e.printStackTrace();
                }
            }
        });
    }
}
