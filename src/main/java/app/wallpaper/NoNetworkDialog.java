/*
 * Tells the user there is no network, and closes only from its single button, because taps outside
 * are ignored. The window is full width, wraps its height and dims the background by 0.4.
 */
package app.wallpaper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorrilio.background.R;

public class NoNetworkDialog extends Dialog
{
    public NoNetworkDialog(Context context)
    {
        super(context, R.style.base_dialog_theme);
        // Tapping outside does nothing, so the button is the only way to close it apart from the
        // back key.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_no_network);
        View btn = findViewById(R.id.dialog_no_network_btn);
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NoNetworkDialog.this.dismiss();
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        window.setDimAmount(0.4f);
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
