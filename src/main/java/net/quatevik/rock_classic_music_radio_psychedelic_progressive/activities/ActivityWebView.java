/*
 * Displays a web page inside the app. onCreate runs Tools.getTheme before inflating the layout,
 * makes the toolbar the action bar with the "title" extra as its title and an up arrow, and loads
 * the "url" extra into a WebView with JavaScript enabled. Tapping the up arrow finishes the
 * activity.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.R;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Tools;

/**
 * Shows the page of the extra "url" under the title of the extra "title".
 */
public class ActivityWebView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so it runs ahead of the layout being inflated.
        Tools.getTheme(this);
        setContentView(R.layout.activity_web_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Guards the calls below; with no action bar, the title and up arrow are skipped but the
        // page still loads.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view, not in a browser
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate. Finishing returns to the screen
        // below instead of starting a new one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
