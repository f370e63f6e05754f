/*
 * Taps drawer entries, the drawer header and the about dialog's buttons. After each tap it takes
 * the next activity intent Robolectric recorded and checks that intent's action and data.
 * getNextStartedActivity hands out recorded intents one at a time in order, so each assertNext
 * must come straight after the tap it checks. The Pro offer dialog is shown directly through its
 * factory method, with no drawer entry involved.
 */
package com.galrorix.citates;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.galrorix.citates.presentation.activity.MainActivity;
import com.galrorix.citates.presentation.dialog.DialogBuyProVersion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Store pages, mail and the about dialog from the drawer; the Pro offer. */
@RunWith(RobolectricTestRunner.class)
public class StoreLinksTest {

    /**
     * The store page that the review, remove-ads, header and Pro links are all expected to open.
     */
    private static final String STORE = "market://details?id=com.galrorix.citatespro";

    @Before
    @After
    public void resetLabs() throws Exception {
        TestSupport.resetLabs();
    }

    @Test
    public void drawerHeaderAndAboutStartTheirIntents() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigation = activity.findViewById(R.id.navigation);
        // review, remove_ads and a tap on the header view all lead to the same store page.
        navigation.getMenu().performIdentifierAction(R.id.review, 0);
        assertNext(Intent.ACTION_VIEW, STORE);
        navigation.getMenu().performIdentifierAction(R.id.remove_ads, 0);
        assertNext(Intent.ACTION_VIEW, STORE);
        navigation.getHeaderView(0).findViewById(R.id.navnav).performClick();
        assertNext(Intent.ACTION_VIEW, STORE);

        navigation.getMenu().performIdentifierAction(R.id.about, 0);
        Dialog about = ShadowDialog.getLatestDialog();
        // The about dialog hides its Pro button here. Its other buttons still open the store page,
        // a publisher search and a mail intent.
        assertEquals(View.GONE, about.findViewById(R.id.buttonPro).getVisibility());
        about.findViewById(R.id.button).performClick();
        assertNext(Intent.ACTION_VIEW, STORE);
        about.findViewById(R.id.button2).performClick();
        assertNext(Intent.ACTION_VIEW, "market://search?q=pub:Galrorix");
        about.findViewById(R.id.button4).performClick();
        // Mail uses ACTION_SENDTO with a mailto URI rather than ACTION_VIEW.
        assertNext(Intent.ACTION_SENDTO, "mailto:support@example.com");
    }

    @Test
    public void proOfferButtonOpensTheProStorePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment offer = DialogBuyProVersion.newInstance();
        offer.show(activity.getSupportFragmentManager(), "pro");
        // DialogFragment.show commits asynchronously, so the looper is idled before getDialog is
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        offer.getDialog().findViewById(R.id.bGoToPro).performClick();
        assertNext(Intent.ACTION_VIEW, STORE);
    }

    /**
     * Takes the next recorded started intent. If nothing was started the result is null, and the
     * test fails with a NullPointerException instead of an assertion message.
     */
    private static void assertNext(String action, String data) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }
}
