/*
 * Downloads the file attached to a chat file message, then opens it. onCreate builds the target
 * File from the message's local path and starts an EMChatManager download from its remote URL. The
 * callback then drives the screen: progress moves the bar, success opens the file and finishes,
 * and error deletes any file at the local path, shows a toast and finishes. Each callback posts
 * its work through runOnUiThread, so views and toasts are touched on the main thread.
 */
package com.app.campus.ui.hxim;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.chatuidemo.R;
import com.easemob.chatuidemo.activity.BaseActivity;
import com.easemob.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载文件
 */
public class ShowNormalFileActivity extends BaseActivity {
    private ProgressBar progressBar;
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_file);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Requires a Parcelable extra under "msgbody"; without it messageBody is null and the next
        // line throws.
        FileMessageBody messageBody = (FileMessageBody) getIntent().getParcelableExtra("msgbody");
        file = new File(messageBody.getLocalUrl());
        Map<String, String> maps = new HashMap<String, String>();
        // TextUtils.isEmpty covers both null and empty, so the share-secret header is sent only
        // for a non-empty secret.
        if (!TextUtils.isEmpty(messageBody.getSecret())) {
            maps.put("share-secret", messageBody.getSecret());
        }
        EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(), messageBody.getLocalUrl(), maps, new EMCallBack() {

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        FileUtils.openFile(file, ShowNormalFileActivity.this);
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(final int progress, String status) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                    }
                });

            }

            @Override
            public void onError(int error, String msg) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Deleting here means no file from the failed attempt stays at the local
                        // path.
                        if (file != null && file.exists() && file.isFile())
                            file.delete();
                        String failedText = getResources().getString(R.string.Failed_to_download_file);
                        Toast.makeText(ShowNormalFileActivity.this, failedText + msg, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });

            }
        });
    }

}
