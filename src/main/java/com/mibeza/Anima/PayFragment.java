/*
 * Sells subscription plans through the ZarinPal purchase library and activates the bought plan on
 * the server. onCreate starts getPlans, which asynchronously replaces planNames and planPrices
 * from the server, and the spinner adapter reads planNames. Clicking pay saves the selected
 * spinner id to default SharedPreferences under "Name", then one of three PayIt methods builds a
 * PaymentRequest and launches the gateway. Every onCreate also passes the launching intent's data
 * URI to verificationPayment. On success it reads the saved "Name" back and calls the matching
 * insert method, which posts to Constant.API_URL and shows a toast based on the reply's "msg".
 */
package com.mibeza.Anima;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mibeza.item.ItemAbout;
import com.mibeza.util.API;
import com.mibeza.util.Constant;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zarinpal.ewallets.purchase.OnCallbackRequestPaymentListener;
import com.zarinpal.ewallets.purchase.OnCallbackVerificationPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the plan arrays, the chosen plan id and the last server message as instance state, shared
 * by onCreate, the payment methods and the network callbacks.
 */
public class PayFragment extends AppCompatActivity {
    Typeface fontsStyle;
    ItemAbout itemAbout;
    MyApplication myApplication;
    ImageView imgAppLogo;
    TextView text_app_namee;
    ProgressBar mProgressBar;
    ScrollView mScrollView;
    WebView webView;
    TextView txttamass,txteshttt;
    int countesht;
    TextView txteshtt;
    private Button btpay;
    SharedPreferences prefs;
    public static final String Name = "false";
    public static SharedPreferences shPref;
    public static boolean enbl;
    Spinner sp1;
    TextView txtimeiv;
    /**
     * Filled only in the verification callback, from the plan id saved before leaving for the
     * gateway.
     */
    int savedPlanNumber=0;
    private EditText txtimei,texttamas,txtname;
    String savedPlan;
    /**
     * Starts with just the placeholder entry at index 0, so the spinner has one row until getPlans
     * swaps in the full array.
     */
    private String[] planNames = new String[] {
            "انتخاب کنید"};
    /**
     * getPlans replaces this with three prices aligned so that spinner item k is charged
     * planPrices[k - 1].
     */
    private String[] planPrices = new String [2];
    String strMessage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pay);
        myApplication = MyApplication.getInstance();
        itemAbout = new ItemAbout();
        // Asynchronous: it returns before the response arrives, so the arrays keep their initial
        // contents for the rest of onCreate.
        getPlans();
        text_app_namee = findViewById(R.id.text_app_namee);
        txttamass = findViewById(R.id.txttamass);
        txteshtt =findViewById(R.id.txteshtt);
        txteshttt =findViewById(R.id.txteshttt);
        sp1 = findViewById(R.id.spinner1);
        texttamas = findViewById(R.id.texttamas);
        btpay = findViewById(R.id.btpay);
        // One typeface instance is applied here and reused by MyArrayAdapter for every spinner
        // row.
        fontsStyle = Typeface.createFromAsset(getAssets(),"IRANSansMobile_Normal.ttf");
        btpay.setTypeface(fontsStyle);
        text_app_namee.setTypeface(fontsStyle);
        txttamass.setTypeface(fontsStyle);
        txteshtt.setTypeface(fontsStyle);
        txteshttt.setTypeface(fontsStyle);
        // The adapter reads the planNames field on each call, not a copy, so it sees the array
        // getPlans assigns later.
        MyArrayAdapter adapter = new MyArrayAdapter(this);
        sp1.setAdapter(adapter);
        myApplication = MyApplication.getInstance();
        // A user who is not logged in gets a toast and is sent to SignInActivity with
        // isOtherScreen set. This activity is not finished, so setup below still runs.
        if (!myApplication.getIsLogin()) {
            showToast(getString(R.string.login_first)+" اشتراک تهیه نمایید");
            Intent intent = new Intent(PayFragment.this, SignInActivity.class);
            intent.putExtra("isOtherScreen", true);
            startActivity(intent);
        }
        btpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is saved before it is validated, so a placeholder choice also overwrites
                // "Name". The value must persist because onCreate reads it back when the gateway
                // returns.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("Name", String.valueOf(sp1.getSelectedItemId()));
                editor.apply();
                // getItemId returns the position, so id 0 is the placeholder row and any id of 0
                // or less stops with a prompt.
                if (sp1.getSelectedItemId() <= 0) {
                    showToast("لطفا حق اشتراک خود را انتخاب کنید");
                } else {
                    if (myApplication.getIsLogin()) {
                        // The phone number is required because each PayIt method sends this field
                        // as the payer's mobile.
                        if(texttamas.getText().toString().isEmpty()){
                            showToast("لطفا شماره تماس خود را وارد نمایید");
                        }else{
                        // Ids 1, 2 and 3 map to PayIt, PayItthree and PayItsix, which charge
                        // planPrices[0], [1] and [2]. These separate ifs can match at most one id.
                        if(sp1.getSelectedItemId() == 1){
                            PayIt();
                        }
                            if(sp1.getSelectedItemId() == 2){
                                PayItthree();
                            }
                            if(sp1.getSelectedItemId() == 3){
                                PayItsix();
                            }
                        }
                    } else {
                        showToast(getString(R.string.login_first)+" اشتراک تهیه نمایید");
                        Intent intent = new Intent(PayFragment.this, SignInActivity.class);
                        intent.putExtra("isOtherScreen", true);
                        startActivity(intent);
                    }
                }
            }

        });
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Read on every creation, including a return from the gateway. The default is an empty
        // string when nothing was saved.
        savedPlan = sharedPreferences.getString("Name", "");
        // This is the data of the intent that started the activity. verificationPayment receives
        // it on every launch, not only after a payment.
        Uri uri = this.getIntent().getData();
        ZarinPal purchase = ZarinPal.getPurchase(this);
        purchase.verificationPayment(uri, new OnCallbackVerificationPaymentListener() {
            @Override
            public void onCallbackResultVerificationPayment(boolean isPaymentSuccess, String refID, PaymentRequest paymentRequest) {
                if (isPaymentSuccess) {
                    // The saved string is turned back into the spinner id. For example, "2"
                    // becomes 2, which calls insertdayeshterakthree to activate the second plan.
                    savedPlanNumber = Integer.parseInt(savedPlan);
                    if (savedPlanNumber == 1) {
                        insertdayeshterak();
                    }
                    if(savedPlanNumber == 2){
                        insertdayeshterakthree();
                    }
                    if(savedPlanNumber == 3){
                        insertdayeshteraksix();
                    }
                    // refID is appended directly after the success text with no separator.
                    Toast.makeText(PayFragment.this, "پرداخت با موفقیت انجام شد." + refID, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PayFragment.this, "پرداخت با مشکل مواجه شد.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Charges the first plan. The amount is parsed from planPrices[0], and the mobile is taken
     * from the phone field at click time.
     */
    private void PayIt() {
        PaymentRequest request = ZarinPal.getPaymentRequest();
        request.setMerchantID("YOUR_ZARINPAL_MERCHANT_ID");
        request.setAmount(Integer.valueOf(planPrices[0]));
        request.setDescription("انیما فیلم");
        // This is the callback URL the gateway is given for returning after payment.
        request.setCallbackURL("retuernanima://zarinpalpayment");
        request.setMobile(texttamas.getText().toString());
        request.setEmail("payer@mail.example");

        ZarinPal purchase = ZarinPal.getPurchase(this);
        purchase.startPayment(request, new OnCallbackRequestPaymentListener() {
            @Override
            public void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent) {
                // Only status 100 opens the gateway intent. Any other status does nothing and
                // shows no message.
                if (status == 100) {
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Same request as PayIt, but the amount comes from planPrices[1] for the second plan.
     */
    private void PayItthree() {
        PaymentRequest request = ZarinPal.getPaymentRequest();
        request.setMerchantID("YOUR_ZARINPAL_MERCHANT_ID");
        request.setAmount(Integer.valueOf(planPrices[1]));
        request.setDescription("انیما فیلم");
        request.setCallbackURL("retuernanima://zarinpalpayment");
        request.setMobile(texttamas.getText().toString());
        request.setEmail("payer@mail.example");

        ZarinPal purchase = ZarinPal.getPurchase(this);
        purchase.startPayment(request, new OnCallbackRequestPaymentListener() {
            @Override
            public void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent) {
                if (status == 100) {
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Same request as PayIt, but the amount comes from planPrices[2] for the third plan.
     */
    private void PayItsix() {
        PaymentRequest request = ZarinPal.getPaymentRequest();
        request.setMerchantID("YOUR_ZARINPAL_MERCHANT_ID");
        request.setAmount(Integer.valueOf(planPrices[2]));
        request.setDescription("انیما فیلم");
        request.setCallbackURL("retuernanima://zarinpalpayment");
        request.setMobile(texttamas.getText().toString());
        request.setEmail("payer@mail.example");

        ZarinPal purchase = ZarinPal.getPurchase(this);
        purchase.startPayment(request, new OnCallbackRequestPaymentListener() {
            @Override
            public void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent) {
                if (status == 100) {
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Also called from the network callbacks, so every status message in this activity is a long
     * toast.
     */
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
    /**
     * Activates the first plan. Gson turns a fresh API object into a JSON tree, and method_name
     * and the user id are added to it. The JSON text is then Base64-encoded by API.toBase64 and
     * posted as the single form field "data".
     */
    public void insertdayeshterak(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        API api = new API();
        JsonElement jsonElement = gson.toJsonTree(api);
        jsonElement.getAsJsonObject().addProperty("method_name", "user_profile_update-esht");
        jsonElement.getAsJsonObject().addProperty("user_id", myApplication.getUserId_2());
        params.put("data", API.toBase64(jsonElement.toString()));
        client.post(Constant.API_URL, params,new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject mainJson = new JSONObject(response);
                    // Each element of "LIVETV" overwrites strMessage and Constant.GET_SUCCESS_MSG,
                    // so the last element wins. An empty array leaves both holding their earlier
                    // values.
                    JSONArray jsonArray = mainJson.getJSONArray("LIVETV");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objJson = jsonArray.getJSONObject(i);
                        strMessage = objJson.getString("msg");
                        Constant.GET_SUCCESS_MSG = objJson.getInt("success");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // strMessage is a field, so a failed parse leaves any earlier reply's message in
                // place. The constant-first equals also handles null without an exception.
                if("yes".equals(strMessage)){
                    showToast("اشتراک شما فعال شد. برنامه را بسته مجدد اجرا نمایید");
                }else
                {
                    showToast("در پراخت اشتراک مشکلی بوجود آمد");
                }
            }

            // A network or HTTP failure produces no toast, so the user sees only the earlier
            // payment-success toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
    /**
     * Same flow as insertdayeshterak for the second plan, sent with method_name
     * user_profile_update-eshtthree.
     */
    public void insertdayeshterakthree(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        API api = new API();
        JsonElement jsonElement = gson.toJsonTree(api);
        jsonElement.getAsJsonObject().addProperty("method_name", "user_profile_update-eshtthree");
        jsonElement.getAsJsonObject().addProperty("user_id", myApplication.getUserId_2());
        params.put("data", API.toBase64(jsonElement.toString()));
        client.post(Constant.API_URL, params,new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject mainJson = new JSONObject(response);
                    JSONArray jsonArray = mainJson.getJSONArray("LIVETV");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objJson = jsonArray.getJSONObject(i);
                        strMessage = objJson.getString("msg");
                        Constant.GET_SUCCESS_MSG = objJson.getInt("success");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if("yes".equals(strMessage)){
                    showToast("اشتراک شما فعال شد. برنامه را بسته مجدد اجرا نمایید");
                }else
                {
                    showToast("در پراخت اشتراک مشکلی بوجود آمد");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
    /**
     * Same flow as insertdayeshterak for the third plan, sent with method_name
     * user_profile_update-eshtsix.
     */
    public void insertdayeshteraksix(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        API api = new API();
        JsonElement jsonElement = gson.toJsonTree(api);
        jsonElement.getAsJsonObject().addProperty("method_name", "user_profile_update-eshtsix");
        jsonElement.getAsJsonObject().addProperty("user_id", myApplication.getUserId_2());
        params.put("data", API.toBase64(jsonElement.toString()));
        client.post(Constant.API_URL, params,new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject mainJson = new JSONObject(response);
                    JSONArray jsonArray = mainJson.getJSONArray("LIVETV");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objJson = jsonArray.getJSONObject(i);
                        strMessage = objJson.getString("msg");
                        Constant.GET_SUCCESS_MSG = objJson.getInt("success");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if("yes".equals(strMessage)){
                    showToast("اشتراک شما فعال شد. برنامه را بسته مجدد اجرا نمایید");
                }else
                {
                    showToast("در پراخت اشتراک مشکلی بوجود آمد");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
    /**
     * View holder that caches the row's TextView, so a recycled row doesn't need another
     * findViewById.
     */
    static class ListContent {
        TextView name;
    }
    /**
     * Spinner adapter over planNames. Items and ids are plain positions, which the click handler
     * treats as plan numbers.
     */
    private class MyArrayAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyArrayAdapter(PayFragment pay) {
            mInflater = LayoutInflater.from(pay);
        }

        @Override
        public int getCount() {

            // Counts whichever array planNames currently points to: 1 before getPlans finishes and
            // 4 after.
            return planNames.length;
        }

        @Override
        public Object getItem(int position) {

            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListContent holder;
            // A fresh row is inflated only when there is no view to recycle. The holder travels
            // with the view as its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.my_spinner_style, null);
                holder = new ListContent();
                holder.name = convertView.findViewById(R.id.textView1);
                convertView.setTag(holder);
            } else {
                holder = (ListContent) convertView.getTag();
            }

            // Font and text are set on every call because a recycled row still shows the previous
            // position's text.
            holder.name.setTypeface(fontsStyle);
            holder.name.setText(planNames[position] + "");

                return convertView;
            }
        }
    /**
     * Loads the plan list: posts method_name get_paya without a user id and, on a response,
     * rebuilds both plan arrays.
     */
    private void getPlans() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        API api = new API();
        JsonElement jsonElement = gson.toJsonTree(api);
        jsonElement.getAsJsonObject().addProperty("method_name", "get_paya");
        params.put("data", API.toBase64(jsonElement.toString()));
        client.post(Constant.API_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject mainJson = new JSONObject(response);
                    JSONArray jsonArray = mainJson.getJSONArray("LIVETV");
                    // The body reads fixed elements 0, 1 and 2 instead of element i, so each pass
                    // writes the same values. ItemAbout is used as a holder: "coding" of elements
                    // 0..2 goes to appName, appAuthor and appDescription, and "mblg" goes to
                    // appEmail, appVersion and appWebsite.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        itemAbout.setAppName(jsonArray.getJSONObject(0).getString("coding"));
                        itemAbout.setAppAuthor(jsonArray.getJSONObject(1).getString("coding"));
                        itemAbout.setAppDescription(jsonArray.getJSONObject(2).getString("coding"));
                        itemAbout.setAppEmail(jsonArray.getJSONObject(0).getString("mblg"));
                        itemAbout.setAppVersion(jsonArray.getJSONObject(1).getString("mblg"));
                        itemAbout.setAppWebsite(jsonArray.getJSONObject(2).getString("mblg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both arrays are rebuilt after the try, even when parsing threw. For example,
                // element 1 with coding "X" and mblg "Y" gives planNames[2] = "X" and
                // planPrices[1] = "Y", so spinner id 2 charges "Y" through PayItthree.
                planNames = new String[] {
                        "انتخاب کنید", itemAbout.getAppName(), itemAbout.getAppAuthor(), itemAbout.getAppDescription()};
                planPrices = new String [] {
                        itemAbout.getAppEmail(),itemAbout.getAppVersion(),itemAbout.getAppWebsite()};
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Same request and reply handling as insertdayeshterak, but it sends method_name
     * user_profile_update-test. Nothing in this activity calls it.
     */
    public void insertdayeshteraktest(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        API api = new API();
        JsonElement jsonElement = gson.toJsonTree(api);
        jsonElement.getAsJsonObject().addProperty("method_name", "user_profile_update-test");
        jsonElement.getAsJsonObject().addProperty("user_id", myApplication.getUserId_2());
        params.put("data", API.toBase64(jsonElement.toString()));
        client.post(Constant.API_URL, params,new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject mainJson = new JSONObject(response);
                    JSONArray jsonArray = mainJson.getJSONArray("LIVETV");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objJson = jsonArray.getJSONObject(i);
                        strMessage = objJson.getString("msg");
                        Constant.GET_SUCCESS_MSG = objJson.getInt("success");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if("yes".equals(strMessage)){
                    showToast("اشتراک شما فعال شد. برنامه را بسته مجدد اجرا نمایید");
                }else
                {
                    showToast("در پراخت اشتراک مشکلی بوجود آمد");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
        }
