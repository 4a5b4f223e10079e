/*
 * Lets the customer set a party size, date, time and instructions, then submits a reservation and
 * waits for the restaurant's answer. Once checkDate sees both date and time filled in,
 * confirmPhone lets the phone number be edited, prepareData builds the query string, and Send
 * fetches the request URL in the background. Send's reply must be an integer reservation id; it
 * starts a Handler loop that runs a Status request every 5000 ms until a reply of "0" or "2" or
 * until onDestroy. These steps share the polling flag, handler, myRunnable and the progress
 * dialog, and the polling flag decides whether Status replies are acted on.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ReservationActivity extends AppCompatActivity {

    TextView numberPpl;
    ImageButton increase, derease;
    EditText dateEdit, timeEdit, instructions;
    Button makeReservation;
    ImageButton makeReservation2;
    Calendar myCalendar;
    Customer customer;
    String restoName, restoId;
    RelativeLayout relative;
    Context context;
    ProgressDialog pd;
    Runnable myRunnable;
    Handler handler;
    // True while the status is polled: from the send's reply to the final answer or the screen's end.
    boolean polling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);
        // Shown once the phone number is confirmed. It is dismissed only by a Send reply that
        // isn't an integer or by a final Status reply.
        pd = new ProgressDialog(this);

        // Keeps the display on while this screen is showing, including during the wait for the
        // restaurant's answer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;

        // Restaurant name, restaurant id and customer are read from the application object once.
        // customer is that shared object, so changes made to it here are seen everywhere it is
        // used.
        restoName = ((MyApplication) getApplication()).restoName;
        restoId = ((MyApplication) getApplication()).restoId;
        customer = ((MyApplication) getApplication()).theCustomer;

        setTitle(restoName + " Reservation");

        myCalendar = Calendar.getInstance();
        relative = (RelativeLayout) findViewById(R.id.relative);
        relative.setBackgroundResource(R.drawable.angel_touch_reservation);
        numberPpl = (TextView) findViewById(R.id.numberofPpl);
        increase = (ImageButton) findViewById(R.id.increaseButton);
        derease = (ImageButton) findViewById(R.id.decreaseButton);
        dateEdit = (EditText) findViewById(R.id.dateEdit);
        timeEdit = (EditText) findViewById(R.id.timeEdit);
        makeReservation = (Button) findViewById(R.id.makeReservation);
        makeReservation2 = (ImageButton) findViewById(R.id.makeReservation2);
        instructions = (EditText) findViewById(R.id.instructions);

        increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                increase();
            }
        });

        derease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                decrease();
            }
        });

        // Stores the picked day in myCalendar so the picker reopens on it, then writes it to the
        // date field. monthOfYear is zero-based, like Calendar.MONTH.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateLabel();
            }
        };

        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens on myCalendar's date, which is today until a date has been picked.
                new DatePickerDialog(ReservationActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        timeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time picker always opens at the current time, not at a previously picked
                // time, and uses 12-hour display because the last argument is false.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(ReservationActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Written as 24-hour H:m without zero padding: 6:05 PM becomes "18:5" and
                        // 9:30 AM becomes "9:30".
                        timeEdit.setText(selectedHour + ":" + selectedMinute);
                        hideKeyboard();
                    }
                }, hour, minute, false);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();

            }
        });

        // Both submit buttons run the same check: the phone dialog opens only when the date and
        // time fields are both non-empty.
        makeReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkDate()) {
                    confirmPhone();
                } else {
                    showMessage("Please fill out reservation date and time", false);
                }
            }
        });

        makeReservation2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkDate()) {
                    confirmPhone();
                } else {
                    showMessage("Please fill out reservation date and time", false);
                }
            }
        });
    }

    private void updateLabel() {
        // Two-digit month, day and year with leading zeros, separated by slashes; Locale.US keeps
        // the output independent of the device locale.
        String myFormat = "MM/dd/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        dateEdit.setText(sdf.format(myCalendar.getTime()));
    }

    public void increase() {
        // Parses the label's text, which must be an integer or Integer.valueOf throws
        // NumberFormatException. There is no upper limit.
        int num = Integer.valueOf(numberPpl.getText().toString());
        num += 1;
        numberPpl.setText(num + "");
    }

    public void decrease() {
        int num = Integer.valueOf(numberPpl.getText().toString());
        // This button never takes the count below 2: from 3 the label shows 2, and from 2 the
        // decrement is undone so it stays at 2. A starting value of 1 stays 1.
        num -= 1;
        if (num > 1) {
            numberPpl.setText(num + "");
        } else {
            numberPpl.setText(num + 1 + "");
        }
    }

    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public String prepareData() {
        //restoId, id, fname, lname, telephone, partyOf, date and instructions
        String[] order = {"restoId", "id", "fname", "lname", "telephone", "partyOf", "date", "instructions"};
        // Date and time are joined with a space, as in "MM/dd/yy H:m". URLEncoder turns the space
        // into "+", "/" into "%2F" and ":" into "%3A".
        String date = dateEdit.getText().toString() + " " + timeEdit.getText().toString();
        String fname = customer.fname;
        String lname = customer.lname;
        String telephone = customer.tel;
        String instructionsTemp = instructions.getText().toString();

        try {
            // Customer-entered values are encoded so that characters such as "&" or "=" in names
            // or instructions stay inside their own parameter. restoId, the customer id and the
            // party size are appended as they are.
            date = URLEncoder.encode(date, "utf-8");
            fname = URLEncoder.encode(fname, "utf-8");
            lname = URLEncoder.encode(lname, "utf-8");
            telephone = URLEncoder.encode(telephone, "utf-8");
            instructionsTemp = URLEncoder.encode(instructionsTemp, "utf-8");
        } catch (Exception e) {
        }

        String prepareData = "restoId=" + restoId + "&id=" + customer.customerId + "&fname=" + fname + "&lname=" + lname + "&telephone=" + telephone +
                "&partyOf=" + numberPpl.getText().toString() + "&date=" + date + "&instructions=" + instructionsTemp;

        return prepareData;
    }

    /**
     * With finish true, pressing OK also closes the activity; the dialog is shown either way. The
     * Material alert theme is used from API 21 on.
     */
    public void showMessage(String message, final boolean finish) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Message")
                .setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (finish) {
                    finish();
                }
            }
        });
        builder.show();
    }

    /**
     * Before anything is sent, asks the user to confirm or edit the phone number in a numeric
     * field pre-filled with customer.tel.
     */
    public void confirmPhone() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Confirm phone number and submit reservation");

        final EditText input = new EditText(this);
        input.setTextColor(Color.WHITE);
        input.setText(customer.tel);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping outside the progress dialog does not close it, so it stays up until Send
                // or Status dismisses it.
                pd.setCanceledOnTouchOutside(false);
                pd.setMessage("Waiting on restaurant to accept reservation...");
                pd.show();

                // This must run before prepareData, which reads customer.tel. The new value is
                // written into the application's shared customer object.
                customer.tel = input.getText().toString();

                String url = new StringBuilder()
                        .append("https://orders.example/mobile-app/v1/createReservationAndroid.php?")
                        .append(prepareData())
                        .toString();

                // Send makes the request off the main thread. Its onPostExecute either starts
                // polling or reports the failure.
                Send s = new Send();
                s.execute(url);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }


    @Override
    protected void onDestroy() {
        // Clears polling first so that any Status reply still in flight is dropped, then removes
        // the pending tick. handler is null if no reservation id was ever received.
        polling = false;
        if (handler != null) {
            handler.removeCallbacks(myRunnable);
        }
        super.onDestroy();
    }

    /**
     * Checks only that both fields are non-empty; the date and time values themselves are not
     * checked here.
     */
    public boolean checkDate() {
        if (dateEdit.getText().toString().equals("")) {
            return false;
        }
        if (timeEdit.getText().toString().equals("")) {
            return false;
        }
        return true;
    }

    /**
     * Called on each polling tick with the id that Send parsed. Each call starts a new Status
     * task, whose reply is handled in Status.onPostExecute.
     */
    public void checkReservationStatus(int reservationId) {
        String url = new StringBuilder()
                .append("https://orders.example/mobile-app/v1/reservationConfirmed.php?")
                .append("id=")
                .append(reservationId)
                .toString();
        try {
            Status s = new Status();
            s.execute(url);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the reservation request URL and returns the body with its line breaks removed. On
     * IOException it returns the exception's text instead, which then fails the integer parse.
     */
    private class Send extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            String result = "";
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(urls[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();

            } catch (IOException e) {
                result = e.toString();
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return result;
        }

        protected void onPostExecute(String result) {
            // A reply that comes in after the screen is gone starts nothing and shows nothing.
            if (isDestroyed()) {
                return;
            }
            try {
                // The whole body must parse as an int. "42" starts polling for id 42, while text,
                // spaces or an empty body throw NumberFormatException and reach the catch below.
                final int reservationId = Integer.parseInt(result);
                handler = new Handler();
                myRunnable = new Runnable() {
                    public void run() {
                        checkReservationStatus(reservationId);
                        // Reschedules itself every 5000 ms. Polling stops when Status gets "0" or
                        // "2", or when the screen is destroyed; any other reply keeps it running.
                        handler.postDelayed(this, 5000);
                    }
                };
                // Set before the first post so that the first Status reply is not dropped.
                polling = true;
                // post runs the first check right away on the main thread, and each run then
                // schedules the next one 5000 ms later.
                handler.post(myRunnable);
            } catch (Exception e) {
                pd.dismiss();
                showMessage("There was a problem making your reservation. " + result, false);
            }
        }
    }

    private class Status extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // Stays "UNDEFINED" on IOException. That value is neither "0" nor "2", so a failed
            // check just lets polling continue.
            String result = "UNDEFINED";
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(urls[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return result;
        }

        protected void onPostExecute(String result) {
            // "0" means accepted and "2" means declined. Both dismiss the progress dialog, stop
            // polling and close the screen when OK is pressed. Replies still on their way once
            // polling has stopped are dropped.
            if (!polling) {
                return;
            }
            // Any reply other than "0" or "2" changes nothing, and the next tick asks again.
            if (result.equals("0")) {
                pd.dismiss();
                showMessage("Reservation was accepted by restaurant.", true);
                handler.removeCallbacks(myRunnable);
                polling = false;
            } else if (result.equals("2")) {
                pd.dismiss();
                showMessage("We could not accept your resrvation at this time. Please call us for more details.", true);
                handler.removeCallbacks(myRunnable);
                polling = false;
            }
        }
    }


}
