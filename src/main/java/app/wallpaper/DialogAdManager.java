/*
 * Gates ad requests behind two flags. requestAd returns early while a request is already in flight
 * or an ad is ready, and otherwise marks a request as started. getInstance throws until init has
 * run, and repeat calls to init do nothing.
 */
package app.wallpaper;

import android.content.Context;
import android.util.Log;

public class DialogAdManager
{
    private boolean requesting;
    private boolean adReady;
    private static DialogAdManager self;

    private DialogAdManager(Context context)
    {
        requesting = false;
        adReady = false;
        context.getApplicationContext();
    }

    public static DialogAdManager getInstance()
    {
        if (self == null)
        {
            throw new RuntimeException("LockAdRequestManager should init first!");
        }
        return self;
    }

    public static void init(Context context)
    {
        if (self == null)
        {
            self = new DialogAdManager(context);
        }
    }

    public void requestAd()
    {
        Log.e("DialogAdManager", "request....");

        // This check comes before the ready check, so an in-flight request is reported even if
        // adReady is also set.
        if (requesting)
        {
            Log.e("DialogAdManager", "loading ad, just wait...");
            return;
        }
        if (adReady)
        {
            Log.e("DialogAdManager", "ad is ready, do nothing");
            return;
        }

        requesting = true;
        adReady = false;
    }
}
