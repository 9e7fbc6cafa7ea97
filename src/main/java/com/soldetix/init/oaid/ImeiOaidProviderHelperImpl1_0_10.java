/*
 * Gets the device oaid from the com.bun.miitmdid library, for the layout whose listener and
 * supplier interfaces sit in com.bun.miitmdid.core and com.bun.miitmdid.supplier. The constructor
 * runs init, which settles isValid. getImeiOaid then calls MdidSdkHelper.InitSdk with a dynamic
 * proxy as the listener, and the proxy's handler reads the oaid from the IdSupplier argument and
 * reports to the caller's callback. Any reflective failure later clears isValid, so further calls
 * fail at once.
 */
package com.soldetix.init.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.soldetix.init.utils.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

/**
 * Uses the com.bun.miitmdid library only through reflection, so the app still runs without it.
 * isValid is true only after its classes were found and JLibrary.InitEntry ran.
 */
public class ImeiOaidProviderHelperImpl1_0_10 implements IImeiOaidProvider {

    /**
     * Every callback of this instance writes this one map and hands the same object to onSucceed;
     * only init empties it.
     */
    HashMap<String, String> mDatas = new HashMap<>();
    boolean isValid = false;

    /**
     * isValid is already settled when the constructor returns, because init runs here.
     */
    public ImeiOaidProviderHelperImpl1_0_10(Context context) {
        init(context);
    }

    @Override
    public void getImeiOaid(Context context, IImeiOaidCallback callback) {

        // Fails fast, without touching the library, once init or an earlier failed call has
        // cleared isValid.
        if (!isValid) {
            callback.onFailed(getClass().getName() + " :接口不可用，获取失败");
            return;
        }

        int reg = getDeviceIds(context, callback);
        LogUtil.i(getClass().getName() + ":返回的状态码为：" + reg);
        // Only these four codes count as failure here. A failed reflective call returns 0, which
        // is not among them, so that path reports once through getDeviceIds; any other code leaves
        // the answer to the listener.
        if (reg == 1008615 || reg == 1008613 || reg == 1008612 || reg == 1008611) {
            callback.onFailed(getClass().getName() + "获取oaid失败;返回code报错" + reg);
        }
    }

    @Override
    public boolean isValid() {
        return isValid;
    }


    @Override
    public boolean init(Context context) {
        try {

            // init is public on the interface and may run again, so any oaid kept from earlier is
            // dropped first.
            mDatas.clear();
            //判断库文件是否存在
            Class.forName("com.bun.miitmdid.core.IIdentifierListener");
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class.forName("com.bun.miitmdid.supplier.IdSupplier");
            //调用 JLibrary.InitEntry(context)
            Class<?> JLibraryClazz = Class.forName("com.bun.miitmdid.core.JLibrary");
            Method initEntry = JLibraryClazz.getMethod("InitEntry", Context.class);
            initEntry.invoke(null, context); // 静态方法

            // Reached only when every lookup and InitEntry returned normally; the catch takes
            // missing classes or methods, exceptions thrown inside InitEntry and linkage errors
            // alike.
            isValid = true;
            LogUtil.i(getClass().getName() + " :库初始化成功");
            return true;
        } catch (Throwable e) {


            LogUtil.i(getClass().getName() + " :库初始化报错失败");


        }
        isValid = false;
        return false;
    }

    public int getDeviceIds(Context context, IImeiOaidCallback callback) {
        int result = 0;
        try {
            Class<?> MdidSdkHelperClazz = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class<?> IIdentifierListenerClazz = Class.forName("com.bun.miitmdid.core.IIdentifierListener");

            Method InitSdk = MdidSdkHelperClazz.getMethod("InitSdk", Context.class, boolean.class, IIdentifierListenerClazz);

            IIdentifierListenerHandler myHandler = new IIdentifierListenerHandler(callback); // 动态代理实现接口
            // Class.forName(String) resolves through this class's loader, so building the proxy
            // with the same loader lets it see the looked-up interface.
            Object iIdentifierListener = Proxy.newProxyInstance(ImeiOaidProviderHelperImpl1_0_10.class.getClassLoader(), new Class[]{IIdentifierListenerClazz}, myHandler); // 返回值是接口的实现类，完全是用来填参数的。

            // The result is cast and unboxed; a null return throws here, lands in the catch and
            // leaves result at 0.
            result = (Integer) InitSdk.invoke(null, context, true, iIdentifierListener); // 静态方法
        } catch (Throwable e) {
            isValid = false;
            callback.onFailed(getClass().getName() + "获取oaid失败;反射调用getDeviceIds报错");

        }
        return result;
    }


    /**
     * Non-static, so it writes the outer isValid and mDatas directly.
     */
    class IIdentifierListenerHandler implements InvocationHandler {

        private final IImeiOaidCallback mCallback;

        public IIdentifierListenerHandler(IImeiOaidCallback callback) {
            this.mCallback = callback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) { // method：动态代理传进来的函数，args：是方法的参数列表
            // Every call on the proxy arrives here whatever method is called; args[0] is only
            // logged and args[1] is taken as the IdSupplier, so a call with fewer than two
            // arguments throws and ends in the catch.
            try {
                Class<?> IdSupplierClazz = Class.forName("com.bun.miitmdid.supplier.IdSupplier");

                Method getOAID = IdSupplierClazz.getMethod("getOAID");

                if (args[1] == null) {                                          // 接口没有获取到数值，因此 IdSupplier为空
                    if (mCallback != null) {
                        mCallback.onFailed(getClass().getName() + " :获取oaid失败，idSupplier为空");
                    }
                    return null;
                }

                String oaid = (String) getOAID.invoke(args[1]);


                LogUtil.i(method.getName() + "1_0_10反射调用的获取结果是..." + args[0] + " " + ":oaid" + oaid);
                // This value is replaced only when oaid is non-empty. When oaid is empty, onFailed
                // runs instead, so onSucceed never receives it.
                mDatas.put("oaid", "0000000000000");


                if (!TextUtils.isEmpty(oaid)) {
                    mDatas.put("oaid", oaid);
                    mCallback.onSucceed(getClass().getName() + " :获取oaid成功", mDatas);
                } else {
                    mCallback.onFailed(getClass().getName() + " :获取oaid失败，oaid为空");
                }
            } catch (Throwable e) {
                // Clearing the outer flag makes later getImeiOaid calls on this instance fail
                // straight away.
                isValid = false;
                mCallback.onFailed(getClass().getName() + " 获取oaid失败动态代理函数报错");
            }
            return null;
        }
    }

}
