/*
 * Lets a signed-in customer pick a pickup area, check cab availability with the backend, then pick
 * a drop area before moving to DetailActivity. onCreate first cancels a running Conform timer, and
 * it jumps to BookingConform when the bookingconform flag in MyPref is set. Otherwise it wires two
 * autocomplete fields over one fixed area list. The pickup button checks GPS and calls CheckCab. A
 * successful reply swaps the pickup layout for the drop layout and stores ploc, latitude and
 * longitude in MyPref. The drop button then stores dloc and ptime there, so the next screen reads
 * all booking values from that one preferences file.
 */
package com.dralara.cashcab.onetwoone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * CheckCab hides pickup and shows drop on a success reply; nothing in this class switches them
     * back.
     */
    LinearLayout pickup, drop;
    AutoCompleteTextView enterloc, droploc;
    TextView txtloc;
    AsyncHttpClient client;
    /**
     * Created anew in each CheckCab request's onStart and dismissed in onFinish, so it refers to
     * the dialog of the most recently started request.
     */
    ProgressDialog pDialog;
    GPSTracker gps;
    /**
     * Area names offered by both autocomplete fields. The fields accept free text too, so a
     * location sent to the backend need not come from this list.
     */
    String[] arr ={"ADARSH NAGAR","AMBEDKAR NAGAR","BABARPUR","DELHI CANTT","GANDHI NAGAR","GHONDA","HARI NAGAR",
            "KARAWAL NAGAR","KAROL BAGH","KASTURBA NAGAR","KIRARI","KONDLI","KRISHNA NAGAR","LAXMI NAGAR","MADIPUR",
            "MALVIYA NAGAR","MANGOL PURI","MATIA MAHAL","MATIALA","MEHRAULI","MODEL TOWN","MOTI NAGAR","MUNDKA",
            "MUSTAFABAD","NAJAFGARH","NANGLOI","NARELA","OKHLA","PALAM","PATEL NAGAR","PATPARGANJ","RAJINDER NAGAR",
            "RITHALA","ROHINI","ROHTAS NAGAR","SANGAM VIHAR","SEELAMPUR","SHAHDARA","SHAKUR BASTI","SHALIMAR BAGH",
            "SULTAN PUR MAJRA","TILAK NAGAR","TRI NAGAR","TUGHLAKABAD","UTTAM NAGAR","VIKASPURI","VISHWAS NAGAR",
            "WAZIRPUR","BADARPUR","SAROJINI NAGAR","DWARKA","BAHADURGARH","SADAR BAZAR","GOKALPUR","DEOLI","KHANPUR",
            "CANNAUGHT PLACE","BADLI","CHANDNI CHOWK","GREATER KAILASH","BALLIMARAN","BAWANA","SEEMAPURI","JANAKPURI",
            "CHHATARPUR","R K PURAM","KALKAJI","TIMARPUR","JANGPURA","BIJWASAN","TRILOKPURI","RAJOURI GARDEN","BURARI",
            "AIIMS","SAFDARJANG","CHANKYA PURI","MAYAPURI","JAHANGIR PURI","DHAULA KUAN","LODHI ROAD","NEHRU PLACE",
            "PITAMPURA","AZADPUR","CHIRAG DELHI","DILSHAD GARDEN","MAYUR VIHAR","KAPASHERA","ASHRAM","JASOLA","HAUZ KHAS",
            "JAMIA NAGAR","LAJPAT NAGAR","NIZZAMUDDIN","NORTH CAMPUS","SOUTH CAMPUS","ALIPUR","DEFENCE COLONY","ANDREWS GANJ",
            "PASCHIM VIHAR","ASHOK VIHAR","AYA NAGAR","BHAJANPURA","BUDH VIHAR","DARYA GANJ","EAST OF KAILASH","GEETA COLONY",
            "ANAND VIHAR","KIRTI NAGAR","MUKHARJEE NAGAR","NARAINA","PANJABI BAGH","GOVINDPURI","MUNIRKA","YAMUNA VIHAR",
            "SUBHASH NAGAR","SARITA VIHAR","VASANT VIHAR","VASANT KUNJ","TURKMAN GATE","INDIA GATE","SONIA VIHAR",
            "PAHARGANJ","ITO DELHI","KATWARIA SARAI","OLD DELHI","IP EXTENSION","SOUTH EXTENSION","MAHIPALPUR","RAJOKARI",
            "PRAGATI MAIDAN","C R PARK","NEW FRIENDS COLONY","KOTLA","NEW DELHI RAILWAY STATION","AIRPORT T-1",
            "AIRPORT T-3","JNU","SAKET","IIT","SHASTRI NAGAR","KIWAI NAGAR","WAZIRABAD","CGO COMPLAX","INA MARKET",
            "KHAN MARKET","GREEN PARK","PREET VIHAR","NASIR PUR","GURGAON","GURGAON CYBER CITY","GURGAON CYBER PARK",
            "GURGAON INFO CITY","GURGAON SOHNA ROAD","GURGAON UDYOG VIHAR","GURGAON PALAM VIHAR","GURGAON DLF PHASE 1 TO 5"
            ,"GURGAON SECTOR 1 TO 23","GURGAON SECTOR 24 TO 67","GURGAON SECTOR 68 TO 95","GURGAON MANESAR",
            "GURGAON RAILWAY STATION","FARIDABAD","FARIDABAD CHARMUWOOD VILLAGE","FARIDABAD BALLABGARH","FARIDABAD NIT",
            "GREATER FARIDABAD","NOIDA","NOIDA SECTOR 1 TO 61","NOIDA SECTOR 62 TO 93","NOIDA SECTOR 93 TO 135",
            "NOIDA AMITY UNIVERSITY","GREATER NOIDA","GHAZAIBAD","GHAZAIBAD KAUSHAMBI","GHAZIABAD VASUNDHRA",
            "GHAZAIBAD VAISHALI","GHAZIABAD INDRA PURAM","GHAZIABAD RAJ NAGAR",};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookcab_activity);
        client = new AsyncHttpClient();
        // Only one timer is cancelled here. countDownTimer2 is checked just when countDownTimer is
        // null, so if both are set the second is left alone.
        if(Conform.countDownTimer != null){
            Conform.countDownTimer.cancel();
        }
        else if(Conform.countDownTimer2 != null){
            Conform.countDownTimer2.cancel();
        }

        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // Defaults to false when the key has never been written.
        boolean book = pref.getBoolean("bookingconform",false);

        // finish() only schedules the close, so the view setup below still runs on this pass.
        if(book){
            Intent  intent =  new Intent(this,BookingConform.class);
            startActivity(intent);
            finish();
        }

        Button btnRegister = (Button) findViewById(R.id.btnRegister);
        Button btnRegisterx = (Button) findViewById(R.id.btnRegisterx);
        enterloc = (AutoCompleteTextView) findViewById(R.id.enterloc);
        droploc = (AutoCompleteTextView) findViewById(R.id.dloc);
       txtloc = (TextView) findViewById(R.id.txtloc);
        pickup = (LinearLayout) findViewById(R.id.pickuplayout);
        drop = (LinearLayout) findViewById(R.id.droplayout);
        // Each field gets its own adapter because filtering as the user types changes the
        // adapter's shown items; a shared adapter would let one field's filter show in the other.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item,arr);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item,arr);

        // Suggestions appear after two typed characters; for example, RO already offers ROHINI and
        // ROHTAS NAGAR.
        enterloc.setThreshold(2);
        enterloc.setAdapter(adapter);
        droploc.setThreshold(2);
        droploc.setAdapter(adapter1);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only emptiness of the pickup text is checked. The GPS provider must also be on
                // before the availability request is sent; otherwise the user is offered the
                // location settings screen and nothing is sent.
                if(!enterloc.getText().toString().isEmpty()){
                    LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
                    if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {

                        CheckCab();
                    }
                    else{
                        new AlertDialog.Builder(MainActivity.this).setMessage("Please on Your GPS")
                                .setPositiveButton("Goto Settings",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent);
                                    }
                                }).setNegativeButton("NO",null).create().show();
                    }

                }
                else{
                    enterloc.setError("Please Enter Pick Location");
                }
            }
        });
        // The time is taken once, when the screen is created, so ptime records when this screen
        // opened, not when the drop button is tapped.
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => "+c.getTime());
        // The pattern gives day-month-year and a 24-hour hour:minute, with no seconds.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        final String formattedDate = df.format(c.getTime());
        System.out.println("Current time1 => "+formattedDate);

        btnRegisterx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   if (!droploc.getText().toString().isEmpty()) {

                       SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                       SharedPreferences.Editor editor = pref.edit();
                       editor.putString("dloc", droploc.getText().toString());
                       // commit() writes synchronously, so dloc and ptime are stored before
                       // DetailActivity starts and reads them.
                       editor.putString("ptime", formattedDate.trim());
                       editor.commit();
                    Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                   startActivity(intent);
                    finish();
                   } else {
                       droploc.setError("Please Enter Drop Location");
                   }
                }
            });


    }



    /**
     * Sends the pickup text as the location query parameter in a GET to checkcab.php and reacts to
     * the integer success field of the JSON reply. Callbacks run in order: onStart, then onSuccess
     * or onFailure, then onFinish. So the dialog made in onStart is the one dismissed in onFinish.
     */
    public void CheckCab(){
        RequestParams params = new RequestParams();
        params.put("location",enterloc.getText().toString());
        System.out.println("response"+params);
        client.get("http://taxi-backend.example/customer/checkcab.php",params,new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                pDialog = new ProgressDialog(MainActivity.this);
                pDialog.setMessage("Please Wait...");
                pDialog.setIndeterminate(false);
                pDialog.show();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                super.onSuccess(statusCode, json);
                System.out.println("response"+json.toString());
                try {
                    // getInt throws JSONException when success is missing or not numeric; that
                    // case is only logged and shows no toast.
                    int success = json.getInt("success");
                    System.out.println("response"+success);
                    // 1 means cabs exist for the pickup area; any other value shows Nocab and
                    // keeps the pickup layout.
                    if(success == 1){
                        pickup.setVisibility(View.GONE);
                            drop.setVisibility(View.VISIBLE);
                            gps = new GPSTracker(MainActivity.this);
                            // ploc, latitude and longitude are saved only when GPSTracker reports
                            // a location. Otherwise the drop layout still appears and the toast
                            // still says cabs are available, but MyPref keeps whatever those keys
                            // held before.
                            if (gps.canGetLocation()) {
                                double latitude = gps.getLatitude();
                                double longitude = gps.getLongitude();
                                System.out.println("location"+latitude+"  "+longitude);
                                SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("ploc", enterloc.getText().toString());
                                editor.putString("latitude",String.valueOf(latitude));
                                editor.putString("longitude", String.valueOf(longitude));
                                editor.commit();
                            }
                        Toast.makeText(MainActivity.this, "Cabs Available", Toast.LENGTH_LONG).show();


                    }
                    else{
                        Toast.makeText(MainActivity.this, "Nocab", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pDialog.dismiss();
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject jsonObject) {
                super.onFailure(throwable, jsonObject);
                // Only the toast is shown here; the dialog is closed by onFinish, which also runs
                // after a failure.
                Toast.makeText(MainActivity.this, "Connection failed", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


}
