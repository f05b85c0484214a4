/*
 * Exercises custom views under Robolectric: NumberCodeView reports a code only at its sixth digit,
 * PinchImageView.MathUtils computes scaled rects and rect-to-rect matrices, and the register
 * layout inflates with its views.
 */
package com.sellarel.feifeinote.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.feifeinote.customview.NumberCodeView;
import com.sellarel.feifeinote.R;
import com.sellarel.feifeinote.customview.PichImageView.PinchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void numberCodeIsGivenAtTheSixthDigitOnly() {
        // A one-element array lets the anonymous callback write its result back.
        final String[] code = new String[1];
        NumberCodeView view = new NumberCodeView(activity);
        view.setNumberCodeCallback(new NumberCodeView.OnInputNumberCodeCallback() {
            @Override
            public void onResult(String result) {
                code[0] = result;
            }
        });
        for (String digit : new String[]{"1", "2", "3", "4", "5"}) {
            view.findViewWithTag(digit).performClick();
        }
        assertNull(code[0]);
        view.findViewWithTag("9").performClick();
        assertEquals("123459", code[0]);
        // restoreViews starts the digits again, so one more digit stays short of six and the last
        // result is kept.
        view.restoreViews();
        view.findViewWithTag("7").performClick();
        assertEquals("123459", code[0]);
    }

    @Test
    public void scaledRectAndTranslateMatrix() {
        RectF container = new RectF(0, 0, 100, 200);
        RectF result = new RectF();
        PinchImageView.MathUtils.calculateScaledRectInContainer(container, 50, 50, ImageView.ScaleType.FIT_CENTER, result);
        // With FIT_CENTER a 50x50 image in a 100x200 container scales by min(2, 4) = 2 to 100x100,
        // centred vertically from 50 to 150.
        assertEquals(new RectF(0, 50, 100, 150), result);
        PinchImageView.MathUtils.calculateScaledRectInContainer(container, 50, 50, ImageView.ScaleType.CENTER_CROP, result);
        // With CENTER_CROP it scales by max(2, 4) = 4 to 200x200, centred horizontally from -50 to
        // 150.
        assertEquals(new RectF(-50, 0, 150, 200), result);

        Matrix matrix = new Matrix();
        PinchImageView.MathUtils.calculateRectTranslateMatrix(new RectF(10, 10, 20, 20), new RectF(0, 0, 40, 60), matrix);
        RectF mapped = new RectF(10, 10, 20, 20);
        matrix.mapRect(mapped);
        // The matrix scales the 10x10 rect by 4 and 6 and moves it by -40 and -60, so it lands on
        // 0..40 by 0..60.
        assertEquals(new RectF(0, 0, 40, 60), mapped);
    }

    @Test
    public void aaptLayoutsInflateWithTheirViews() {
        View view = activity.getLayoutInflater().inflate(R.layout.activity_register, null);
        assertTrue(view.findViewById(R.id.id_regist_head) instanceof ImageView);
        assertEquals("男生", ((TextView) view.findViewById(R.id.id_regist_sex_man)).getText().toString());
        assertTrue(view.findViewById(R.id.btn_register).isClickable());
    }
}
