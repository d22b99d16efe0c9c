// Stand-in for the audio waveform view (rm.com.audiowave): draws the raw audio bytes as
// vertical bars, the played part (progress 0..100) in the wave colour and the rest faded.
package rm.com.audiowave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AudioWaveView extends View {
    /**
     * A fixed number of bars, unlike the library, which fits as many bars across the view as its
     * chunk width and spacing allow.
     */
    private static final int BARS = 40;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] levels = new float[BARS];
    private int waveColor = Color.DKGRAY;
    private float progress;

    /**
     * Reads none of the XML attributes, unlike the library, which takes the wave colour and chunk
     * sizes from them.
     */
    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRawData(byte[] data) {
        int chunk = Math.max(1, data.length / BARS);
        for (int bar = 0; bar < BARS; bar++) {
            int peak = 0;
            for (int i = bar * chunk; i < Math.min(data.length, (bar + 1) * chunk); i++) {
                peak = Math.max(peak, Math.abs((int) data[i]));
            }
            levels[bar] = peak / 128f;
        }
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setWaveColor(int color) {
        waveColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) BARS;
        float middle = getHeight() / 2f;
        paint.setStrokeWidth(step / 2f);
        for (int bar = 0; bar < BARS; bar++) {
            paint.setColor(waveColor);
            paint.setAlpha(bar * 100f / BARS < progress ? 255 : 110);
            float half = Math.max(1f, levels[bar] * middle);
            float x = bar * step + step / 2f;
            canvas.drawLine(x, middle - half, x, middle + half, paint);
        }
    }
}
