package com.wellario.seattleclouds;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

// The start: App and the launcher activity, as Android starts them; prints what the screen shows
public class StartApp extends AppTest {

    @Test
    public void start() {
        View screen = Robolectric.setupActivity(SCMyAppsActivity.class).findViewById(android.R.id.content);
        ArrayList<View> views = new ArrayList<>();
        screen.addTouchables(views);
        for (View view : views) {
            TextView text = (TextView) view; // the sign-in form: two text boxes and a button
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": \"" + text.getText() + "\" (" + text.getHint() + ")");
        }
    }
}
