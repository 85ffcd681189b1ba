/*
 * Keeps a process-wide coin balance in SecurePreferences, along with a pending unlock code and an
 * interstitial-ready flag that live only in memory. init has to run before getInstance, which
 * throws otherwise. spendCoins updates the cached balance and writes it back.
 */
package app.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

import com.securepreferences.SecurePreferences;

public class CoinManager
{
    private SharedPreferences prefs;

    private static CoinManager self;

    private int coinCount;
    private boolean isInterstitialReady;
    private String preUnlockCode;

    private CoinManager(Context context)
    {
        preUnlockCode = null;
        prefs = new SecurePreferences(context, "the_spf", "cm_sp");
        try
        {
            // The default of 3 applies when nothing is stored. If the read throws, the balance
            // falls back to 3 and a bug event is logged instead of crashing the app.
            coinCount = prefs.getInt("coin_count", 3);
        }
        catch (Exception e)
        {
            coinCount = 3;
            EventLogger.logBug("SecureSPGetIntFail");
        }
        prefs.getBoolean("rated", false);
        prefs.getBoolean("shared", false);
        isInterstitialReady = false;
    }

    public static CoinManager getInstance()
    {
        if (self == null)
        {
            throw new RuntimeException("init CoinManager first");
        }
        return self;
    }

    /**
     * Keeps the application context, so the singleton never holds an Activity. Calls after the
     * first one do nothing.
     */
    public static void init(Context context)
    {
        if (self == null)
        {
            self = new CoinManager(context.getApplicationContext());
        }
    }

    public int getCoinCount()
    {
        return coinCount;
    }

    public String getPendingCode()
    {
        return preUnlockCode;
    }

    public boolean isInterstitialReady()
    {
        return isInterstitialReady;
    }

    public void spendCoins(int amount) {
        // There is no lower bound, so spending 5 from a balance of 3 stores -2. The apply call
        // writes to disk asynchronously.
        coinCount -= amount;
        prefs.edit().putInt("coin_count", coinCount).apply();
    }

    public void setPendingCode(String _preUnlockCode)
    {
        preUnlockCode = _preUnlockCode;
    }

    public void setInterstitialReady(boolean _isInterstitialReady)
    {
        isInterstitialReady = _isInterstitialReady;
    }
}
