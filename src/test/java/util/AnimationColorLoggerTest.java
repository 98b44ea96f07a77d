/*
 * Checks helper outputs under Robolectric: the x offset of the four slide animations at their
 * start and end, the palette values in MyColor, and that Logger writes nothing while hidden.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnimationColorLoggerTest {

    /** The x translation of the animation at the given time after its start. */
    private static float xAt(Animation animation, long time) {
        // Size and parent size are both 10 pixels, yet the expected offsets equal the width
        // argument, so the slides move by that argument rather than by the view size.
        animation.initialize(10, 10, 10, 10);
        // With the start at 0, the time passed to getTransformation is the elapsed milliseconds,
        // so 1000 lands exactly at the end of the one second duration.
        animation.setStartTime(0);
        Transformation t = new Transformation();
        animation.getTransformation(time, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void slidesMoveOneWidthInASecond() {
        // Each "In" slide starts one width off screen (left -300, right +300) and ends at 0; each
        // "Out" slide does the reverse.
        assertEquals(-300, xAt(AnimationUtil.Slide_Left_In(300), 0), 0.01);
        assertEquals(0, xAt(AnimationUtil.Slide_Left_In(300), 1000), 0.01);
        assertEquals(0, xAt(AnimationUtil.Slide_Left_Out(300), 0), 0.01);
        assertEquals(-300, xAt(AnimationUtil.Slide_Left_Out(300), 1000), 0.01);
        assertEquals(300, xAt(AnimationUtil.Slide_Right_In(300), 0), 0.01);
        assertEquals(0, xAt(AnimationUtil.Slide_Right_In(300), 1000), 0.01);
        assertEquals(0, xAt(AnimationUtil.Slide_Right_Out(300), 0), 0.01);
        assertEquals(300, xAt(AnimationUtil.Slide_Right_Out(300), 1000), 0.01);
        assertEquals(1000, AnimationUtil.Slide_Right_Out(300).getDuration());
    }

    @Test
    public void paletteColours() {
        assertEquals(0xFF15A9DB, MyColor.light_blue);
        assertEquals(0xFF28B779, MyColor.green);
        assertEquals(Color.WHITE, MyColor.white);
        // Only the alpha is checked, so any fully transparent colour passes.
        assertEquals(0, Color.alpha(MyColor.transparent));
    }

    @Test
    public void loggerIsSilentWhileHidden() {
        // Clearing first keeps logs from earlier tests out of the DEBUG check.
        ShadowLog.clear();
        Logger.i("hidden");
        assertTrue(ShadowLog.getLogsForTag("DEBUG").isEmpty());
    }
}
