/*
 * A service that, on creation, binds to an INevoRules service through ServiceBinder and stops
 * itself if the bind fails; it offers no binder of its own. Static helpers let code outside the
 * class read and set the rules field and trigger the policy post. That post turns a
 * package-to-policies map into JSON with the device id, signs it in an X-mac header, and sends it
 * synchronously.
 */
package com.rennotix.nevo.mobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rennotix.nevo.engine.rule.INevoRules;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ServiceBinder;
import unnamed.DeviceInfo;
import unnamed.Logger;
import unnamed.SecureUtils;
import unnamed.HttpClientHolder;
import unnamed.RulesServiceConnection;

public class DecoratorUploadService extends Service {

    private static final String logTag = DecoratorUploadService.class.getName();
    private INevoRules rules = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // With no rules connection the service has nothing to do, so it stops at once.
        if (!ServiceBinder.bind(this, INevoRules.class,
                new RulesServiceConnection(this))) {
            Logger.error(logTag, "bind failed with " + INevoRules.class.getName());
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }

    /**
     * Example: {"p": ["x", "y"]} becomes {"device_id": ..., "rules": [{"package": "p", "policy":
     * ["x", "y"]}]}; an empty map still posts an empty rules array.
     */
    private void postPolicies(Map<String, List<String>> rules) throws IOException, JSONException {
        JSONArray rulesContainer = new JSONArray();
        for (Map.Entry<String, List<String>> item : rules.entrySet()) {
            JSONArray policies = new JSONArray();
            for (String policy : item.getValue()) {
                policies.put(policy);
            }

            rulesContainer.put(new JSONObject().put("package", item.getKey()).put("policy", policies));
        }

        String data = new JSONObject().put("device_id", DeviceInfo.getDeviceId())
                .put("rules", rulesContainer).toString();

        Logger.debug(logTag, "post data " + data);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf8"), data);
        // X-mac is computed over data, the exact string sent as the body, so the two must stay
        // identical.
        Request httpRequest = new Request.Builder()
                .url("https://api.example/policy")
                .post(requestBody)
                .header("X-mac", SecureUtils.mac(data))
                .build();
        // execute() blocks until the response arrives, so this must run off the main thread.
        // Network failures reach the caller as IOException, and the reply is only logged.
        String result = HttpClientHolder.getClient().newCall(httpRequest).execute().body().string();

        Logger.debug(logTag, "response data " + result);
    }

    /**
     * The raw Map is iterated as String keys to List<String> values; other entry types fail with
     * ClassCastException during the loop.
     */
    public static void uploadPolicies(DecoratorUploadService ref, Map rules) throws IOException, JSONException {
        ref.postPolicies(rules);
    }

    public static INevoRules getRules(DecoratorUploadService ref) {
        return ref.rules;
    }

    /**
     * Returns the value just stored, so a caller can assign and use it in one expression.
     */
    public static INevoRules setRules(DecoratorUploadService ref, INevoRules rules) {
        ref.rules = rules;
        return ref.rules;
    }
}
