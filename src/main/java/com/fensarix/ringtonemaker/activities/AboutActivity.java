/*
 * Shows an about screen with the app version and four buttons: two social links, a support email
 * and a privacy policy page. The background comes from the theme array at the saved theme index.
 * Links are sent as ACTION_VIEW intents. If no app can handle a link, the error is caught and
 * ignored, and the screen stays open.
 */
package com.fensarix.ringtonemaker.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fensarix.ringtonemaker.R;
import com.fensarix.ringtonemaker.util.RingtoneHelper;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_screen);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The index is a position in theme_array; 0 is used when no theme has been saved.
        int index = prefs.getInt("write_theme_index", 0);

        TypedArray themeArray = getResources().obtainTypedArray(R.array.theme_array);
        getWindow().getDecorView().setBackgroundResource(themeArray.getResourceId(index, 0));
        // recycle hands the TypedArray back to the system, so it must come after the lookup.
        themeArray.recycle();

        TextView textView = findViewById(R.id.textView9);
        textView.setText("1.1.5");

        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);
        findViewById(R.id.button4).setOnClickListener(this);
        findViewById(R.id.button6).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each button is matched by its view id, and any id not listed is ignored.
        switch (view.getId()) {
            case R.id.button2:
                try {
                    Intent face = createFacebookIntent(this);
                    startActivity(face);
                } catch (ActivityNotFoundException e) {
                    // No app available to open the link
                }
                break;
            case R.id.button3:
                try {
                    Uri uriTwitter = Uri.parse("https://twitter.com/");
                    Intent twitter = new Intent(Intent.ACTION_VIEW, uriTwitter);
                    startActivity(twitter);
                } catch (ActivityNotFoundException e) {
                    // No app available to open the link
                }
                break;
            case R.id.button4:
                RingtoneHelper.sendSupportEmail(this);
                break;
            case R.id.button6:
                try {
                    Uri uriPrivacy = Uri.parse("https://developer.example/post/189179897177/privacy-policy");
                    Intent site = new Intent(Intent.ACTION_VIEW, uriPrivacy);
                    startActivity(site);
                } catch (ActivityNotFoundException e) {
                    // No app available to open the link
                }
                break;
        }
    }

    /**
     * getPackageInfo throws when the named package is not installed. The catch then falls through
     * to the web address, so the app-scheme link is used only when that app is present.
     */
    public Intent createFacebookIntent(Context context) {

        try {
            context.getPackageManager()
                    .getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
        } catch (Exception e) {
        }

        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"));
    }

}
