/*
 * Builds the one-key login page theme from SDK resources: the navigation title, the logo, the
 * login button text, and dysdkBlue as the button colour.
 */
package unnamed;

import android.content.Context;

import com.chuanglan.shanyan_sdk.AuthThemeConfig;
import com.galdario.dysdk.R;

public class ThemeUtil {
    public static AuthThemeConfig getAuthTheme(Context context) {
        return new AuthThemeConfig()
                .setNavText("一键登录")
                .setLogo(context.getDrawable(R.drawable.dysdk_dylogo))
                .setLoginButtonText("本机号码一键登录")
                .setLoginButtonColor(context.getColor(R.color.dysdkBlue));
    }
}
