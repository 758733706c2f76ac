// Stand-in for the Teads SDK's InReadAdView (tv.teads.sdk.android is not served). It is a plain view
// that, like the real one with no network, answers every load with a failure.
package tv.teads.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class InReadAdView extends FrameLayout {
    private int pid;
    private TeadsListener listener;

    public InReadAdView(Context context) {
        super(context);
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setListener(TeadsListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdFailedToLoad(new AdFailedReason("NETWORK", "Teads pid " + pid + ": no ad server"));
        });
    }
}
