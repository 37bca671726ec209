/*
 * Shows the token purchase page in a WebView with JavaScript enabled, starting from the URL given
 * by main.s.getGettoniUrl. The WebViewClient decides what happens to each link. Pages on
 * appfestival.example load inside the view, and PayPal links open in an outside app. URLs with the
 * host "comando" are treated as commands to the activity, and every other URL is blocked.
 * JavaScript alerts end the waiting indicator.
 */
package it.rockit.appfestival.fragments;

import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import it.rockit.appfestival.R;
import it.rockit.appfestival.application;
import it.rockit.appfestival.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

public class compragettoni extends generalFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View ris=inflater.inflate(R.layout.fragment_web,container,false);
        final WebView web=ris.findViewById(R.id.web);
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        web.setWebViewClient(new myWebViewClient());
        web.setWebChromeClient(new myWebChromeClient());
        web.loadUrl(main.s.getGettoniUrl());
        return ris;
    }

    class myWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url) {
            Log.info( "URL " + url);
            try {
                URL u = new URL(url);

                if (u.getHost().equals("appfestival.example")) return false;
                if (u.getHost().equals("www.paypal.com")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    return true;
                }
                // "comando" is not a real host: the path names the command. /attendere shows the
                // waiting indicator, and /allok completes the purchase. Any other path is
                // swallowed with no action.
                if (u.getHost().equals("comando")) {
                    final String com=u.getPath();
                    Log.info( "comando " + com);
                    if (com.equals("/attendere")) {
                        main.attendere();
                    } else {
                        if (com.equals("/allok")) {
                            // Unregistered parameters must be allowed, or the sanitizer would drop
                            // the qr parameter from the URL.
                            final UrlQuerySanitizer san=new UrlQuerySanitizer();
                            san.setAllowUnregisteredParamaters(true);
                            san.parseUrl(url);
                            String qr=san.getValue("qr");
                            // When qr is present, the application downloads the image it names.
                            // main.gettoni(null) runs either way after /allok.
                            if (qr!=null) ((application)main.getApplication()).downloadimage(qr);
                            main.gettoni(null);
                        }
                    }
                    return true;
                }
            } catch (MalformedURLException e) {
                // A URL that can't be parsed is logged and falls through to return true, so it is
                // not loaded.
                Log.error(e);
            }
            return true;
        }

    }



    class myWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            main.stopattendere();
            Log.info(message);
            return false;
        }


    }


}
