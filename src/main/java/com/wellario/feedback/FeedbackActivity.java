/*
 * Builds a feedback form in code from its intent and mails the answers. onCreate lays out a header
 * image, then a label and an empty text box for each field, then a submit button, in a vertical
 * layout inside a ScrollView. A click on the button joins each label with the text of its box and
 * opens a chooser for a send intent whose recipient, subject, button text and toast text all come
 * from the intent extras.
 */
package com.wellario.feedback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellario.seattleclouds.App;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends Activity
{
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        final List<FeedbackField> fields = getIntent().getParcelableArrayListExtra("feedbackfields");
        // Kept parallel to fields: the box at index i belongs to fields.get(i), which the click
        // handler relies on when it pairs labels with answers.
        final List<EditText> boxes = new ArrayList<EditText>();

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        ImageView header = new ImageView(this);
        // The header file is looked up in the current app's folder, so App.username and App.appid
        // must already be set; a file that cannot be decoded gives a null drawable and an empty
        // header.
        header.setImageDrawable(Drawable.createFromPath(((App) getApplication()).getAppFilePath() + "/" + extras.getString("headerimage")));
        form.addView(header);
        for ( FeedbackField field : fields ) {
            TextView label = new TextView(this);
            label.setText(field.getLabel());
            form.addView(label);
            EditText box = new EditText(this);
            form.addView(box);
            boxes.add(box);
        }
        Button submit = new Button(this);
        submit.setText(extras.getString("submitbutton"));
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick( View v ) {
                StringBuilder text = new StringBuilder();
                for ( int i = 0; i < fields.size(); i++ ) {
                    // Each field becomes one line, so fields Your name and Message filled with Ann
                    // and Hello give two lines, each ending in a newline.
                    text.append(fields.get(i).getLabel()).append(": ").append(boxes.get(i).getText()).append("\n");
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("plain/text");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {extras.getString("sendtoaddress")});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, extras.getString("pageid"));
                sendIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
                startActivity(Intent.createChooser(sendIntent, "Send mail..."));
                // The toast shows as soon as the chooser is started, whether or not a mail is then
                // sent.
                Toast.makeText(FeedbackActivity.this, extras.getString("confirmmessage"), Toast.LENGTH_LONG).show();
            }
        });
        form.addView(submit);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
    }
}
