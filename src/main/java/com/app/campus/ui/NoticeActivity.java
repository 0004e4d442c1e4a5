/*
 * Shows the notices screen: a header titled 通知 above a frame filled with a
 * NoticeContainerFragement.
 */
package com.app.campus.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.app.campus.R;
import com.app.campus.ui.fragement.NoticeContainerFragement;

public class NoticeActivity extends BaseFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_frame_layout);
        initHeader(true, true, false, "通知", "");
        showContent();
    }

    private void showContent(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragement = new NoticeContainerFragement();
        ft.replace(R.id.frameLayout, fragement);
        // Allowing state loss lets the commit run even after the activity state is saved, though
        // the change may then be lost on restore.
        ft.commitAllowingStateLoss();
    }
}
