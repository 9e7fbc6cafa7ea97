/*
 * Main game activity on top of Cocos2dxActivity: each lifecycle callback runs the superclass first
 * and then forwards the same event to GdActivity. onCreate also prepares LanguageHelper and
 * CameraManager before GdActivity starts. Activity and permission results go to GdActivity first
 * and are then routed to CameraManager by request code for the gallery, camera and crop steps.
 */
package com.pelvero;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.pelvero.jni.camera.CameraManager;
import com.pelvero.utils.LanguageHelper;
import com.soldetix.init.GdActivity;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏主Activity：生命周期转发给渠道，拍照/相册结果交给CameraManager。
 */
public class GYBaseActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LanguageHelper.getString throws a NullPointerException until this init runs.
        LanguageHelper.init(this);
        CameraManager.initFromJava(this);
        GdActivity.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GdActivity.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GdActivity.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GdActivity.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GdActivity.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GdActivity.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GdActivity.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GdActivity.onNewIntent(this, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        GdActivity.onSaveInstanceState(this, outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GdActivity.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GdActivity.onWindowFocusChanged(this, hasFocus);
    }

    /**
     * 返回键交给渠道的退出确认框，不再交给系统（否则直接关闭Activity）。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = GdActivity.onKeyDown(this, keyCode, event);
        // Back always counts as handled, even when GdActivity returns false, so the superclass
        // never sees it; other keys reach super only when GdActivity returns false.
        return handled || keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GdActivity.onActivityResult(this, requestCode, resultCode, data);
        // A cancelled pick, shot or crop stops here, after GdActivity has already seen it.
        if (resultCode != RESULT_OK) return;
        // For 997 a missing data intent passes null instead of throwing; 998 passes null because
        // the photo is read from the agreed path.
        if (requestCode == 997) {
            // 相册
            CameraManager.resizeOrCrop(data == null ? null : data.getData());
        } else if (requestCode == 998) {
            // 拍照，照片已写到约定路径
            CameraManager.resizeOrCrop(null);
        } else if (requestCode == 999) {
            // 裁剪，结果已写到约定路径
            afterResize();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GdActivity.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // The length check keeps an empty result array from throwing; the camera opens only when
        // the first permission is granted.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CameraManager.openCameraAfterPermit();
        }
    }

    /**
     * Reached for the crop result (999); it only forwards to CameraManager.capturedNotify.
     */
    public void afterResize() {
        CameraManager.capturedNotify();
    }
}
