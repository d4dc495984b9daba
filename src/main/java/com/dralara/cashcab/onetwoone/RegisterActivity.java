/*
 * Registers a customer in three backend steps and then logs them in. The register button requires
 * the two password fields to match after trimming; then genotp posts name and contact to otp.php.
 * A success reply opens a full-screen popup where the user types the OTP. Submitting it calls
 * Register, which posts the profile, password and OTP to newuser.php; a success there chains to
 * CheckLogin, which posts email and password to login.php. A successful login stores name, contact
 * and islogin in MyPref and moves to MainActivity, and onCreate skips straight there when islogin
 * is already set.
 */
package com.dralara.cashcab.onetwoone;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Held across calls so showPopUp can close an earlier popup and CheckLogin can close the
     * current one after login.
     */
    PopupWindow popupWindow;

    private  EditText pass;
    private TextView dloc;
    private TextView ploc;
    private TextView ptime;
    private EditText contact;
    private EditText email;
    private EditText cpass;
    private EditText inputname;
    private EditText inputcontact;
    private Button btnRegister;
    AsyncHttpClient client;
    /**
     * Shared by all four requests; each onStart replaces it and each onFinish dismisses whatever
     * it then holds.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // finish() only schedules the close, so the fields and listener below are still set up on
        // this pass.
        if(pref.getBoolean("islogin",false)){
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();
        }
        client = new AsyncHttpClient();
        inputname = (EditText) findViewById(R.id.fullname);
        email =  (EditText) findViewById(R.id.email);
        pass = (EditText) findViewById(R.id.password);
        cpass = (EditText) findViewById(R.id.cpassword);
        contact = (EditText) findViewById(R.id.contact);
        btnRegister= (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both sides are trimmed, so passwords differing only in leading or trailing
                // spaces count as equal; on a mismatch no request is sent.
                if (!pass.getText().toString().trim().equals(cpass.getText().toString().trim())) {
                    cpass.setError("Password does not match");
                    return;
                }
                genotp();
            }
        });
    }


    /**
     * Asks otp.php to send a code for the typed contact, with the name sent along. A reply with
     * success 1 opens the OTP popup. Any other success value closes the dialog and shows nothing,
     * and a reply without a numeric success shows OTP not sent.
     */
    public void genotp(){
        RequestParams params = new RequestParams();
        params.put("name", inputname.getText().toString().trim());
        params.put("contact",contact.getText().toString().trim());

        System.out.println("response"+"http://taxi-backend.example/customer/otp.php?"+params);
        client.post("http://taxi-backend.example/customer/otp.php?",params,new JsonHttpResponseHandler(){
            @Override
            public void onStart() {

                progressDialog = new ProgressDialog(RegisterActivity.this);
                progressDialog.setMessage("Please Wait...");
                progressDialog.setIndeterminate(false);
                progressDialog.show();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                System.out.println("response"+jsonObject.toString());
                try {
                    int success = jsonObject.getInt("success");
                    if(success == 1){
                        showPopUp();

                    }
                } catch (JSONException e) {
                    Toast.makeText(RegisterActivity.this, "OTP not sent", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject jsonObject) {
                super.onFailure(throwable, jsonObject);
                Toast.makeText(RegisterActivity.this, "Connection failed", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same request as genotp, but the contact comes from the caller. showPopUp passes the main
     * contact field, so a resend goes to that number. A success reply calls showPopUp again, which
     * replaces the open popup.
     */
    public void genotp1(String contact){
        RequestParams params = new RequestParams();
        params.put("name", inputname.getText().toString().trim());
        params.put("contact",contact);

        System.out.println("response"+"http://taxi-backend.example/customer/otp.php?"+params);
        client.post("http://taxi-backend.example/customer/otp.php?",params,new JsonHttpResponseHandler(){
            @Override
            public void onStart() {

                progressDialog = new ProgressDialog(RegisterActivity.this);
                progressDialog.setMessage("Please Wait...");
                progressDialog.setIndeterminate(false);
                progressDialog.show();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                System.out.println("response"+jsonObject.toString());
                try {
                    int success = jsonObject.getInt("success");
                    if(success == 1){
                        showPopUp();
                    }
                } catch (JSONException e) {
                    Toast.makeText(RegisterActivity.this, "OTP not sent", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject jsonObject) {
                super.onFailure(throwable, jsonObject);
                Toast.makeText(RegisterActivity.this, "Connection failed", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Builds the OTP popup from otp_popup. Its contact field is filled from the form, tapping that
     * field resends the code, and the submit button passes the trimmed OTP to Register.
     */
    public void showPopUp(){

        LayoutInflater layoutInflater  = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.otp_popup, null);
        Button submit_otp = (Button)popupView.findViewById(R.id.submit_otp);
        final EditText otp=  (EditText)popupView.findViewById(R.id.enter_otp);
        EditText contact1 = (EditText) popupView.findViewById(R.id.contact1);
        contact1.setText(contact.getText().toString().trim());
        contact1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resend uses the form's contact field, not any edit made in the popup's
                // contact1 field.
                genotp1(contact.getText().toString().trim());
            }
        });
        submit_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Register(otp.getText().toString().trim());
            }
        });
        // Closing the previous popup first keeps resends from stacking one popup over another.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        popupWindow = new PopupWindow();
        popupWindow.setAnimationStyle(R.style.DialogAnimation);
        popupWindow.setContentView(popupView);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        // Focus is set after showing, so update() is needed for it to apply; without focus the OTP
        // field could not take keyboard input.
        popupWindow.setFocusable(true);
        popupWindow.update();


    }

    /**
     * Creates the account on newuser.php with name, email, contact, password and the OTP. The
     * password comes from cpass, which equals pass after trimming because the button check passed.
     * Success 1 goes straight on to CheckLogin; any other value, or a reply without a numeric
     * success, shows Registration failed.
     */
    public void Register(String otp){
        RequestParams params = new RequestParams();
        params.put("name", inputname.getText().toString().trim());
        params.put("email", email.getText().toString().trim());
        params.put("contact",contact.getText().toString().trim());
        params.put("password", cpass.getText().toString().trim());
        params.put("otp", otp );

        System.out.println("response"+"http://taxi-backend.example/customer/newuser.php?");
        client.post("http://taxi-backend.example/customer/newuser.php?",params,new JsonHttpResponseHandler(){
            @Override
            public void onStart() {

                progressDialog = new ProgressDialog(RegisterActivity.this);
                progressDialog.setMessage("Please Wait...");
                progressDialog.setIndeterminate(false);
                progressDialog.show();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                System.out.println("response"+jsonObject.toString());
                try {
                    int success = jsonObject.getInt("success");
                    if(success == 1){
                        // Logging in right after registration fetches the stored profile and sets
                        // islogin, so the next start skips this screen.
                        CheckLogin();
                    }
                    else{
                        Toast.makeText(RegisterActivity.this, "Registration failed", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(RegisterActivity.this, "Registration failed", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject jsonObject) {
                super.onFailure(throwable, jsonObject);
                Toast.makeText(RegisterActivity.this, "Connection failed", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Logs in with the email and password just registered. The reply is expected to carry success
     * and a bookcab array whose first element holds name and contact.
     */
    public void CheckLogin(){
        RequestParams params = new RequestParams();
        params.put("email", email.getText().toString().trim());
        params.put("password", cpass.getText().toString().trim());

        System.out.println("response"+"http://taxi-backend.example/Login/login.php");
        client.post("http://taxi-backend.example/Login/login.php",params,new JsonHttpResponseHandler(){
            @Override
            public void onStart() {

                progressDialog = new ProgressDialog(RegisterActivity.this);
                progressDialog.setMessage("Please Wait...");
                progressDialog.setIndeterminate(false);
                progressDialog.show();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                System.out.println("response"+jsonObject.toString());
                try {
                    int success = jsonObject.getInt("success");
                    // bookcab is read before success is checked, so a reply lacking that array
                    // lands in the catch and shows Login failed whatever success holds. A success
                    // other than 1 with the array present shows nothing.
                    JSONArray jsonArray = jsonObject.getJSONArray("bookcab");
                    if(success == 1){
                        // Only the first element is used; an empty array throws JSONException and
                        // shows Login failed.
                        JSONObject obj = jsonArray.getJSONObject(0);
                        System.out.println("objt"+obj);
                        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("name", obj.getString("name").trim());
                        editor.putString("contact", obj.getString("contact").trim());
                        // islogin makes onCreate forward to MainActivity on later starts; commit()
                        // writes before MainActivity is opened.
                        editor.putBoolean("islogin", true);
                        editor.commit();
                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                        startActivity(intent);
                        // popupWindow is set here because Register is only reached from the
                        // popup's submit button, and it is dismissed so it does not outlive the
                        // finished activity.
                        popupWindow.dismiss();
                        finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(RegisterActivity.this, "Login failed", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject jsonObject) {
                super.onFailure(throwable, jsonObject);
                Toast.makeText(RegisterActivity.this, "Connection failed", Toast.LENGTH_LONG).show();
            }
        });
    }

}
