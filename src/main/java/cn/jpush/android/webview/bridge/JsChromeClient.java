package cn.jpush.android.webview.bridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;

// JS-to-Java bridge: a prompt {"method": name, "args": [...]} calls the static method of the scope class that takes
// (WebView, args...); the page's full load is told to the scope's onPageLoaded.
public class JsChromeClient extends WebChromeClient {
    private final String name;
    private final Class<?> scope;
    private boolean loaded;

    public JsChromeClient(String name, Class<?> scope, Object unused1, Object unused2) {
        this.name = name;
        this.scope = scope;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress >= 100 && !loaded) {
            loaded = true;
            call(view, "onPageLoaded", new Object[]{Boolean.TRUE});
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        try {
            JSONObject json = new JSONObject(message);
            if (name != null && !name.isEmpty() && !name.equals(json.optString("name", name))) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
            JSONArray array = json.optJSONArray("args");
            Object[] args = new Object[array == null ? 0 : array.length()];
            for (int i = 0; i < args.length; i++) {
                args[i] = array.get(i);
            }
            Object value = call(view, json.getString("method"), args);
            result.confirm(value == null ? "" : String.valueOf(value));
            return true;
        } catch (Throwable t) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    private Object call(WebView view, String method, Object[] args) {
        for (Method m : scope.getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length + 1) {
                Object[] all = new Object[args.length + 1];
                all[0] = view;
                System.arraycopy(args, 0, all, 1, args.length);
                try {
                    return m.invoke(null, all);
                } catch (Throwable ignored) {
                    return null;
                }
            }
        }
        return null;
    }
}
