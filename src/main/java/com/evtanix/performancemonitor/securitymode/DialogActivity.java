/*
 * Shows the level-two choice dialog and ends the whole process once it closes. The cancel button
 * gets a DismissClickListener and the OK button a ClearDataClickListener that also receives the
 * launching intent with its "white_path" list. finish is overridden to kill the process, and
 * onStop calls finish, so the process also ends when the dialog stops being visible.
 */
package com.evtanix.performancemonitor.securitymode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.widget.Button;

import performance.security.DismissClickListener;
import performance.security.ClearDataClickListener;

import com.evtanix.performancemonitor.PMLog;
import com.evtanix.performancemonitor.R;

/**
 *
 * 安全模式二级策略处理dialog
 *
 *
 */
public class DialogActivity extends Activity {

    @Override
    public void finish() {
        super.finish();
        killProcess();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        PMLog.i("SecurityMode","DialogActivity.onCreate: already start process");

        /** 设置layout */
        setContentView(R.layout.layout_dialog);

        /** 点击边界不可取消 */
        setFinishOnTouchOutside(false);

        /** 拿到intent */
        Intent intent = this.getIntent();

        // 创建并绑定按钮监听
        Button okBtn = findViewById(R.id.ok);
        Button cancelBtn = findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new DismissClickListener(this));
        okBtn.setOnClickListener(new ClearDataClickListener(this,intent));
    }

    /**
     * 退出进程
     */
    private void killProcess() {
        // Kills this process by its own pid, with System.exit(10) as a further exit path.
        Process.killProcess(Process.myPid());
        System.exit(10);
    }


    /**
     * 当activity不可见时，关闭activity以及对应进程
     */
    @Override
    public void onStop() {
        super.onStop();
        this.finish();
    }


}
