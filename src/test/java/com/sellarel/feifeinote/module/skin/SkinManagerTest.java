/*
 * Checks that SkinManager starts on blue, gives each skin's colour after changeSkin, and keeps the
 * choice across init.
 */
package com.sellarel.feifeinote.module.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.sellarel.feifeinote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {

    @Test
    public void eachSkinHasItsColourAndTheChoiceIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        SkinManager skin = SkinManager.getInstance();
        // A fresh install starts on blue.
        assertEquals("blue", skin.getSkinName());
        assertEquals(ContextCompat.getColor(context, R.color.blue), skin.getColor());
        skin.changeSkin("pink");
        assertEquals(ContextCompat.getColor(context, R.color.bg_pink), skin.getColor());
        skin.changeSkin("green");
        int green = skin.getColor();
        assertNotEquals(ContextCompat.getColor(context, R.color.blue), green);
        // init reads the kept choice back, so green and its colour survive a reload.
        skin.init(context);
        assertEquals("green", skin.getSkinName());
        assertEquals(green, skin.getColor());
    }
}
