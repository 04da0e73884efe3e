/*
 * Checks that the fixed numbers in PaymentResources equal the generated R ids for the same names.
 * It then inflates the checkout layout by PaymentResources' own id and looks up each view the
 * checkout dialog binds. If any number drifts from the packaged resources, either an equality
 * check or a view lookup fails.
 */
package com.xd.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;
import com.xd.sdk.common.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The numbers PaymentResources writes are the ids the packaged resources give those names (public.xml). */
@RunWith(RobolectricTestRunner.class)
public class PaymentResourcesTest {
    @Test
    public void checkoutLayoutHasTheViewsCheckoutDialogBinds() {
        assertEquals(R.layout.dialog_checkout, PaymentResources.layout.dialog_checkout);
        assertEquals(R.drawable.icon_alipay, PaymentResources.drawable.icon_alipay);
        // Inflated with no parent, since only the view lookups below are needed.
        View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(PaymentResources.layout.dialog_checkout, null);
        for (int id : new int[] {PaymentResources.id.ll_content_container, PaymentResources.id.ll_pay_channel_container,
                PaymentResources.id.iv_close, PaymentResources.id.tv_product_name_title, PaymentResources.id.tv_price,
                PaymentResources.id.btn_pay_confirm}) {
            // findViewById returns null for an id the layout lacks, so a wrong number fails here.
            assertNotNull(view.findViewById(id));
        }
    }
}
