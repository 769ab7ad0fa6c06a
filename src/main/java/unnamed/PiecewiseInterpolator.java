/*
 * Maps animation progress onto a curve given as evenly spaced sample values, pinning input outside
 * 0..1 to the end values.
 */
package unnamed;

import android.view.animation.Interpolator;

public abstract class PiecewiseInterpolator implements Interpolator {
    public final float step;
    public final float[] values;

    public PiecewiseInterpolator(float[] values) {
        this.values = values;
        // This is the spacing between samples along t; for example, five values give 0.25.
        this.step = 1.0f / (values.length - 1);
    }

    // Linearly interpolates between the two lookup values surrounding t
    @Override
    public float getInterpolation(float t) {
        if (t >= 1.0f) {
            return 1.0f;
        }
        if (t <= 0.0f) {
            return 0.0f;
        }
        // The cap at length-2 keeps index+1 in bounds. With five values, t=0.6 gives index 2, a
        // segment starting at t=0.5, and a fraction of 0.4 toward values[3].
        int index = Math.min((int) ((this.values.length - 1) * t), this.values.length - 2);
        float stepSize = this.step;
        float start = this.values[index];
        return start + (((t - (index * stepSize)) / stepSize) * (this.values[index + 1] - start));
    }
}
