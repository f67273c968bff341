/*
 * Adds voice wake-up to a web view screen. The engine starts on each resume when the package name
 * matches, listening for a keyword model from assets, and stops on each pause. Wake-up events
 * reach a listener that posts to a Handler, which forwards them to handleMsg for subclasses. File
 * choosing and sharing do nothing here.
 */
package com.zalnerex.xiaohai.home.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.aip.asrwakeup3.core.util.AuthUtil;
import com.baidu.aip.asrwakeup3.core.wakeup.MyWakeup;
import com.baidu.aip.asrwakeup3.core.wakeup.listener.RecogWakeupListener;

import java.util.Map;

public class WebViewWakeUpActivity extends WebViewActivity {

    private static final String TAG = "ActivityWakeUp";

    // 识别事件状态
    private  int status = MyRecognizer.STATUS_NONE;

    protected MyWakeup myWakeup;
    protected Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener keeps the handler value it gets now, so initView must already have set
        // handler for events to reach handleMsg.
        RecogWakeupListener listener = new RecogWakeupListener(handler);
        myWakeup = new MyWakeup(this, listener);
    }


    @Override
    public void initView() {
        super.initView();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleMsg(msg);
            }

        };
    }

    private void start() {
        Map<String, Object> params = AuthUtil.getParam();
        String assetsPath = "assets:///WakeUp-xiaohaixiaohai.bin";
        // The keyword file is passed under "kws-file" together with the auth parameters.
        params.put("kws-file", assetsPath);
        myWakeup.start(params);
    }

    protected void stop() {
        myWakeup.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 仅在 xiaohai 运行模式下开启唤醒
        if (TextUtils.equals(getPackageName(),"com.zalnerex.xiaohai")){
            start();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the wake-up engine before the superclass tears down the activity.
        myWakeup.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with start in onResume, so wake-up listens only while the activity is in the
        // foreground.
        stop();
    }

    /**
     * This is empty here, so wake-up messages are ignored unless a subclass overrides it.
     */
    protected void handleMsg(Message msg) {
    }

    @Override
    protected void onRealShowFileChooser(boolean compositionModel) {

    }

    @Override
    public void onShare(String url) {

    }
}
