/*
 * Shows a web page whose address arrives in the "url" extra of the starting intent. onCreate sets
 * the layout, finds the WebView and, only when the intent carries extras, reads the address and
 * loads it. Any of the listed exceptions or errors raised while doing so is printed and swallowed,
 * so the screen simply stays blank.
 */
package com.welbevex.liveweatherchanel.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.welbevex.liveweatherchanel.R;

public class Activity_NewsPage extends Activity {
    WebView webView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.webview_news);
        webView = (WebView) findViewById(R.id.newswebview);
        Log.e("Url: ", "Hello");
        // With no extras at all nothing is loaded, and the WebView keeps its empty content.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            try {
                String url = (String) extras.get("url");
                Log.e("Url: ", url);
                webView.loadUrl(url);
            } catch (OutOfMemoryError oe) {
                oe.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException aie) {
                aie.printStackTrace();
            } catch (ActivityNotFoundException ae) {
                ae.printStackTrace();
            } catch (Resources.NotFoundException re) {
                re.printStackTrace();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            } catch (IllegalArgumentException ie) {
                ie.printStackTrace();
            }
        }
    }
}
