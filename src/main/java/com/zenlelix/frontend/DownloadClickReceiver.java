/*
 * Reacts to a broadcast whose intent names a package under DownloadService.extraPackage. It brings
 * that package's launch activity to the front if the package has one. Then, if the GameActivity
 * reports the download finished, or if no GameActivity exists, it stops DownloadService and clears
 * the GameActivity.
 */
package com.zenlelix.frontend;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.epicgames.ue4.GameActivity;

public class DownloadClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra(DownloadService.extraPackage);
        // Defaults to true, so with no live GameActivity the service is still stopped and cleanup
        // runs.
        boolean finished = true;
        if (GameActivity.Get() != null)
        {
            finished = GameActivity.Get().isDownloadFinished();
        }
        GameActivity.Log.c("Java DownloadClickReceiver Click me : " + packageName + " " + finished);

        PackageManager packageManager = context.getPackageManager();
        //根据包名获取启动该包名的应用的意图
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when the package has no launchable activity. In
        // that case nothing is started, but the cleanup below still runs.
        if (launchIntent != null) {
            GameActivity.Log.c("Java DownloadClickReceiver Click me : launchIntent");
            // NEW_TASK is needed to start an activity from a non-Activity context.
            // REORDER_TO_FRONT brings an existing instance forward rather than stacking a new one.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }

        if (finished) {
            GameActivity.Log.c("Java DownloadClickReceiver Click me : stopService");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // stopForeground is called only when the context passed in is itself a Service.
                if (context instanceof Service){
                    ((Service)context).stopForeground(true);
                }
            }

            //停止DonwloadService 服务
            Intent intent1 = new Intent(context.getApplicationContext(), DownloadService.class);
            context.stopService(intent1);

            // Get() is checked again here, because the earlier result was not kept and it may be
            // null.
            if(GameActivity.Get() != null)
                GameActivity.Get().Clear();
        }
    }
}
