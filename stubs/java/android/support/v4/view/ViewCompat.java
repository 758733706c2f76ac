// Stand-in for the support library's ViewCompat (android.support.v4 is not served): only the call GraphView
// makes, handed on to AndroidX's.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static void postInvalidateOnAnimation(View view) {
        androidx.core.view.ViewCompat.postInvalidateOnAnimation(view);
    }
}
