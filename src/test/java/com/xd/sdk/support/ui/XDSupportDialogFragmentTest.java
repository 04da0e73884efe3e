/*
 * Shows the support dialog and waits until the web bridge fragment appears. It then checks the
 * request sent to the support-URL endpoint: the device GUID as anonymousId, plus the path and
 * params fields. Finally it checks that the web view loaded a /support URL carrying that GUID and
 * that the dialog was dismissed.
 */
package com.xd.sdk.support.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.view.ViewGroup;

import com.xd.XDGCommonUETest;
import com.xd.sdk.common.R;
import com.xd.sdk.common.utils.GUIDHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

/** The support dialog asks the server for the support page and opens it. */
@RunWith(RobolectricTestRunner.class)
public class XDSupportDialogFragmentTest {

    @Test
    public void anonymousPlayer_getsTheSupportPageInTheWebView() throws Exception {
        Activity activity = XDGCommonUETest.startInitializedSdk("");

        XDSupportDialogFragment.Companion.newInstance(false, "faq", "{\"roleId\":\"r-1\"}")
                .show(activity.getFragmentManager(), XDSupportDialogFragment.TAG);
        // The request and URL are checked only once the web fragment exists.
        XDGCommonUETest.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment") != null);

        // orElse(null) turns a missing request into a failure of the assertNotNull below.
        BackendServer.Request request = BackendServer.requests().stream()
                .filter(r -> r.path.equals("/api/support/v1/url")).findFirst().orElse(null);
        assertNotNull(request);
        String guid = GUIDHelper.INSTANCE.getUID();
        // Prepending "?" lets Uri.parse read the raw query string; for example, "anonymousId=abc"
        // becomes "?anonymousId=abc" with anonymousId = abc.
        assertEquals(guid, Uri.parse("?" + request.query).getQueryParameter("anonymousId"));
        assertEquals("faq", request.field("path"));
        assertEquals("{\"roleId\":\"r-1\"}", request.field("params"));

        Fragment web = activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment");
        String url = shadowOf((android.webkit.WebView) ((ViewGroup) web.getView().findViewById(R.id.xd_web_container)).getChildAt(0)).getLastLoadedUrl();
        // Only the part from "/support" on is compared, so the host is ignored.
        assertEquals("/support?user=" + guid, url.substring(url.indexOf("/support")));
        assertNull(activity.getFragmentManager().findFragmentByTag(XDSupportDialogFragment.TAG));
    }
}
