/*
 * One shared instance passes a newly bound phone number to whichever UserFragment has registered
 * itself, and does nothing when none has.
 */
package unnamed;

/**
 * 绑定手机成功后通知打开绑定窗口的账号页面新的手机号
 */
public class PhoneBindNotifier {

    public static final PhoneBindNotifier instance = new PhoneBindNotifier();

    public UserFragment userFragment;

    public void onPhoneBound(int code, String phone, String msg) {
        if (userFragment != null) userFragment.showPhone(phone);
    }
}
