package com.selnoria.callannouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingSecondActivityTest {

    @Test
    public void opensWithFirstRunDefaults() {
        SettingSecondActivity screen = new AppHost().openSettings().get();
        assertEquals(20, screen.sekl.getProgress());
        assertEquals(20, screen.sek2.getProgress());
        assertFalse(screen.sw1.isChecked() || screen.sw7.isChecked() || screen.sw8.isChecked() || screen.sw9.isChecked());
    }
}
