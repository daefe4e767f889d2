// Stand-in for the WebView's script engine: on a phone the system WebView runs the page, under
// Robolectric nothing does. This shadow hands the page's script and each javascript: URL to Rhino,
// with the objects given to addJavascriptInterface visible to the script under their names.
package com.example.tatsunori.gridcalc;

import android.webkit.WebView;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(WebView.class)
public class ShadowScriptWebView extends ShadowWebView {

    private static final String ASSETS = "file:///android_asset/";
    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*>(.*?)</script>", Pattern.DOTALL);

    private Scriptable scope;

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        enter();
        try {
            // Here the object is visible to scripts at once, whereas a device's WebView exposes it
            // only from the next page load.
            ScriptableObject.putProperty(scope, name, Context.javaToJS(object, scope));
        } finally {
            Context.exit();
        }
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url.startsWith("javascript:")) {
            run(url.substring("javascript:".length()), "javascript");
        } else if (url.startsWith(ASSETS)) {
            String path = url.substring(ASSETS.length());
            try (InputStream in = realView.getContext().getAssets().open(path)) {
                Matcher script = SCRIPT.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                // Only inline script bodies run, synchronously inside loadUrl. Scripts given by
                // src are not fetched, and there is no DOM.
                while (script.find()) {
                    run(script.group(1), path);
                }
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        if (scope == null) {
            scope = cx.initStandardObjects();
        }
        return cx;
    }

    private void run(String code, String source) {
        Context cx = enter();
        try {
            cx.evaluateString(scope, code, source, 1, null);
        } finally {
            Context.exit();
        }
    }
}
