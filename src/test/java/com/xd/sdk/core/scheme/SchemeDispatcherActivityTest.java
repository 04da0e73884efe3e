package com.xd.sdk.core.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.epicgames.ue4.GameActivity;
import com.xd.intl.payment.ui.SchemeCCTActivity;
import com.xd.sdk.core.utils.LifeUtil;
import com.xd.sdk.payment.scheme.ThirdPartyPaymentSchemeHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A page's link back into the game opens the dispatcher, which hands it to the payment handler and on to SchemeCCTActivity. */
@RunWith(RobolectricTestRunner.class)
public class SchemeDispatcherActivityTest {

    @Test
    public void thirdPartyPaymentLink_reachesSchemeCCTActivity() {
        LifeUtil.init(Robolectric.buildActivity(GameActivity.class).setup().get());
        String scheme = ThirdPartyPaymentSchemeHandler.Companion.buildSchemeUri();
        assertEquals("xd.game.com.xd.TLglobal://xd.web.dispatcher/thirdPartyPayment", scheme);
        Uri uri = Uri.parse(scheme + "?orderId=o-1");
        Intent link = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest routes the link to the dispatcher.
        assertEquals(SchemeDispatcherActivity.class.getName(),
                LifeUtil.getApp().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        // With no handler registered the link is dropped.
        SchemeDispatcher.INSTANCE.clearHandlers();
        Activity dispatcher = Robolectric.buildActivity(SchemeDispatcherActivity.class, link).setup().get();
        assertTrue(dispatcher.isFinishing());
        assertNull(shadowOf(dispatcher).getNextStartedActivity());

        // The payment module registers its handler at init.
        SchemeDispatcher.INSTANCE.registerHandler(new ThirdPartyPaymentSchemeHandler());
        dispatcher = Robolectric.buildActivity(SchemeDispatcherActivity.class, link).setup().get();
        assertTrue(dispatcher.isFinishing());
        Intent started = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(SchemeCCTActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(SchemeCCTActivity.INTENT_ACTION_CCT_REDIRECT, started.getAction());
        assertEquals(uri, started.getData());
    }
}
