package unnamed;

/**
 * 绑定手机成功后通知打开绑定窗口的账号页面新的手机号
 */
public class StatsReporter {

    public static final StatsReporter instance = new StatsReporter();

    public UserFragment userFragment;

    public void record(int code, String phone, String msg) {
        if (userFragment != null) userFragment.showPhone(phone);
    }
}
