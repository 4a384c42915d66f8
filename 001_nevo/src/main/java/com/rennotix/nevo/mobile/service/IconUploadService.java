/*
 * A service that, on creation, binds explicitly to the service registered for the icon-client
 * action. Static helpers let other classes set and read the decoratorIcon handle that postIcons
 * uses at the end. postIcons runs a two-step upload. First it posts JSON descriptions of the
 * icons, each tagged with a random id, to iconT1. The reply carries an auth code and the ids the
 * server wants, and the PNG bytes for those ids are then posted as a multipart form to iconT2.
 * After a successful second post, the whole list, mapped through IconSaveCallback, goes to
 * setPackages.
 */
package com.rennotix.nevo.mobile.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.Log;

import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;
import com.rennotix.nevo.mobile.R;
import com.rennotix.nevo.mobile.decorators.IInternalDecoratorIcon;
import com.rennotix.nevo.mobile.models.entries.StatusBarIcon;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SecureUtils;
import unnamed.HttpClientHolder;
import unnamed.IconServiceConnection;
import unnamed.IconSaveCallback;

public class IconUploadService extends Service {

    private final String logTag = "IconUploadService";

    /**
     * The media type of each icon part in the iconT2 form.
     */
    final MediaType iconMediaType = MediaType.parse("application/nevo+icon");

    private IInternalDecoratorIcon decoratorIcon;

    /**
     * The icon server's address is a setting, so that a run can point it at another server.
     */
    private static String serverAddress() {
        // The value must end with a slash, because the request paths are appended to it directly.
        return System.getProperty("nevo.icon.server", "https://api.example/");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(logTag, "onCreate");

        Intent implicit = new Intent(getResources().getString(R.string.icon_decorator_client_action));
        ResolveInfo info = getPackageManager().resolveService(implicit, 0);
        // An explicit component is set because bindService rejects implicit service intents from
        // Android 5.0 on.
        implicit.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));

        if (!bindService(implicit, new IconServiceConnection(this), BIND_AUTO_CREATE)) {
            Log.e(logTag, "bind service with action " + implicit.getAction() + " failed");
            stopSelf();
        }
    }

    private void postIcons(final List<StatusBarIcon> iconList) {

        // Null or empty input returns without any network call.
        if (iconList == null || iconList.isEmpty()) {
            return;
        }

        PackageManager pm = getPackageManager();
        JSONArray list = new JSONArray();

        Map<String, StatusBarIcon> lookup = new HashMap<>();
        for (StatusBarIcon item : iconList) {

            try {
                // The random id is the only link from the server's reply back to an icon, through
                // lookup.
                String uniqueId = SecureUtils.randomString(16);
                lookup.put(uniqueId, item);
                list.put(item.toJson(pm).put("unique_id", uniqueId));
            } catch (PackageManager.NameNotFoundException | JSONException | Resources.NotFoundException e) {
                // Icons whose package or resource cannot be read are skipped.
            }
        }

        try {
            // The X-mac header is computed over this exact string, which is also the request body,
            // so the two must stay identical.
            String data = new JSONObject().put("unique_string", SecureUtils.randomString(48)).put("icons", list).toString();

            Log.d(logTag, "network post: " + data);

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);
            Request httpRequest = new Request.Builder()
                    .url(serverAddress() + "iconT1")
                    .header("X-mac", SecureUtils.mac(data))
                    .post(requestBody)
                    .build();

            Response response = HttpClientHolder.getClient().newCall(httpRequest).execute();

            // A non-success status is only logged; parsing continues, and a body that is not the
            // expected JSON ends in the outer catch.
            if (!response.isSuccessful()) {
                Log.d(logTag, "error: " + response.message());
            }

            String result = response.body().string();
            Log.d(logTag, "iconT1 responded " + result);

            JSONObject responseJSONObject = new JSONObject(result);
            // Code 0 means success, with a reply shaped like {"code": 0, "data": {"auth_code":
            // ..., "list": [ids]}}; any other code is logged with msg when present.
            if (responseJSONObject.getInt("code") != 0) {
                Log.e(logTag, " iconT1 failed with code " + responseJSONObject.getInt("code") + " msg " + (responseJSONObject.has("msg") ? responseJSONObject.getString("msg") : "[null]"));
            } else {
                String authCode = responseJSONObject.getJSONObject("data").getString("auth_code");
                if (responseJSONObject.getJSONObject("data").getJSONArray("list").length() == 0) {
                    Log.d(logTag, "no icons need to be upload");
                } else {
                    JSONArray jsonArray = responseJSONObject.getJSONObject("data").getJSONArray("list");

                    // The form starts with the auth_code field, followed by one part per requested
                    // id, named by that id.
                    MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM).addPart(Headers.of("Content-Disposition", "form-data; name=\"auth_code\""), RequestBody.create(null, authCode));

                    for (int i = 0; i != jsonArray.length(); ++i) {
                        String uniqueIdentifier = jsonArray.getString(i);
                        StatusBarIcon statusBarIcon = lookup.get(uniqueIdentifier);
                        // Ids in the reply that are not in lookup are skipped.
                        if (statusBarIcon != null) {
                            // If getIconStream returns null, toByteArray throws here and the outer
                            // catch ends the whole upload.
                            multipartBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + uniqueIdentifier + "\""),
                                    RequestBody.create(iconMediaType, ByteStreams.toByteArray(statusBarIcon.getIconStream(getPackageManager()))));
                        }
                    }

                    // Unlike the iconT1 request, this one carries no X-mac header; the auth_code
                    // part stands in the form instead.
                    Request uploadRequest = new Request.Builder()
                            .url(serverAddress() + "iconT2")
                            .post(multipartBuilder.build())
                            .build();
                    Response httpResponse = HttpClientHolder.getClient().newCall(uploadRequest).execute();

                    Log.d(logTag, "icon upload http request " + httpResponse.isSuccessful());

                    if (httpResponse.isSuccessful()) {
                        // Reading the body as a string also closes it; the failure branch closes
                        // it explicitly so the connection is released.
                        Log.d(logTag, httpResponse.body().string());


                        // Lists.transform gives a lazy view, so IconSaveCallback runs on each
                        // access. The view covers every icon in iconList, not only the ones the
                        // server asked for.
                        decoratorIcon.setPackages(Lists.transform(iconList, new IconSaveCallback(this, pm)));
                    } else {
                        httpResponse.body().close();
                        Log.e(logTag, "icon upload failed");
                    }
                }
            }
        } catch (Exception e) {
            // One catch covers I/O, JSON and RemoteException failures alike; each of them only
            // logs.
            Log.e(logTag, "icon upload failed");
            e.printStackTrace();
        }
    }

    /**
     * The raw List is treated as List<StatusBarIcon>; other element types fail with
     * ClassCastException inside postIcons.
     */
    public static void uploadIcons(IconUploadService ref, List iconList) {
        ref.postIcons(iconList);
    }

    public static IInternalDecoratorIcon getDecoratorIcon(IconUploadService ref) {
        return ref.decoratorIcon;
    }

    /**
     * Returns the handle just stored.
     */
    public static IInternalDecoratorIcon setDecoratorIcon(IconUploadService ref, IInternalDecoratorIcon decoratorIcon) {
        ref.decoratorIcon = decoratorIcon;
        return decoratorIcon;
    }
}
