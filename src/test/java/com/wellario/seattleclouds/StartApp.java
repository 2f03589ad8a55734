package com.wellario.seattleclouds;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

// The start: App and the launcher activity, as Android starts them; prints what the screen shows
public class StartApp extends AppTest {

    @Test
    public void start() {
        Activity launcher = Robolectric.setupActivity(SCMyAppsActivity.class);
        print(launcher.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        CharSequence hint = view instanceof TextView ? ((TextView) view).getHint() : null;
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" + (hint == null ? "" : " (" + hint + ")") : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
