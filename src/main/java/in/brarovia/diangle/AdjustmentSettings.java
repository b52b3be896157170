/*
 * Lets the user view and change one adjustment chosen by name. onCreate finds the Adj_Object in
 * MyApplication.adjlist whose name equals the Intent extra "key" and copies its fields into static
 * strings. It then fills the views with the name, the current value from "key2" and the limits.
 * adj_btn checks the typed value against str_type and the min and max limits, writes an ADJ_W
 * command to MyApplication.outputStream and shows a progress dialog. The receiver, live between
 * onStart and onStop, closes that dialog on ADJ_OK or ADJ_FAIL; on success it stores the new value
 * in shared collections indexed by str_id.
 */
package in.brarovia.diangle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class AdjustmentSettings extends AppCompatActivity {

    Toolbar toolbar;
    Snackbar snackbar;
    ProgressDialog pd;
    TextView tv_name, tv_actual, tv_min, tv_max;
    String str_key, str_key2;
    Bundle b;
    EditText ed_adj;

    /**
     * Static so the inner receiver and adj_btn see the selected adjustment and the last typed
     * value. They outlive this activity instance and are reset in onCreate.
     */
    static String str_id, str_name, str_unit, str_type, str_ed;
    static String str_min, str_max, str_inc, str_read, str_write;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjustment_settings);

        toolbar = (Toolbar) findViewById(R.id.toolbar_adj_s);
        toolbar.setTitle("IVDS");
        toolbar.setTitleTextColor(Color.parseColor("#00FFFFFF"));
        toolbar.setSubtitle("Adjustments");
        toolbar.setSubtitleTextColor(Color.parseColor("#0099ff"));

        tv_name = (TextView) findViewById(R.id.textView8);
        tv_actual = (TextView) findViewById(R.id.textView10);

        tv_min = (TextView) findViewById(R.id.textView12);
        tv_max = (TextView) findViewById(R.id.textView14);
        ed_adj = (EditText) findViewById(R.id.editText);

        pd = new ProgressDialog(AdjustmentSettings.this);

        // Without extras, str_key and str_key2 stay null and no adjlist entry can match by name.
        b = getIntent().getExtras();
        if (b != null) {
            str_key = b.getString("key");
            str_key2 = b.getString("key2");
        }

        // Resetting first keeps values from a previously opened adjustment from leaking into this
        // one when no entry matches.
        str_id = "";
        str_name = "";
        str_unit = "";
        str_type = "";
        str_min = "";
        str_max = "";
        str_inc = "";
        str_read = "";
        str_write = "";

        // If several entries share the name, the last match wins. The views are refreshed on every
        // iteration, so with an empty adjlist they are never filled.
        for (Adj_Object m : MyApplication.adjlist) {
            if (m.str_name.equals(str_key)) {
                str_id = m.str_id;
                str_name = m.str_name;
                str_unit = m.str_unit;
                str_type = m.str_type;
                str_min = m.str_min;
                str_max = m.str_max;
                str_inc = m.str_inc;
                str_read = m.str_read;
                str_write = m.str_write;
            }

            tv_name.setText(str_key);
            tv_actual.setText(str_key2);
            tv_min.setText(str_min);
            tv_max.setText(str_max);

            // The edit field gets only the part before the first space; for example a current
            // value of "12.5 V" becomes "12.5", dropping the unit.
            if (str_key2.trim().contains(" ")) {
                ed_adj.setText(str_key2.trim().substring(0, str_key2.trim().indexOf(" ")));
            } else {
                ed_adj.setText(str_key2.trim());
            }
        }
    }

    public void adj_btn(View v) {
        // Stored statically so the ADJ_OK handler can show and save exactly the value that was
        // sent.
        str_ed = ed_adj.getText().toString().trim();

        // The type name is compared case-insensitively; any type other than string, float or
        // integer makes the button do nothing.
        if (str_type.equalsIgnoreCase("string")) {

            // With both limits empty a string is sent without any length check.
            if ((str_min.equals("") && str_max.equals("")) || (str_min.equals(null) && str_max.equals(null))) {

                try {
                    // For write code "7" and input "42" the bytes sent are ADJ_W[7](42). Unlike
                    // the actuator command there is no line ending.
                    byte[] msg = ("ADJ_W[" + str_write + "](" + str_ed + ")").getBytes();
                    MyApplication.outputStream.write(msg);
                    MyApplication.outputStream.flush();

                    // The field is cleared and the progress dialog stays up until the receiver
                    // handles ADJ_OK, ADJ_FAIL, DISCONNECT or bt_fail.
                    ed_adj.setText("");
                    pd.show();
                    pd.setMessage("Processing...");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (str_ed.length() >= Integer.parseInt(str_min) && str_ed.length() <= Integer.parseInt(str_max)) {

                // Here min and max bound the text length, inclusive; with min "2" and max "8",
                // "abc" (length 3) is sent and "a" is rejected.
                try {
                    byte[] msg = ("ADJ_W[" + str_write + "](" + str_ed + ")").getBytes();
                    MyApplication.outputStream.write(msg);
                    MyApplication.outputStream.flush();

                    ed_adj.setText("");
                    pd.show();
                    pd.setMessage("Processing...");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The snackbar is anchored to whichever view currently has focus.
                snackbar.make(getCurrentFocus(), "Please enter the value of length between min & max", Snackbar.LENGTH_LONG).show();

            }

        } else if (str_type.equalsIgnoreCase("float")) {

            try {
                // Parsing once up front makes non-numeric input throw straight into the outer
                // catch, which shows "Check The Value".
                Double.parseDouble(str_ed);

                // Both bounds are inclusive. A limit that does not parse, such as an empty
                // str_min, also throws into the outer catch rather than failing the range check.
                if (Double.parseDouble(str_ed) >= Double.parseDouble(str_min)
                        && Double.parseDouble(ed_adj.getText().toString().trim()) <= Double.parseDouble(str_max)) {

                    try {
                        byte[] msg = ("ADJ_W[" + str_write + "](" + str_ed + ")").getBytes();
                        MyApplication.outputStream.write(msg);
                        MyApplication.outputStream.flush();

                        ed_adj.setText("");
                        pd.show();
                        pd.setMessage("Processing...");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    snackbar.make(getCurrentFocus(), "Please enter value between min & max", Snackbar.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                snackbar.make(getCurrentFocus(), "Check The Value", Snackbar.LENGTH_LONG).show();
            }

        } else if (str_type.equalsIgnoreCase("integer")) {

            try {
                // Input such as "4.5" fails parseInt and ends in the "Check The Value" message
                // instead of the range message.
                Integer.parseInt(str_ed);

                if (Integer.parseInt(str_ed) >= Integer.parseInt(str_min)
                        && Integer.parseInt(str_ed) <= Integer.parseInt(str_max)) {

                    try {
                        byte[] msg = ("ADJ_W[" + str_write + "](" + str_ed + ")").getBytes();
                        MyApplication.outputStream.write(msg);
                        MyApplication.outputStream.flush();

                        ed_adj.setText("");
                        pd.show();
                        pd.setMessage("Processing...");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    snackbar.make(getCurrentFocus(), "Please enter value between min & max", Snackbar.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                snackbar.make(getCurrentFocus(), "Check The Value", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    // To register broadcast receiver to update UI
    private MessageReceiver mMessageReceiver;
    private boolean mIsReceiverRegistered = false;

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("NewServiceNotification");
        mMessageReceiver = new MessageReceiver();
        // Same action and permission as the other screens' receivers, so only senders holding
        // MODULE_DATA_PERMISSION reach this one.
        this.registerReceiver(mMessageReceiver, filter, MyApplication.MODULE_DATA_PERMISSION, null);
        mIsReceiverRegistered = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart, so results arriving while the screen is stopped are not applied.
        unregisterReceiver(mMessageReceiver);
    }

    public class MessageReceiver extends BroadcastReceiver {
        public void onReceive(Context aContext, Intent aIntent) {

            Bundle extras = aIntent.getExtras();
            if (extras != null) {

                String messageStr = extras.getString("Data");

                if (messageStr.trim().equals("DISCONNECT")) {

                    try {
                        // Both dismissals share one try, so an exception from the first skips the
                        // second.
                        pd.dismiss();
                        MyApplication.pd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(AdjustmentSettings.this);
                    builder1.setMessage("Unable to communicate with the vehicle please turn on the ignition and try again");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            try {
                                // Confirming the disconnect dialog sends "#EXIT" and stays on this
                                // screen, unlike ActuatorActivity, which navigates home.
                                byte[] msg = ("#EXIT").getBytes();
                                MyApplication.outputStream.write(msg);
                                MyApplication.outputStream.flush();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            dialog.cancel();
                        }
                    });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();

                } else if (messageStr.trim().equals("bt_fail")) {

                    try {
                        pd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    snackbar.make(findViewById(android.R.id.content), "Bluetooth Connection Terminated", Snackbar.LENGTH_LONG).show();

                    // bt_fail returns to HomeActivity at once; CLEAR_TOP closes this screen if
                    // HomeActivity is below it in the task.
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                else if (messageStr.trim().equals("ADJ_OK")) {

                    try {
                        pd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The stored value is the sent text plus the unit. With str_id "3", str_ed
                        // "42" and unit "mm", index 2 of both arr_adjustments and adj_val_list
                        // becomes "42 mm".
                        tv_actual.setText(str_ed + " " + str_unit);
                        // The array is written before the list. If parsing str_id or the array
                        // index throws, the list is left unchanged and the exception is only
                        // printed.
                        MyApplication.arr_adjustments[(Integer.parseInt(str_id)) - 1] = str_ed + " " + str_unit;
                        MyApplication.adj_val_list.set((Integer.parseInt(str_id)) - 1, str_ed + " " + str_unit);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    snackbar.make(getCurrentFocus(), "Adjustment Sucess", Snackbar.LENGTH_LONG).show();
                }

                else if (messageStr.trim().equals("ADJ_FAIL")) {

                    try {
                        pd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // On ADJ_FAIL the shown and stored values are left as they were.
                    snackbar.make(getCurrentFocus(), "Adjustment Failed", Snackbar.LENGTH_LONG).show();

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The shared flag is set to 1 each time the user leaves this screen with the back button.
        MyApplication.flag_adj = 1;
        finish();
    }
}
