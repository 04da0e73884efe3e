package com.xd.share.model;

import android.content.Intent;

/**
 * One target app's share: started with the ShareTask, fed the host's activity results, released
 * when its ShareFragment goes.
 */
public interface IShareTask {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void release();

    void share(ShareTask shareTask);
}
