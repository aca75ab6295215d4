/*
 * Checks a server for a newer build of the app and, when one is offered, downloads the package
 * into a temp file and hands it to the system installer. The constructor reads the server address,
 * version and identity values from manifest meta-data and reserves the temp file. checkVersion
 * sends those values with device identifiers and records whether an update is needed.
 * performUpdate acts only on that recorded answer, so a successful checkVersion must come first.
 * performUpdate and stopUpdate share a static stop flag on HttpEngine.
 */
package com.drarorix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class VersionManager {
    private static final String ANDROID_TAG = "VersionManager";
    public interface UpdateEventHandler {
        public void onHttpFailed();
        public void onNeedUpdate();
    }

    /**
     * When ai is non-null, all nine meta-data keys must be present, since toString is called on
     * each value. With a null ai the k fields keep their initializers: the APK name is test.apk,
     * the version 0.0.0 and the rest null.
     */
    public VersionManager(Context context, ApplicationInfo ai) {
        mContext = context;
        mAndroidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID); 
        
        if (ai != null) {
            Bundle bundle = ai.metaData;
            kApkName = bundle.get("V_apkname").toString();
            kVersionString = bundle.get("V_version").toString();
            kUpdateUrl = bundle.get("V_updateurl").toString();
            kGame = bundle.get("V_game").toString();
            kCompany = bundle.get("V_company").toString();
            kRemoter = bundle.get("V_remoter").toString();
            kLang = bundle.get("V_lang").toString();
            kUse_auth = bundle.get("V_use_auth").toString();
            kUse_network = bundle.get("V_use_network").toString();
        }
        
        Log.i(ANDROID_TAG, "\n" + "kApkName " + kApkName + "\n" +
              "kVersionString " + kVersionString + "\n" +
              "kUpdateUrl " + kUpdateUrl + "\n" +
              "kGame " + kGame + "\n" +
              "kCompany " + kCompany + "\n" +
              "kRemoter " + kRemoter + "\n" +
              "kLang " + kLang + "\n" +
              "kUse_auth " + kUse_auth + "\n" +
              "kUse_network " + kUse_network);

        // The file gets the .tmp- prefix and .apk suffix in the default temp directory. If
        // creation fails, mTargetPackage stays null and only the log records it.
        try {
            mTargetPackage = File.createTempFile(kTempFilePrefix, ".apk");
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(ANDROID_TAG, "Failed to create temp file.");
        }
    }

    /**
     * Returns false only when the HTTP call yields null; after a true result, needUpdate tells
     * whether a newer package was offered. mNeedUpdate is cleared first so a failed check never
     * leaves an earlier true in place.
     */
    public boolean checkVersion() {
        mNeedUpdate = false;
        String request = makeCheckRequest();
        String result = HttpEngine.getStringWith(request);

        return handleCheckResult(result);
    }

    public void notifyAppExit() {
        String request = makeCheckRequest();
        // Sends the same query with an exit action appended and ignores the reply.
        HttpEngine.getStringWith(request + "&action=exit");
    }

    public boolean needUpdate() {
        return mNeedUpdate;
    }

    /**
     * Clearing the shared stop flag keeps a stopUpdate from an earlier run from affecting this
     * one. Returns true only when a pending update was downloaded and the installer was started.
     */
    public boolean performUpdate(VersionCheckThread.VersionCheckUpdateHandler handle) {
        HttpEngine.mThreadStop = false;

        if (mNeedUpdate == true) {
            clearTempFiles();
            if (downloadFile(mUpdateUri, handle) == true) {
                if (installPackage(handle) == true) {
                    return true;
                }
            }
        }

        return false;
    }

    public void stopUpdate() {
        HttpEngine.mThreadStop = true;
    }

    /**
     * kUpdateUrl is prepended with no separator, so it must already end where the first parameter
     * can begin, such as with a question mark. The eleven values fill kVersionRequest in order.
     */
    private String makeCheckRequest() {
        WifiManager wifiman = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		
        String mac_addr = wifiman.getConnectionInfo().getMacAddress();
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        return String.format(kVersionRequest, 
        		kUpdateUrl, kGame, kCompany, kRemoter, kLang, kUse_auth, kUse_network,
				kVersionString, mac_addr, mAndroidId, imei);
    }

    /**
     * A null result is a failed request and leaves mNeedUpdate as checkVersion set it. A
     * whitespace-only body means the running version is current.
     */
    private boolean handleCheckResult(String result) {
        if (result == null) {
            return false;
        }
        if (result.trim().length() == 0) {
            mNeedUpdate = false;
           	Log.i(ANDROID_TAG, "It's already the latest version.");
            return true;
        }

        // A non-empty response is the directory that holds the newer package
        mNeedUpdate = true;
        mUpdateRootDir = result.trim();
        // The two parts are joined without a separator: a reply of " /pkgs/v2/ " with the default
        // name gives /pkgs/v2/test.apk.
        mUpdateUri = mUpdateRootDir + kApkName;

        return true;
    }

    private boolean downloadFile(String uri, VersionCheckThread.VersionCheckUpdateHandler handle) {
        return HttpEngine.getFileWith(uri, mTargetPackage, handle);
    }

    private void clearTempFiles() {
        // The filter matches every .tmp-*.apk file in the temp directory, mTargetPackage included,
        // so leftovers from earlier runs are removed before the new download.
        File dir = mTargetPackage.getParentFile();
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(kTempFilePrefix) && filename.endsWith(".apk");
            }
        });

        // listFiles returns null when the directory cannot be listed.
        if (files == null)
            return;

        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Uses an ACTION_VIEW intent typed as an APK so the system installer opens the file.
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. downloadOver runs only after
     * startActivity returns, and an exception from either gives false.
     */
    private boolean installPackage(VersionCheckThread.VersionCheckUpdateHandler handle) {
        Intent package_install_intent = new Intent(Intent.ACTION_VIEW);
        String apk_mime_type = "application/vnd.android.package-archive";

        Uri targetUri = Uri.fromFile(mTargetPackage);
        if (targetUri == null) {
            return false;
        } else {
            Log.i(ANDROID_TAG, "URI: " + targetUri.toString());

            package_install_intent = package_install_intent
                    .setDataAndType(targetUri, apk_mime_type)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                Log.i(ANDROID_TAG, "Intent: data - " + package_install_intent.getData().toString() +
                        ", type = " + package_install_intent.getType());
                mContext.startActivity(package_install_intent);
                handle.downloadOver();
            } catch (Exception e) {
                Log.i(ANDROID_TAG, "Exception: " + e.toString());
                return false;
            }
        }

        return true;
    }

    private Context 		mContext;
    private File 			mTargetPackage = null;
    private String			mUpdateRootDir;
    private String			mUpdateUri;
    /**
     * Written by handleCheckResult and read by performUpdate.
     */
    private boolean 		mNeedUpdate = false;
    private String			mAndroidId;

    private String			kUpdateUrl;
    private String			kApkName = "test.apk";
    private String			kVersionString = "0.0.0";
    private boolean			mDebugUpdate = false;
    
    private String			kGame;
    private String			kCompany;
    private String			kRemoter;
    private String			kLang;
    private String			kUse_auth;
    private String			kUse_network;
    
    private static final String kTempFilePrefix = ".tmp-";
    private static final String kVersionRequest = "%sgame=%s&company=%s&remoter=%s&lang=%s&use_auth=%s&use_network=%s&version=%s&board=android&macaddr=%s&device=%s&imei=%s"; 
}
