// Stand-in for the support library's EdgeEffectCompat (android.support.v4 is not served): the members GraphView's
// Viewport calls, handed on to AndroidX's (which is final, so held rather than extended).
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;

public class EdgeEffectCompat {
    private final androidx.core.widget.EdgeEffectCompat efecto;

    public EdgeEffectCompat(Context context) {
        efecto = new androidx.core.widget.EdgeEffectCompat(context);
    }

    public void setSize(int width, int height) {
        efecto.setSize(width, height);
    }

    public boolean isFinished() {
        return efecto.isFinished();
    }

    public boolean onPull(float deltaDistance) {
        return efecto.onPull(deltaDistance);
    }

    public boolean onRelease() {
        return efecto.onRelease();
    }

    public boolean draw(Canvas canvas) {
        return efecto.draw(canvas);
    }
}
