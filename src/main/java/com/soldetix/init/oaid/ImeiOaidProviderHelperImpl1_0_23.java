/*
 * Reads the device oaid through the com.bun library by reflection, for the layout that keeps
 * IIdentifierListener and IdSupplier in com.bun.miitmdid.interfaces. JLibrary.InitEntry is never
 * called, so the library is first entered when getImeiOaid calls MdidSdkHelper.InitSdk with a
 * dynamic proxy as listener. The proxy's handler reads the oaid from the IdSupplier argument and
 * reports through the caller's callback. Any reflective failure clears isValid, so later calls
 * fail without touching the library again.
 */
package com.soldetix.init.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.soldetix.init.utils.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

public class ImeiOaidProviderHelperImpl1_0_23 implements IImeiOaidProvider {

    /**
     * Shared across callbacks; onSucceed always receives this same map object.
     */
    HashMap<String, String> mDatas = new HashMap<>();
    boolean isValid = false;

    /**
     * The constructor probes the classes, so isValid is known as soon as the instance exists.
     */
    public ImeiOaidProviderHelperImpl1_0_23(Context context) {
        init(context);
    }

    @Override
    public boolean init(Context context) {
        // Only checks that the classes exist. isValid says nothing about whether the library can
        // return an oaid.
        try {

            // Emptied first so a repeated init does not keep an oaid from earlier.
            mDatas.clear();
            //判断库文件是否存在
            Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class.forName("com.bun.miitmdid.interfaces.IdSupplier");

            isValid = true;
            LogUtil.i(getClass().getName() + "当前版本可用");

        } catch (Throwable e) {
            LogUtil.i(getClass().getName() + "当前版本不可用");
            isValid = false;
        }
        // Returns the flag just set, so this result always matches isValid().
        return isValid;
    }

    @Override
    public void getImeiOaid(Context context, IImeiOaidCallback callback) {


        if (!isValid) {
            callback.onFailed(getClass().getName() + " :接口不可用，获取失败");
            return;
        }
        int reg = getDeviceIds(context, callback);
        LogUtil.i(getClass().getName() + " :返回的状态码为：" + reg);
        // These four codes are treated as failure; 0 from a failed reflective call is not, so that
        // path reports only through getDeviceIds.
        if (reg == 1008615 || reg == 1008613 || reg == 1008612 || reg == 1008611) {
            callback.onFailed(getClass().getName() + "获取oaid失败;返回code报错" + reg);
        }

    }

    /**
     * Only getImeiOaid calls this, after the isValid check.
     */
    private int getDeviceIds(Context context, IImeiOaidCallback callback) {
        int result = 0;
        try {
            Class<?> MdidSdkHelperClazz = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class<?> IIdentifierListenerClazz = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Method InitSdk = MdidSdkHelperClazz.getMethod("InitSdk", Context.class, boolean.class, IIdentifierListenerClazz);

            IIdentifierListenerHandler myHandler = new IIdentifierListenerHandler(callback); // 动态代理实现接口
            Object iIdentifierListener = Proxy.newProxyInstance(ImeiOaidProviderHelperImpl1_0_23.class.getClassLoader(), new Class[]{IIdentifierListenerClazz}, myHandler); // 返回值是接口的实现类，完全是用来填参数的。

            // A null return fails the unboxing here and is caught, leaving result at 0.
            result = (Integer) InitSdk.invoke(null, context, true, iIdentifierListener);
        } catch (Throwable e) {
            isValid = false;
            callback.onFailed(getClass().getName() + "获取oaid失败;反射调用getDeviceIds报错");

        }
        return result;
    }

    @Override
    public boolean isValid() {
        return isValid;
    }


    /**
     * Inner, not static, so it shares the outer mDatas and can clear the outer isValid.
     */
    class IIdentifierListenerHandler implements InvocationHandler {

        private final IImeiOaidCallback mCallback;

        public IIdentifierListenerHandler(IImeiOaidCallback callback) {
            this.mCallback = callback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) { // method：动态代理传进来的函数，args：是方法的参数列表
            // Runs for every call on the proxy; args[1] is read as the IdSupplier and args[0] is
            // only logged, so fewer arguments throw into the catch.
            try {
                Class<?> IdSupplierClazz = Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
                Method getOAID = IdSupplierClazz.getMethod("getOAID");

                if (args[1] == null) {                                          // 接口没有获取到数值，因此 IdSupplier为空
                    if (mCallback != null) {
                        mCallback.onFailed(getClass().getName() + " :获取oaid失败，idSupplier为空");
                    }
                    return null;
                }

                String oaid = (String) getOAID.invoke(args[1]);

                // getClass() here names the inner handler class, so these log and callback
                // messages carry its name, not the outer class's.
                LogUtil.i(getClass().getName() + "反射调用的获取结果是..." + args[0] + " oaid: " + oaid);
                // This value is replaced only when oaid is non-empty. Otherwise onFailed runs and
                // the map is not passed on.
                mDatas.put("oaid", "0000000000000");


                if (!TextUtils.isEmpty(oaid)) {
                    mDatas.put("oaid", oaid);
                    mCallback.onSucceed(getClass().getName() + " :获取oaid成功", mDatas);
                } else {
                    mCallback.onFailed(getClass().getName() + " :获取oaid失败，oaid为空");
                }
            } catch (Throwable e) {
                // Clearing the outer flag stops later getImeiOaid calls at the isValid check.
                isValid = false;
                mCallback.onFailed(getClass().getName() + " 获取oaid失败动态代理函数报错");
            }
            return null;
        }
    }


}
