/*
 * Shows the terms page in a WebView with JavaScript enabled, under accept and disagree buttons.
 * Both buttons only finish the activity, and nothing about the choice is recorded here.
 */
package org.norreno;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.asdtm.goodweather.R;

public class Terms extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        final Terms self = this;

        //set webView
        WebView wv = findViewById(R.id.webview);
        // The client is set before loadUrl so the first page load already goes through its SSL
        // hook.
        wv.setWebViewClient(new SSLTolerentWebViewClient());
        String stringUrl = "https://www.rewards-app.example/terms_mobile";

        wv.loadUrl(stringUrl);
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);

        Button accept = findViewById(R.id.accept_terms);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                self.finish();
            }
        });

        Button disagree = findViewById(R.id.disagree_terms);
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                self.finish();
            }
        });



    }


    // leaves pages with an SSL error to the platform's default handling
    private class SSLTolerentWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            // Calling super keeps WebView's default response to the error, which cancels the load.
            super.onReceivedSslError(view, handler, error);

        }
    }
}
