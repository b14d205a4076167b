/*
 * Builds MainActivity under Robolectric and calls the MapLocation plugin through Cordova's native
 * bridge, as a page would. Before each test, startApp runs the bridge's init handshake through the
 * web chrome client's prompt hook to get the numeric secret and fetch the bridge object. exec then
 * sends each call with that secret and a fixed callback id. Tests check the tail of each reply and
 * the intents the activity started.
 */
package com.lanvaria.nodexncphone371949;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.JsPromptResult;

import com.drarafen.plugins.baidu.MapLocation;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Starts the app and calls MapLocation through Cordova's bridge, as the page's cordova.exec does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ExposedJsApi bridge;
    private int secret;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // CordovaActivity gives its web view the id 100.
        SystemWebView webView = activity.findViewById(100);
        ShadowWebView shadow = shadowOf(webView);
        // The answer is read back from this result after onJsPrompt, so its receiver does nothing.
        JsPromptResult result = new JsPromptResult(r -> { });
        // A gap_init prompt makes Cordova answer with the bridge secret, and parseInt throws if
        // that answer is not a number.
        shadow.getWebChromeClient().onJsPrompt(webView, "https://localhost/index.html", "", "gap_init:0", result);
        secret = Integer.parseInt(result.getStringResult());
        bridge = (ExposedJsApi) shadow.getJavascriptInterface("_cordovaNative");
    }

    private String exec(String action, String args) throws Exception {
        // The callback id MapLocation1 reappears in each reply, so tests match it near the end of
        // the returned string.
        return bridge.exec(secret, "MapLocation", action, "MapLocation1", args);
    }

    private static String marker(String mapname) {
        // A one-marker JSON array in which mapname picks the map app and the coordinates sit under
        // lat and log.
        return "[{\"mapname\":\"" + mapname + "\",\"title\":\"Home\",\"content\":\"Gate\",\"lat\":\"39.9\",\"log\":\"116.4\"}]";
    }

    @Test
    public void startsAndAnswersWhichMapsAreInstalled() throws Exception {
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = MapLocation.BAIDUMAP_PACKAGENAME;
        // Only the BAIDUMAP package is installed, so the reply reports 1 for it and 0 for GAODE.
        shadowOf(activity.getPackageManager()).installPackage(baidu);
        assertTrue(exec("isInstallByread", "[]")
                .endsWith(" S11 MapLocation1 {\"BAIDUMAP\":\"1\",\"GAODE\":\"0\"}"));
    }

    @Test
    public void gotoMapOpensBaiduMarker() throws Exception {
        exec("gotoMAP", marker("BAIDUMAP"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The location puts lat before log, which gives 39.9,116.4 from the marker.
        assertEquals("bdapp://map/marker?coord_type=gcj02&location=39.9,116.4&title=Home&content=Gate"
                + "&src=yourCompanyName|yourAppName", intent.getDataString());
        assertEquals(MapLocation.BAIDUMAP_PACKAGENAME, intent.getPackage());
    }

    @Test
    public void gotoMapOpensGaodeMarker() throws Exception {
        exec("gotoMAP", marker("GAODE"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("androidamap://viewMap?sourceApplication=美丽乡村&name=Home&lat=39.9&lon=116.4&dev=0",
                intent.getDataString());
        // A # in a place name, as in "3#楼" (building 3), stays in the name and cuts off nothing.
        exec("gotoMAP", marker("GAODE").replace("Home", "3#楼"));
        Uri data = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("3#楼", data.getQueryParameter("name"));
        // Reading lon, which comes after the name, shows that the # did not end the query early.
        assertEquals("116.4", data.getQueryParameter("lon"));
    }

    @Test
    public void badCallsOpenNothing() throws Exception {
        assertTrue(exec("nope", "[]").endsWith(" F07 MapLocation1 sInvalid action"));
        // This marker has no lat or log, so parsing fails with a JSON error and no intent is
        // started.
        assertTrue(exec("gotoMAP", "[{\"mapname\":\"GAODE\",\"title\":\"Home\"}]")
                .endsWith(" F08 MapLocation1 sJSON error"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An unknown mapname is reported back by name and also starts nothing.
        assertTrue(exec("gotoMAP", marker("OSM")).endsWith(" F09 MapLocation1 sUnknown mapname: OSM"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
