/*
 * Identifies a notification's small icon by app package, version code, icon resource id and icon
 * level, and can render that icon to PNG bytes. An instance is built from a posted notification,
 * from a '|'-separated key string, or from a Parcel. getUniqueKey writes the same four-part form
 * that the string constructor splits. getIconStream loads the drawable from the owning app's
 * resources and turns it into PNG bytes, returning null on any failure. computeMd5 hashes those
 * bytes, setFile stores a given or computed hash, and toJson reports it with the resource's entry
 * name.
 */
package com.rennotix.nevo.mobile.models.entries;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.ByteStreams;
import com.rennotix.android.service.notification.StatusBarNotificationCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DrawableUtils;
import unnamed.StatusBarIconCreator;

/**
 * equals and hashCode use package, resource id and level only. versionCode and file are carried
 * along and parcelled but are not compared.
 */
public class StatusBarIcon implements Parcelable {

    final String packageName;
    final int versionCode;
    final int resourceId;
    final int resourceLevel;
    String file = null;

    public StatusBarIcon(StatusBarNotificationCompat notification, PackageManager pm) {
        this.packageName = notification.getPackageName();

        this.resourceId = notification.getNotification().icon;
        this.resourceLevel = notification.getNotification().iconLevel;

        PackageInfo pinfo = null;
        try {
            pinfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package cannot be found, the version code falls back to 0 rather than failing the
        // constructor.
        this.versionCode = pinfo != null ? pinfo.versionCode : 0;
    }

    /**
     * <p>
     *     generate from packageName, versionCode, resourceId and resourceLevel
     * </p>
     *
     */
    public StatusBarIcon(String id) {
        // The regex "[|]" matches a literal pipe. Example: "a|3|100|0" gives package "a", version
        // 3, resource 100, level 0. Fewer than four parts throws ArrayIndexOutOfBoundsException,
        // and a non-numeric field throws NumberFormatException.
        String[] parts = id.split("[|]");

        Log.d("TAG", Arrays.toString(parts));

        packageName = parts[0];
        versionCode = Integer.parseInt(parts[1]);

        resourceId = Integer.parseInt(parts[2]);
        resourceLevel = Integer.parseInt(parts[3]);
    }

    public JSONObject toJson(PackageManager pm) throws PackageManager.NameNotFoundException, JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("app_package", packageName);
        jsonObject.put("version_code", versionCode);
        jsonObject.put("resource_id", resourceId);
        jsonObject.put("resource_level", resourceLevel);
        // Throws NameNotFoundException if the package is gone, and Resources.NotFoundException if
        // the id no longer resolves in it.
        jsonObject.put("resource_name", pm.getResourcesForApplication(packageName).getResourceEntryName(resourceId));
        jsonObject.put("file", file);

        return jsonObject;
    }

    /**
     * A non-null md5 is stored as given; null triggers computeMd5, which can itself leave file
     * null.
     */
    public StatusBarIcon setFile(String md5, PackageManager pm) {
        if (md5 != null) {
            this.file = md5;
        } else {
            file = computeMd5(pm);
        }
        return this;
    }

    public String computeMd5(PackageManager pm) {
        String filename = null;
        try {
            // The hash covers the rendered PNG bytes, not the APK resource, and is written as 32
            // lowercase hex characters. If getIconStream returns null, toByteArray throws and the
            // catch leaves filename null.
            HashCode hc = Hashing.md5().hashBytes(ByteStreams.toByteArray(getIconStream(pm)));
            Log.d(StatusBarIcon.class.getName(), hc.toString());
            filename = hc.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filename;
    }

    /**
     * Resource id 0 means the notification set no icon resource.
     */
    public boolean hasResource() {
        return resourceId != 0;
    }

    public InputStream getIconStream(PackageManager pm) {
        InputStream iconFile = null;
        try {
            Drawable icon = null;

            // The two-argument getDrawable exists from API 21; passing a null theme loads the
            // drawable unthemed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                icon = pm.getResourcesForApplication(packageName).getDrawable(resourceId, null);
            } else {
                icon = pm.getResourcesForApplication(packageName).getDrawable(resourceId);
            }

            // Setting the level picks the matching frame of a level-list drawable, so equal
            // resources with different levels render differently.
            icon.setLevel(resourceLevel);

            Bitmap bitmap = DrawableUtils.toBitmap(icon);

            if (bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                iconFile = new ByteArrayInputStream(stream.toByteArray());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return iconFile;
    }

    public String getUniqueKey(PackageManager pm) throws PackageManager.NameNotFoundException {
        // Uses the currently installed version code, not the stored field, so a key can differ
        // from the one this object was parsed from after an app update. Example: package "a",
        // installed version 4, resource 100, level 0 gives "a|4|100|0".
        return packageName + "|" + pm.getPackageInfo(packageName, 0).versionCode + "|" + resourceId + "|" + resourceLevel;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof StatusBarIcon) {
            StatusBarIcon that = (StatusBarIcon)o;
            return (this.packageName.equals(that.packageName)) && (this.resourceId == that.resourceId) && (this.resourceLevel == that.resourceLevel);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal icons get equal hash codes.
        return Arrays.hashCode(new Object[] {packageName, resourceId, resourceLevel});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor below, field for field.
        dest.writeString(this.packageName);
        dest.writeInt(this.versionCode);
        dest.writeInt(this.resourceId);
        dest.writeInt(this.resourceLevel);
        dest.writeString(this.file);
    }

    public StatusBarIcon(Parcel in) {
        this.packageName = in.readString();
        this.versionCode = in.readInt();
        this.resourceId = in.readInt();
        this.resourceLevel = in.readInt();
        this.file = in.readString();
    }

    /**
     * Android looks up this static field by name to recreate instances from a Parcel.
     */
    public static final Creator<StatusBarIcon> CREATOR = new StatusBarIconCreator();
}
