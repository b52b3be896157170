/*
 * Collects company name, phone number, email, location and authentication key, checks them, and
 * sends them as one USERKEY line over the shared MyApplication output stream, showing a local
 * progress dialog until the device replies. A MessageReceiver, registered in onStart and
 * unregistered in onStop for the action "NewServiceNotification", closes the activity after the
 * SERIALOK, SERIALFAIL or SERIAL_PRE replies. It also handles the same device messages as
 * SCVFragment: disconnect and failure alerts, the LD- parameter rebuild and the 14-digit checksum
 * reply. When SCVFragment opens this screen because of an expiry message, onCreate shows a
 * one-time notice.
 */
package in.brarovia.diangle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Pattern;

public class SignUpActivity extends AppCompatActivity {
    EditText ed_company_name,ed_phone_no,ed_email,ed_location,ed_auth_key;
    static final int REQUEST_FINE_LOCATION=3;
    GPSTracker gps;
    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");
    View parentview;
    private MessageReceiver mMessageReceiver;
    private boolean mIsReceiverRegistered = false;
    /**
     * Local dialog for the registration request, separate from the shared MyApplication.pd. Each
     * receiver branch dismisses one or both of them depending on the message.
     */
    ProgressDialog pd;
    Snackbar snackbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        parentview=findViewById(R.id.rl_sign_up);
        // Created in onCreate so it exists before btn_reg or any receiver branch shows or
        // dismisses it.
        pd = new ProgressDialog(SignUpActivity.this);
        ed_company_name=(EditText)findViewById(R.id.editText_cn);
        ed_phone_no=(EditText)findViewById(R.id.editText_p);
        ed_email=(EditText)findViewById(R.id.editText_e);
        ed_location=(EditText)findViewById(R.id.editText_l);
        ed_auth_key=(EditText)findViewById(R.id.editText_sl);
        // SCVFragment sets this flag when it sees EXPIRED. Resetting it to 0 here means the notice
        // appears once per expiry, not on every later visit.
        if(MyApplication.flag_tool_expired==1)
        {
            snackbar.make(parentview,"Tool Expired please provide Authentication Key",snackbar.LENGTH_LONG).show();
            MyApplication.flag_tool_expired=0;
        }

    }

    /**
     * The checks run in order and only the first failure is reported, so an empty company name
     * hides a bad phone number. The values are sent only when all five pass.
     */
    public void btn_reg(View v)
    {
        if(ed_company_name.getText().toString().trim().equals(null)||ed_company_name.getText().toString().trim().equals(""))
        {
            snackbar.make(parentview,"Invalid Company Name",snackbar.LENGTH_LONG).show();
        }
        else if (ed_phone_no.getText().toString().trim().equals(null)||ed_phone_no.getText().toString().trim().equals("")||ed_phone_no.getText().toString().trim().length()<10||ed_phone_no.getText().toString().trim().length()>12)
        {
            snackbar.make(parentview,"Invalid Phone No",snackbar.LENGTH_LONG).show();
        }
        else if (ed_email.getText().toString().trim().equals(null)||ed_email.getText().toString().trim().equals("")||!checkEmail(ed_email.getText().toString().trim()))
        {
            snackbar.make(parentview,"Invalid Email ID",snackbar.LENGTH_LONG).show();
        }
        else if (ed_location.getText().toString().trim().equals(null)||ed_location.getText().toString().trim().equals(""))
        {
            snackbar.make(parentview,"Invalid Location",snackbar.LENGTH_LONG).show();
        }
        else if (ed_auth_key.getText().toString().trim().equals(null)||ed_auth_key.getText().toString().trim().equals(""))
        {snackbar.make(parentview,"Invalid Authentication key",snackbar.LENGTH_LONG).show();}
        else {
            try {
                // The fields are joined with commas in the order key, company, phone, email,
                // location, and the line ends in CR LF, for example "USERKEY:k,c,p,e,l".
                byte[] msg = ("USERKEY:" + ed_auth_key.getText().toString().trim() + "," + ed_company_name.getText().toString().trim() + "," + ed_phone_no.getText().toString().trim() + "," +  ed_email.getText().toString().trim() + "," + ed_location.getText().toString().trim() + "\r\n").getBytes();
                MyApplication.outputStream.write(msg);
                MyApplication.outputStream.flush();
                // The progress dialog is shown only after the write and flush succeed. If either
                // throws, the exception is printed and no dialog appears.
                pd.show();
                pd.setMessage("Processing...");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean checkEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    /**
     * Same rule as in SCVFragment: returns the parsed index when it is in 0 to size - 1, and -1
     * for out-of-range or non-numeric text, so for size 5, "4" gives 4 and "9" gives -1.
     */
    private static int parsePidIndex(String value, int size) {
        try {
            int index = Integer.parseInt(value);
            return (index >= 0 && index < size) ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Returns true when Character.isDigit accepts every char, and also for an empty string, so the
     * caller first requires exactly 14 characters.
     */
    private static boolean isAllDigits(String value) {
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("NewServiceNotification");
        mMessageReceiver = new MessageReceiver();
        // Only broadcasts from senders holding MODULE_DATA_PERMISSION are delivered. With the null
        // scheduler, onReceive runs on the main thread, as the dialogs below need.
        registerReceiver(mMessageReceiver, filter, MyApplication.MODULE_DATA_PERMISSION, null);
        mIsReceiverRegistered = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters the receiver made by the matching onStart, so messages stop arriving once
        // the activity is no longer visible.
        unregisterReceiver(mMessageReceiver);
    }

@Override
public void onBackPressed() {
    super.onBackPressed();
    // Runs after the default back handling and ensures the activity is finished.
    finish();
}

    protected void onResume() {
        super.onResume();

    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            // Broadcasts with no extras, or without a "Data" string, are ignored.
            Bundle extras = aIntent.getExtras();
            if (extras != null) {
                String messageStr = extras.getString("Data");
                if (messageStr == null) {
                    return;
                }
                // Only the first matching test is acted on. DISCONNECT and bt_fail need an exact
                // match of the trimmed text, while the rest only need to appear in it.
                if(messageStr.trim().equals("DISCONNECT")){
                    // Both the local registration dialog and the shared MyApplication dialog are
                    // dismissed. Any exception is printed and the alert is still shown.
                    try{pd.dismiss();MyApplication.pd.dismiss();}catch (Exception e){e.printStackTrace();}
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(SignUpActivity.this);
                    builder1.setMessage("Unable to communicate with the vehicle please turn on the ignition and try again");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        // Tapping OK writes "#EXIT" to the shared output stream and then closes
                        // the alert. A failed write is printed and the alert still closes.
                        public void onClick(DialogInterface dialog, int id) {
                            try{
                                byte[] msg = ("#EXIT").getBytes();
                                MyApplication.outputStream.write(msg);
                                MyApplication.outputStream.flush();
                            }catch (Exception e){e.printStackTrace();}
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                } else if (messageStr.trim().equals("bt_fail")) {
                    try{pd.dismiss();MyApplication.pd.dismiss();}catch (Exception e){e.printStackTrace();}
                    // make is static, so it is reached through the Snackbar class and the field's
                    // value plays no part. The snackbar is anchored to the registration layout.
                    snackbar.make(parentview,"Bluetooth Connection Terminated",snackbar.LENGTH_LONG).show();
                }
                else if(messageStr.trim().contains("INITOK")){
                    // Only when flag_obd is 0 does INITOK dismiss the shared dialog and open
                    // MenuActivity. Otherwise the message has no effect here.
                    if(MyApplication.flag_obd==0){
                        try{MyApplication.pd.dismiss();}catch (Exception e){e.printStackTrace();}
                        Intent i=new Intent(SignUpActivity.this,MenuActivity.class);
                        startActivity(i);
                    }
                }else if (messageStr.trim().contains("SERIALOK")) {
                    // SERIALOK, SERIALFAIL and SERIAL_PRE are the replies to a USERKEY line. Each
                    // dismisses only the local dialog and shows its result.
                    try{pd.dismiss();}catch (Exception e){e.printStackTrace();}
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(SignUpActivity.this);
                    builder1.setMessage("License update Successful");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Closes the activity after the alert, returning to the previous
                            // screen whatever the registration result was.
                            finish();
                        }
                    });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                } else if (messageStr.trim().contains("SERIALFAIL")) {
                    try{pd.dismiss();}catch (Exception e){e.printStackTrace();}
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(SignUpActivity.this);
                    builder1.setMessage("License key is Invalid");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                } else if (messageStr.trim().contains("SERIAL_PRE")) {
                    try{pd.dismiss();}catch (Exception e){e.printStackTrace();}
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(SignUpActivity.this);
                    builder1.setMessage("Device already authorized");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
                else  if(messageStr.trim().contains("Invalid Command")){
                    // Invalid Command and INITFAIL show the same ECU alert and leave the activity
                    // open.
                    try{pd.dismiss();MyApplication.pd.dismiss();}catch (Exception e){e.printStackTrace();}
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(SignUpActivity.this);
                    builder1.setMessage("ECU communication failed\nPlease ensure module is connected with correct vehicle");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
                else if(messageStr.trim().contains("INITFAIL")){
                    try{pd.dismiss();MyApplication.pd.dismiss();}catch (Exception e){e.printStackTrace();}
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(SignUpActivity.this);
                    builder1.setMessage("ECU communication failed\nPlease ensure module is connected with correct vehicle");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }else if (messageStr.trim().contains("LD-")) {
                    // Both shared lists are cleared first, so this message replaces any earlier
                    // parameter selection instead of adding to it.
                    MyApplication.pid_list.clear();
                    MyApplication.para_list_obd.clear();
                    try{
                        MyApplication.pd.setMessage("PID's found...");
                        // The entries are the text after the first hyphen, split on commas, so
                        // "LD-1,3" gives "1" and "3".
                        MyApplication.arr_obd_p=messageStr.trim().substring(messageStr.trim().indexOf("-")+1).split(",");
                    }catch (Exception e){e.printStackTrace();}
                    for(Parameter_Set_Object m:MyApplication.para_list)
                    {
                        MyApplication.pid_list.add(m.str_name);
                    }
                    MyApplication.arr_pid_name=new String[MyApplication.arr_obd_p.length];
                    for(int i=0;i<MyApplication.arr_obd_p.length;i++){
                        // Each entry is treated as a position in pid_list, which mirrors para_list
                        // names in order. Invalid or out-of-range entries are skipped.
                        int pidIndex=parsePidIndex(MyApplication.arr_obd_p[i],MyApplication.pid_list.size());
                        if(pidIndex<0){
                            continue;
                        }

                        for(Parameter_Set_Object m:MyApplication.para_list)
                        {
                            // The first para_list item with the selected name is added to
                            // para_list_obd as a new object built from its eight fields, so
                            // repeated indexes add repeated entries.
                            if(m.str_name.equals(MyApplication.pid_list.get(pidIndex))){
                                MyApplication.para_list_obd.add(new Parameter_Set_Object(m.str_parameter_set_name,m.str_parameter_set_command,m.str_id,m.str_name,m.str_unit,m.str_type,m.str_support_graphics,m.str_read));
                                break;
                            }
                        }
                    }
                    // MenuActivity opens even when every entry was skipped.
                    try{MyApplication.pd.dismiss();}catch (Exception e){e.printStackTrace();}
                    Intent i=new Intent(SignUpActivity.this,MenuActivity.class);
                    startActivity(i);
                } else if (messageStr.trim().length() == 14 && isAllDigits(messageStr.trim())) {
                    MyApplication.char_imei = messageStr.trim().toCharArray();

                    // Luhn-style digit sum of the received device id
                    MyApplication.i_imei = 0;
                    // Counting from 1, odd positions add their digit and even positions add double
                    // the digit, with a two-digit double reduced to its digit sum: 8 doubles to 16
                    // and adds 7.
                    for (int i = 0; i < MyApplication.char_imei.length; i++) {
                        if ((i + 1) % 2 == 0) {
                            int e_val = Integer.parseInt(String.valueOf(MyApplication.char_imei[i])) * 2;
                            if (e_val > 9) {
                                char[] arr_eval = String.valueOf(e_val).toCharArray();
                                e_val = Integer.parseInt(String.valueOf(arr_eval[0])) + Integer.parseInt(String.valueOf(arr_eval[1]));
                                MyApplication.i_imei += e_val;
                            } else {
                                MyApplication.i_imei += e_val;
                            }

                        } else {
                            MyApplication.i_imei += Integer.parseInt(String.valueOf(MyApplication.char_imei[i]));
                        }
                    }
                    try {
                        // The middle digit completes i_imei to a multiple of 10: a sum of 42 gives
                        // 8, and a sum of 40 gives 0. The outer digits are random from 1 to 9, so
                        // str_val always lies between 101 and 999.
                        String str_val = String.valueOf(((int) (Math.random() * 9) + 1)) + String.valueOf((10 - MyApplication.i_imei % 10) % 10) + String.valueOf(((int) (Math.random() * 9) + 1));
                        // The value is doubled and followed by CR LF, so "183" is sent as 366. A
                        // write failure is printed and otherwise ignored.
                        byte[] msg = ("©TATA" + String.valueOf((Integer.parseInt(str_val) * 2)) + "\r\n").getBytes();
                        MyApplication.outputStream.write(msg);
                        MyApplication.outputStream.flush();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


}
