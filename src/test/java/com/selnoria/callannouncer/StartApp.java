package com.selnoria.callannouncer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, and prints what the first screen shows. Not part of the
 * test run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        print(new AppHost().main.get().findViewById(android.R.id.content));
    }

    private static void print(View view) {
        if (view instanceof CompoundButton)
            System.out.println(((TextView) view).getText() + ": " + (((CompoundButton) view).isChecked() ? "on" : "off"));
        else if (view instanceof TextView)
            System.out.println(((TextView) view).getText());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
