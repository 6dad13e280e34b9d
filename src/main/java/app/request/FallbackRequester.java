package app.request;

import android.content.Context;

import apkmanager.stringen.v1.StringResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class FallbackRequester {
    List<HashMap<String, String>> results = null;
    private Context context;
    private ResultCallback<String> callback = null;

    protected FallbackRequester(Context context) {
        this.context = context;
    }

    // one copy of the parameters per base URL, or a single copy when none are given
    private List<HashMap<String, String>> buildParamSets(HashMap<String, String> paramsGivenMap, String[] baseURLs) {
        List<HashMap<String, String>> fallbackParams = new ArrayList<>();
        if (baseURLs == null || baseURLs.length <= 0) {
            HashMap<String, String> paramsOneBaseURL = new HashMap<>();
            for (String key : paramsGivenMap.keySet()) {
                final String keyString = key.toString();
                paramsOneBaseURL.put(keyString, paramsGivenMap.get(keyString));
            }
            fallbackParams.add(paramsOneBaseURL);
        } else {
            for (int index = 0; index < baseURLs.length; index++) {
                HashMap<String, String> paramsOneBaseURL = new HashMap<>();
                for (String key : paramsGivenMap.keySet()) {
                    final String keyString = key.toString();
                    paramsOneBaseURL.put(keyString, paramsGivenMap.get(keyString));
                }
                String keyFallbackURL = StringResolver._se_v1("").intern();
                paramsOneBaseURL.put(keyFallbackURL, baseURLs[index]);
                fallbackParams.add(paramsOneBaseURL);
            }
        }
        return fallbackParams;
    }

    private void deliverResult(String result) {
        String keyStatusErr = StringResolver._se_v1("").intern();
        int status = -1;
        if (result == null) {
            result = "";
        }
        JSONObject json = null;
        try {
            json = new JSONObject(result);
            if (!json.has(keyStatusErr)) {
                json.put(keyStatusErr, status);
            }
        } catch (JSONException e) {
            json = new JSONObject();
            try {
                json.put(keyStatusErr, status);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        if (callback != null) {
            callback.onResult(json.toString());
        }
    }

    final void tryEachRequest(List<HashMap<String, String>> results) {
        DebugLog.debug(StringResolver._se_v1("").intern() +
                String.valueOf(Thread.currentThread().getId()));

        if (results == null || results.size() == 0) {
            DebugLog.warn(StringResolver._se_v1("").intern());
            return;
        }
        final List<String> outcomes = new ArrayList<>();
        int index = 0;

        loop:
        for (; index < results.size(); index++) {
            DebugLog.debug(StringResolver._se_v1("").intern() + index + StringResolver._se_v1("").intern());
            HashMap<String, String> paramsOneBaseURL = results.get(index);
            HttpPoster poster = new HttpPoster(context);
            if (poster.isNetworkAvailable()) {
                String postResult = poster.request(paramsOneBaseURL);
                if (postResult == null)
                    postResult = "";
                DebugLog.debug(StringResolver._se_v1("").intern() + index + StringResolver._se_v1("").intern() + postResult);
                outcomes.add(postResult);
                try {
                    JSONObject json = new JSONObject(postResult);
                    String keyStatusErr = StringResolver._se_v1("").intern();
                    if (json.has(keyStatusErr)) {
                        int status = json.getInt(keyStatusErr);
                        if (status == 0) {
                            DebugLog.debug(StringResolver._se_v1("").intern());
                            deliverResult(postResult);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    DebugLog.debug(StringResolver._se_v1("").intern());
                }
            } else {
                String errors = StringResolver._se_v1("").intern();
                DebugLog.debug(errors);
                outcomes.add(ErrorJson.create(errors));
            }
            DebugLog.debug(StringResolver._se_v1("").intern());
        }

        DebugLog.debug(StringResolver._se_v1("").intern() + index + StringResolver._se_v1("").intern() + results.size() + StringResolver._se_v1("").intern() + outcomes.size());
        if (results.size() > 0 && index == results.size() && outcomes.size() > 0 && index == outcomes.size()) {
            // every attempt failed: report the first response
            if (--index >= 0) {
                try {
                    String lastResult = outcomes.get(index);
                    JSONObject json = new JSONObject(lastResult);
                    String keyStatusErr = StringResolver._se_v1("").intern();
                    if (json.has(keyStatusErr)) {
                        int status = json.getInt(keyStatusErr);
                        if (status != 0) {
                            DebugLog.debug(StringResolver._se_v1("").intern());
                            deliverResult(outcomes.get(0));
                            return;
                        }
                    }
                } catch (JSONException e) {
                    String errMsg = StringResolver._se_v1("").intern() + e.getMessage();
                    deliverResult(ErrorJson.create(errMsg));
                }
            }
        }
    }

    protected void execute(HashMap<String, String> baseParams, String[] baseURLs, ResultCallback<String> callback) {
        results = buildParamSets(baseParams, baseURLs);
        this.callback = callback;
        new Thread(new RequestRunnable(this)).start();
    }

    // receives the outcome of a request run
    interface ResultCallback<Result> {
        void onResult(Result result);
    }
}
