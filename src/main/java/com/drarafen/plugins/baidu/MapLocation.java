/*
 * Lets a Cordova page check which of two map apps is installed and open one of them at a given
 * point. execute dispatches on the action name: "isInstallByread" probes both packages through
 * isInstallByread, and "gotoMAP" reads an argument object and hands it to openBaiduMap or
 * openGaoDeMap, which build and start a launch intent. Each call's callback context is stored in
 * the static cbCtx before results are sent through it.
 */
package com.drarafen.plugins.baidu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.net.URISyntaxException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapLocation extends CordovaPlugin {

    /**
     * Static, so it is shared by every instance, and each execute call overwrites whatever an
     * earlier call stored.
     */
    public static CallbackContext cbCtx = null;

    public static final String AMAP_PACKAGENAME = "com.autonavi.minimap";
    public static final String BAIDUMAP_PACKAGENAME = "com.baidu.BaiduMap";

    /**
     * Intent.getIntent parses the "#Intent;scheme=...;package=...;end" fragment into an intent
     * bound to that package with a bdapp: data URI. The point goes in as "lat,lon": lat "39.9" and
     * lon "116.4" give location=39.9,116.4.
     */
    public static void openBaiduMap(Activity activity, String title, String content, String lat, String lon) {
        try {
            LOG.e("isInstallByread", "openBaiduMap");
            // Title and content are encoded, so characters such as & or # in them can't split the query.
            Intent intent = Intent.getIntent("intent://map/marker?" +
                    "coord_type=gcj02" + "&" +
                    "location=" + lat + "," + lon + "&" +
                    "title=" + Uri.encode(title) + "&" +
                    "content=" + Uri.encode(content) + "&" +
                    "src=yourCompanyName|yourAppName" + "#" +
                    "Intent;" +
                    "scheme=bdapp;" +
                    "package=com.baidu.BaiduMap;" +
                    "end"
            );
            activity.startActivity(intent);

            Log.e("GasStation", "百度地图客户端已经安装");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public static void openGaoDeMap(Activity activity, String name, String lat, String lon) {
        try {
            LOG.e("isInstallByread", "openGaoDeMap");
            // Latitude and longitude go in unencoded as separate parameters, so callers must pass
            // plain numeric strings.
            Intent intent = Intent.getIntent("androidamap://viewMap?" +
                    "sourceApplication=美丽乡村" + "&" +
                    "name=" + Uri.encode(name) + "&" +
                    "lat="+ lat + "&" +
                    "lon="+ lon + "&" +
                    "dev=0"

            );
            activity.startActivity(intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }


    // Treats a package as installed when the package manager knows it; the app's manifest lists
    // both map packages under <queries> so that they are visible from Android 11 on.
    public static boolean isInstallByread(Activity activity, String packageName) {
        try {
            // Flags 0 ask only whether the package exists, without extra package details.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        LOG.d("isInstallByread", "isInstallByread Location #execute");
        LOG.e("isInstallByread", action);
        boolean validAction = true;

        cbCtx = callbackContext;

        // The comparison ignores case, so "ISINSTALLBYREAD" matches too.
        if ("isInstallByread".equalsIgnoreCase(action)) {
            // Both keys start as the string "0", and each becomes "1" only when its package is
            // found. With only the AMAP package present, the result is
            // {"BAIDUMAP":"0","GAODE":"1"}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("BAIDUMAP", "0");
            jsonObject.put("GAODE", "0");
            if(isInstallByread(cordova.getActivity(), AMAP_PACKAGENAME)) {
                jsonObject.put("GAODE", "1");
            }
            if(isInstallByread(cordova.getActivity(), BAIDUMAP_PACKAGENAME)) {
                jsonObject.put("BAIDUMAP", "1");
            }
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            // Keeping the callback leaves the JavaScript callback registered after this result.
            pluginResult.setKeepCallback(true);
            cbCtx.sendPluginResult(pluginResult);
        } else if("gotoMAP".equalsIgnoreCase(action)) {
            // args[0] must hold mapname, title, content, lat and log. json.get throws
            // JSONException for a missing key, and that exception leaves execute. The longitude is
            // read from the key "log".
            JSONObject json = args.getJSONObject(0);
            String mapname = json.get("mapname").toString();
            String title = json.get("title").toString();
            String content = json.get("content").toString();
            String lat = json.get("lat").toString();
            String lon = json.get("log").toString();
            LOG.e("isInstallByread", mapname);
            // A mapname matching neither value opens nothing and is answered with an error.
            if("BAIDUMAP".equalsIgnoreCase(mapname)) {
                LOG.e("isInstallByread", "123");
                LOG.e("isInstallByread", "" + cordova.getActivity());
                openBaiduMap(cordova.getActivity(), title, content, lat, lon);
                cbCtx.success();
            } else if("GAODE".equalsIgnoreCase(mapname)) {
                // The title is passed as the marker name here, and content is not used.
                openGaoDeMap(cordova.getActivity(), title, lat, lon);
                cbCtx.success();
            } else {
                cbCtx.error("Unknown mapname: " + mapname);
            }
        } else {
            // Returning false tells Cordova that the action is unknown, and no callback result is
            // sent.
            validAction = false;
        }
        return validAction;
    }
}
