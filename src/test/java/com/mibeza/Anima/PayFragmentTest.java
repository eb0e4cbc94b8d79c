/*
 * Robolectric tests that drive PayFragment and SignInActivity against the local API server on port
 * 8080 and the payment stub in com.zarinpal.ewallets.purchase. Each test resets the stub to answer
 * unpaid and, where needed, signs a user in through MyApplication. It then opens the screen and
 * waits for the asynchronous HTTP reply by idling the main looper. Finally it checks toasts,
 * started intents, saved preferences or the server's in-memory subscription ends.
 */
package com.mibeza.Anima;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import apistub.ApiServer;
import com.zarinpal.ewallets.purchase.PaymentsForTests;

import java.time.LocalDate;
import java.time.Period;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayFragmentTest {
    static final String PAID = "اشتراک شما فعال شد. برنامه را بسته مجدد اجرا نمایید";
    static final String NOT_EXTENDED = "در پراخت اشتراک مشکلی بوجود آمد";
    static ApiServer api;
    MyApplication app;

    @Before
    public void setUp() throws Exception {
        // Starting twice would fail to bind port 8080, so the server starts only while the static
        // field is null. Its in-memory subscription ends then carry over to later tests that see
        // the same field.
        if (api == null) {
            api = ApiServer.start(8080);
        }
        // Every test begins with the payment stub answering unpaid; only the paid-return test
        // switches it on.
        PaymentsForTests.answerPaid(false);
        app = MyApplication.getInstance();
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 seconds), idling the main looper each time so
     * that callbacks posted by the HTTP client run. The final assert fails the test if the
     * condition never became true.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * First proves the intent resolves to PayFragment through the manifest, so a wrong intent
     * filter fails here instead of the activity being built anyway.
     */
    PayFragment open(Intent intent) {
        assertEquals(PayFragment.class.getName(),
                intent.resolveActivity(app.getPackageManager()).getClassName());
        return Robolectric.buildActivity(PayFragment.class, intent).setup().get();
    }

    /**
     * Waits until the spinner holds four entries, the placeholder plus the plans from the server's
     * reply, which openingListsTheServersPlans checks row by row.
     */
    PayFragment openWithPlans() throws InterruptedException {
        PayFragment pay = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        waitFor(() -> pay.sp1.getAdapter().getCount() == 4);
        return pay;
    }

    /**
     * Recreates a return from the payment page. The user and plan number under Name are saved as a
     * started payment leaves them (the unpaid test finds Name set to 2). Toasts are reset so only
     * those from this return count, then the callback deep link is opened.
     */
    void returnFromGateway(String user, String plan) {
        app.saveLogin(user);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Name", plan).commit();
        ShadowToast.reset();
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("retuernanima://zarinpalpayment?Authority=A1&Status=OK")));
    }

    /**
     * Mirrors the server's rule: extend from the old end if it is still in the future, otherwise
     * from today. For example, an end of last week plus one month gives today plus one month.
     */
    void assertExtended(String user, LocalDate before, Period extension) {
        LocalDate today = LocalDate.now();
        assertEquals((before.isAfter(today) ? before : today).plus(extension), api.subscriptionEnds.get(user));
    }

    @Test
    public void signedOutUserIsSentToSignInOnOpeningAndOnPaying() throws Exception {
        PayFragment pay = openWithPlans();
        assertNotNull(pay.getSupportActionBar());
        assertNotNull(pay.fontsStyle);
        assertSame(pay.fontsStyle, ((Button) pay.findViewById(R.id.btpay)).getTypeface());
        String message = pay.getString(R.string.login_first) + " اشتراک تهیه نمایید";
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        Intent signIn = shadowOf(pay).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("isOtherScreen", false));
        assertNotNull(Robolectric.buildActivity(SignInActivity.class, signIn).setup().get());

        // Reset so the next check proves the pay button shows the toast again, rather than it
        // being left over from opening.
        ShadowToast.reset();
        pay.sp1.setSelection(1);
        ((EditText) pay.findViewById(R.id.texttamas)).setText("09120000000");
        pay.findViewById(R.id.btpay).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(pay).getNextStartedActivity().getBooleanExtra("isOtherScreen", false));
    }

    @Test
    public void openingListsTheServersPlans() throws Exception {
        app.saveLogin("1");
        PayFragment pay = openWithPlans();
        SpinnerAdapter adapter = pay.sp1.getAdapter();
        for (int i = 0; i < 4; i++) {
            // Row 0 is the placeholder, and rows 1 to 3 follow the server's plans in file order.
            // Each row must use the screen's font.
            String name = i == 0 ? "انتخاب کنید" : api.plans.get(i - 1)[0];
            TextView item = (TextView) adapter.getView(i, null, pay.sp1);
            assertEquals(name, item.getText().toString());
            assertSame(pay.fontsStyle, item.getTypeface());
        }
    }

    @Test
    public void signInWithTheRightPasswordGoesBackSignedIn() throws Exception {
        SignInActivity signIn = signIn("ali123");
        // Finishing is the success signal. The password ali123 must match user 1 on the server,
        // and since isOtherScreen is true nothing else is started.
        waitFor(signIn::isFinishing);
        assertTrue(app.getIsLogin());
        assertEquals("1", app.getUserId_2());
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void signInWithAWrongPasswordToastsTheServersMessageAndSavesNothing() throws Exception {
        SignInActivity signIn = signIn("wrong");
        waitForToast("ایمیل یا رمز عبور اشتباه است");
        assertFalse(signIn.isFinishing());
        assertFalse(app.getIsLogin());
    }

    /**
     * Reaches SignInActivity the way a signed-out user does, through the intent PayFragment starts
     * on opening, so isOtherScreen is set.
     */
    SignInActivity signIn(String password) {
        PayFragment pay = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent intent = shadowOf(pay).getNextStartedActivity();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        ((EditText) signIn.findViewById(R.id.edt_email)).setText("ali@example.com");
        ((EditText) signIn.findViewById(R.id.edt_password)).setText(password);
        signIn.findViewById(R.id.button_login).performClick();
        return signIn;
    }

    @Test
    public void payAsksTheGatewayForTheChosenPlansPriceAndReturnsUnpaid() throws Exception {
        app.saveLogin("1");
        PayFragment pay = openWithPlans();
        pay.sp1.setSelection(2);
        ((EditText) pay.findViewById(R.id.texttamas)).setText("09120000000");
        pay.findViewById(R.id.btpay).performClick();
        Intent gateway = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gateway.getAction());
        Uri uri = gateway.getData();
        // Selection 2 is the second plan, so the amount the stub recorded for this authority must
        // equal that plan's price. The plan number must also be saved under Name for the return
        // trip.
        assertEquals(Long.parseLong(api.plans.get(1)[1]), PaymentsForTests.amountAsked(uri.getQueryParameter("Authority")));
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("Name", ""));

        // The stub hands back the callback URI itself with Status=NOK, so opening it returns to
        // PayFragment unpaid.
        open(gateway);
        assertEquals("پرداخت با مشکل مواجه شد.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payRefusesWithoutAPlanOrAPhoneNumber() throws Exception {
        app.saveLogin("1");
        PayFragment pay = openWithPlans();
        Button btpay = pay.findViewById(R.id.btpay);
        btpay.performClick();
        assertEquals("لطفا حق اشتراک خود را انتخاب کنید", ShadowToast.getTextOfLatestToast());
        pay.sp1.setSelection(1);
        btpay.performClick();
        assertEquals("لطفا شماره تماس خود را وارد نمایید", ShadowToast.getTextOfLatestToast());
        // Neither refusal may start the gateway.
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void paidReturnExtendsTheSubscriptionByTheSavedPlan() throws Exception {
        // With the stub answering paid, returns with plans 1, 2 and 3 must add 1, 3 and 6 months
        // in turn, each extending the end the previous round left. User 99 is not in the server's
        // data, so the server answers no and the failure toast appears.
        PaymentsForTests.answerPaid(true);
        String[] plans = {"1", "2", "3"};
        int[] months = {1, 3, 6};
        for (int i = 0; i < 3; i++) {
            LocalDate before = api.subscriptionEnds.get("1");
            returnFromGateway("1", plans[i]);
            waitForToast(PAID);
            assertExtended("1", before, Period.ofMonths(months[i]));
        }
        returnFromGateway("99", "1");
        waitForToast(NOT_EXTENDED);
    }

    @Test
    public void testSubscriptionAddsOneDay() throws Exception {
        app.saveLogin("2");
        PayFragment pay = openWithPlans();
        LocalDate before = api.subscriptionEnds.get("2");
        // Expected to ask the server for a one-day extension for signed-in user 2.
        pay.insertdayeshteraktest();
        waitForToast(PAID);
        assertExtended("2", before, Period.ofDays(1));
    }
}
