package com.xd.share.model;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

/**
 * Headless fragment that hosts one share task: the task starts once the fragment is attached,
 * gets the activity results, and is released when the fragment is destroyed.
 */
public class ShareFragment extends Fragment {

    private ShareTask shareTask;

    private IShareTask task;

    void setTask(ShareTask shareTask, IShareTask task) {
        this.shareTask = shareTask;
        this.task = task;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (task != null && shareTask != null) {
            task.share(shareTask);
            shareTask = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (task != null)
            task.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null)
            task.release();
        task = null;
    }
}
