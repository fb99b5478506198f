// Stand-in for the mini equalizer library (not served by any reachable registry): a view of bars that move while animated.
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class EqualizerView extends View {
    private static final int BARS = 3;
    private final Paint paint = new Paint();
    private boolean animating;
    private int frame;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
    }

    public void animateBars() {
        animating = true;
        invalidate();
    }

    public void stopBars() {
        animating = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            float height = animating ? getHeight() * (0.2f + 0.8f * Math.abs((float) Math.sin(frame * 0.3 + i * 1.7))) : getHeight() / 4f;
            canvas.drawRect(i * 2 * width, getHeight() - height, i * 2 * width + width, getHeight(), paint);
        }
        if (animating) {
            frame++;
            postInvalidateDelayed(60);
        }
    }
}
