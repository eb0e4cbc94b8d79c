/*
 * A sign-in screen. Tapping the login button posts the typed email and password to the API server.
 * On a reply whose first row has success 1, the user id is saved through MyApplication and the
 * screen closes, first opening PayFragment unless the starting intent set isOtherScreen. Any other
 * reply shows the server's msg in a toast and leaves the screen open for another try.
 */
package com.mibeza.Anima;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibeza.util.API;
import com.mibeza.util.Constant;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends AppCompatActivity {
    MyApplication myApplication;
    EditText edtEmail, edtPassword;
    Button btnSignIn;
    boolean isOtherScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        myApplication = MyApplication.getInstance();
        // Callers that open this screen from elsewhere pass true. After a sign-in, finish() then
        // just returns to them instead of also launching PayFragment.
        isOtherScreen = getIntent().getBooleanExtra("isOtherScreen", false);
        edtEmail = findViewById(R.id.edt_email);
        edtPassword = findViewById(R.id.edt_password);
        btnSignIn = findViewById(R.id.button_login);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putSignIn();
            }
        });
    }

    private void putSignIn() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        API api = new API();
        // API has no instance fields and Gson skips static ones, so the tree starts as an empty
        // object. The method name and credentials are added to it, and the whole JSON text is
        // Base64-encoded into the single form field data.
        JsonElement jsonElement = gson.toJsonTree(api);
        jsonElement.getAsJsonObject().addProperty("method_name", "user_login");
        jsonElement.getAsJsonObject().addProperty("email", edtEmail.getText().toString());
        jsonElement.getAsJsonObject().addProperty("password", edtPassword.getText().toString());
        params.put("data", API.toBase64(jsonElement.toString()));
        client.post(Constant.API_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    // The server wraps its rows in an array under LIVETV, and only the first row
                    // is read. A missing key or a body that is not JSON throws JSONException,
                    // which is only printed, so nothing is saved and the screen stays open.
                    JSONObject objJson = new JSONObject(response).getJSONArray("LIVETV").getJSONObject(0);
                    if (objJson.getInt("success") == 1) {
                        myApplication.saveLogin(objJson.getString("user_id"));
                        if (!isOtherScreen) {
                            startActivity(new Intent(SignInActivity.this, PayFragment.class));
                        }
                        finish();
                    } else {
                        Toast.makeText(SignInActivity.this, objJson.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
}
