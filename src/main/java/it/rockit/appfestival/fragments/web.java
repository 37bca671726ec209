/*
 * Shows the page named by constants.link in the arguments inside a WebView with JavaScript
 * enabled. The link field is shared with the nested client, which compares every navigation
 * against it. From each page start to its finish, the client shows the activity's wait indicator.
 * Without arguments or a link, the WebView is never loaded.
 */
package it.rockit.appfestival.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import it.rockit.appfestival.R;
import it.rockit.appfestival.util.Log;
import it.rockit.appfestival.util.constants;

public class web extends generalFragment {
    String link;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_web, container, false);
        Bundle b=getArguments();
        if(b!=null){
            link=b.getString(constants.link);
            if(link!=null){
                final WebView webView = view.findViewById(R.id.web);
                webView.getSettings().setJavaScriptEnabled(true);
                // The client is set before loadUrl, so even the first load goes through its
                // navigation check and wait-indicator callbacks.
                webView.setWebViewClient(new MyWebViewClient());

                webView.loadUrl(link);
            }
        }
        return view;
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String stringUrl) {
            // Only the exact starting link stays in the WebView. Any other navigation is handed to
            // an outside app through ACTION_VIEW; with no app for it, it is only logged.
            if(stringUrl.equals(link))
                return false;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringUrl));
            try{startActivity(intent);}catch (ActivityNotFoundException e){Log.error(e);}
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start shows the wait indicator, and the matching onPageFinished below
            // hides it again.
            main.attendere();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            main.stopattendere();
        }
    }
}
