/*
 * Requests vehicle trouble codes over MyApplication.outputStream and shows them in a list.
 * onCreate and the refresh menu item write "DTC\n" and show a progress dialog. MessageReceiver,
 * registered in onStart, parses each broadcast reply into MyApplication.tc (codes) and, on the
 * c_55 path, tc_stat (status words), then calls disp_list. disp_list adds descriptions to tc_desc,
 * binds or refreshes the adapter, and writes a timestamped report file. tc, tc_desc and tc_stat
 * are parallel lists shared through MyApplication, so they must stay index-aligned. Tapping a row
 * opens TroubleShootActivity or CREActivity when any guidance list holds the code.
 */
package in.brarovia.diangle;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TcActivity extends AppCompatActivity {
    static SingleDisplayAdapter singleDisplayAdapter;
    /**
     * Adapter for the non-c_55 path, showing each code with its description. disp_list creates it
     * on the first result and only notifies it after that.
     */
    static DisplayAdapterTc disadpt;
    /**
     * Adapter for the c_55 path, which also shows a status for each code from tc_stat.
     */
    static DisplayAdapterTcStat disadpt_stat;
    ListView lv;
    /**
     * Set to 0 each time a DTC request is sent and to 1 by MessageReceiver when a code or "NA"
     * reply arrives. The c_55 timeout runnable reads it to decide whether any answer came in time.
     */
    static int flag_incomming = 0;
    ProgressDialog pd;
    /**
     * Recomputed on every row tap: true when the tapped code appears in at least one of the five
     * troubleshooting lists.
     */
    static boolean dtc_present = false;
    static Animation show_fab_1, hide_fab_1, show_fab_2, hide_fab_2;
    static Intent intent;
    static int i_fab_status = 0;
    /**
     * Position of the current code in MyApplication.tc_data_code, or -1 when it has no description
     * entry.
     */
    static int index;
    /**
     * Pieces of the last comma-separated reply, split before trimming.
     */
    static String[] arr_tc;
    MyApplication app;
    Cursor c;
    Database db;
    Snackbar snackbar;
    Toolbar toolbar;
    private MessageReceiver mMessageReceiver;
    /**
     * Code of the tapped row, compared against each list entry's str_tc.
     */
    String str_tc_code = "";
    /**
     * Text before the first "P" of a c_55 entry, mapped to a status word.
     */
    String str_tc_status = "";
    private boolean mIsReceiverRegistered = false;
    Handler handler = new Handler();
    /**
     * Posted only on the c_55 path, 7000 ms after the request. If no reply has set flag_incomming
     * by then, it shows "NO DTC FOUND", and OK closes this activity. onDestroy removes it so it
     * cannot fire after the activity is gone.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            if (flag_incomming == 0) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(TcActivity.this);
                builder1.setMessage("NO DTC FOUND");
                builder1.setCancelable(true);

                builder1.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                finish();
                                dialog.cancel();
                            }
                        });


                AlertDialog alert11 = builder1.create();
                alert11.show();

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tc);

        lv = (ListView) findViewById(R.id.listview_tc);
        pd=new ProgressDialog(TcActivity.this);


        db = new Database(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_tc);
        toolbar.setTitle("TDS");
        // The "#00FFFFFF" color has alpha 00, so the title text is fully transparent and only the
        // cyan subtitle shows.
        toolbar.setTitleTextColor(Color.parseColor("#00FFFFFF"));
        toolbar.setSubtitle("Trouble Codes");
        toolbar.setSubtitleTextColor(Color.parseColor("#33cccc"));

        setSupportActionBar(toolbar);

        // Sends the request as soon as the screen opens. If writing fails, the exception skips
        // pd.show() and the timeout, so no progress dialog or timer is left waiting.
        try {
            byte[] byte_cmd = "DTC\n".getBytes();
            MyApplication.outputStream.write(byte_cmd);
            MyApplication.outputStream.flush();
            // Reset before the timer is posted, so a reply handled for an earlier request cannot
            // suppress this request's "NO DTC FOUND" dialog.
            flag_incomming=0;
            pd.show();
            pd.setMessage("Loading Trouble Codes...");
            // Only the c_55 path gets a timeout. Other paths rely on a reply broadcast to dismiss
            // the progress dialog.
            if(MyApplication.str_ecu=="c_55"){
                handler.postDelayed(runnable, 7000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Static and shared, so it must be cleared on each tap or a match from an earlier
                // row would carry over.
                dtc_present = false;
                if (MyApplication.str_ecu == "c_55") {
                 // The c_55 path lists through disadpt_stat, so the tapped code is read from that
                 // adapter.
                 str_tc_code=disadpt_stat.getItem(position).toString();

                    // The five scans never stop early. A match in any list, in any order, is
                    // enough to mark the code as having troubleshooting content.
                    for (TCObject m : MyApplication.tclist) {
                        if (m.str_tc.equals(str_tc_code)) {
                            dtc_present = true;
                        }
                    }

                    for (TRObject m : MyApplication.trlist) {
                        if (m.str_tc.equals(str_tc_code)) {
                            dtc_present = true;
                        }
                    }
                    for (TEObject m : MyApplication.telist) {
                        if (m.str_tc.equals(str_tc_code)) {
                            dtc_present = true;
                        }
                    }
                    for (DtcCheckObject m : MyApplication.dtcchecklist) {
                        if (m.str_tc.equals(str_tc_code)) {
                            dtc_present = true;
                        }
                    }

                    for (DtcStepObject m : MyApplication.dtcsteplist) {
                        if (m.str_tc.equals(str_tc_code)) {

                            dtc_present = true;
                        }
                    }


                    // flag_ecu values 3, 7, 6 and 9 open TroubleShootActivity. Every other value
                    // opens CREActivity. Both receive the code under the "key_tc" extra.
                    if (dtc_present) {

                        if (MyApplication.flag_ecu == 3) {
                            intent = new Intent(TcActivity.this, TroubleShootActivity.class);
                            intent.putExtra("key_tc", disadpt_stat.getItem(position).toString());
                            startActivity(intent);
                        }
                        else if (MyApplication.flag_ecu == 7) {
                            intent = new Intent(TcActivity.this, TroubleShootActivity.class);
                            intent.putExtra("key_tc", disadpt_stat.getItem(position).toString());
                            startActivity(intent);
                        }
                        else if (MyApplication.flag_ecu == 6) {
                            intent = new Intent(TcActivity.this, TroubleShootActivity.class);
                            intent.putExtra("key_tc", disadpt_stat.getItem(position).toString());
                            startActivity(intent);
                        }

                        else if (MyApplication.flag_ecu == 9) {
                            intent = new Intent(TcActivity.this, TroubleShootActivity.class);
                            intent.putExtra("key_tc", disadpt_stat.getItem(position).toString());
                            startActivity(intent);
                        }
                        else {
                            intent = new Intent(TcActivity.this, CREActivity.class);
                            intent.putExtra("key_tc", disadpt_stat.getItem(position).toString());
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(TcActivity.this, "Not Available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The non-c_55 path reads the code from disadpt and repeats the same five-list
                    // check and routing.
                    str_tc_code=disadpt.getItem(position).toString();


                    for (TCObject m : MyApplication.tclist) {
                        if (m.str_tc.equals(str_tc_code)) {
                            dtc_present = true;
                        }}


                     for (TRObject m : MyApplication.trlist) {
                        if (m.str_tc.equals(str_tc_code)) {
                            dtc_present = true;
                        }
                    }


                     for (TEObject m : MyApplication.telist) {
                        if (m.str_tc.equals(str_tc_code)) {
                            dtc_present = true;
                        }
                    }
                     for (DtcCheckObject m : MyApplication.dtcchecklist) {
                        if (m.str_tc.equals(str_tc_code)) {
                            dtc_present = true;
                        }
                    }

                    for (DtcStepObject m : MyApplication.dtcsteplist) {
                        if (m.str_tc.equals(str_tc_code)) {
                             dtc_present = true;
                        }
                    }

                            // Same flag_ecu routing as the c_55 branch, but the code comes from
                            // disadpt.
                            if (dtc_present) {
                                if (MyApplication.flag_ecu == 3) {
                                    intent = new Intent(TcActivity.this, TroubleShootActivity.class);
                                    intent.putExtra("key_tc", disadpt.getItem(position).toString());
                                    startActivity(intent);
                                }
                                else if (MyApplication.flag_ecu == 7) {
                                    intent = new Intent(TcActivity.this, TroubleShootActivity.class);
                                    intent.putExtra("key_tc", disadpt.getItem(position).toString());
                                    startActivity(intent);
                                }

                                else if (MyApplication.flag_ecu == 6) {
                                    intent = new Intent(TcActivity.this, TroubleShootActivity.class);
                                    intent.putExtra("key_tc", disadpt.getItem(position).toString());
                                    startActivity(intent);
                                }

                                else if (MyApplication.flag_ecu == 9) {
                                    intent = new Intent(TcActivity.this, TroubleShootActivity.class);
                                    intent.putExtra("key_tc", disadpt.getItem(position).toString());
                                    startActivity(intent);
                                }
                                else {
                                    intent = new Intent(TcActivity.this, CREActivity.class);
                                    intent.putExtra("key_tc", disadpt.getItem(position).toString());
                                    startActivity(intent);
                                }
                            } else {
                                Toast.makeText(TcActivity.this, "Not Available", Toast.LENGTH_SHORT).show();
                            }
                }
            }
        });

    }

    /**
     * Runs after each reply is parsed. It builds tc_desc in the same order as tc, picks the
     * adapter for the current path, dismisses the progress dialog and writes the report. Any
     * exception is caught and printed.
     */
    public void disp_list()  {
        // tc_desc is rebuilt from scratch, so it matches the tc list that MessageReceiver has just
        // refilled. tc_stat is cleared by the receiver, not here.
        MyApplication.tc_desc.clear();

        try {
            if (MyApplication.str_ecu == "c_55") {


                // Example: tc = ["P0101"] with "P0101" at position 4 of tc_data_code adds
                // tc_data_desc.get(4). A code not in tc_data_code adds "Description Not
                // Available". "NA" adds "NO DTC FOUND" and a "NO DATA" status, so the status
                // adapter still has one status for that row.
                for (int i = 0; i < MyApplication.tc.size(); i++) {
                    try {
                        if (MyApplication.tc.get(i).trim().equals("NA")) {
                            MyApplication.tc_desc.add("NO DTC FOUND");
                            MyApplication.tc_stat.add("NO DATA");
                        } else {


                            index = MyApplication.tc_data_code.indexOf(MyApplication.tc.get(i).trim());

                            if (index == -1) {
                                MyApplication.tc_desc.add("Description Not Available");
                            } else {
                                MyApplication.tc_desc.add(MyApplication.tc_data_desc.get(index));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
                // The adapter is built on the first result. Later replies only notify it, and both
                // branches dismiss the progress dialog.
                if (lv.getAdapter() == null) {
                    disadpt_stat = new DisplayAdapterTcStat(TcActivity.this, MyApplication.tc, MyApplication.tc_desc, MyApplication.tc_stat);
                    lv.setAdapter(disadpt_stat);
                    pd.dismiss();
                } else {
                    disadpt_stat.notifyDataSetChanged();
                    pd.dismiss();

                }
            } else {


                // Same lookup as the c_55 path, but without status entries, because
                // DisplayAdapterTc takes only codes and descriptions.
                for (int i = 0; i < MyApplication.tc.size(); i++) {
                    try {
                        if (MyApplication.tc.get(i).trim().equals("NA")) {
                            MyApplication.tc_desc.add("NO DTC FOUND");
                        } else {

                            index = MyApplication.tc_data_code.indexOf(MyApplication.tc.get(i).trim());

                            if (index == -1) {
                                MyApplication.tc_desc.add("Description Not Available");
                            } else {
                                MyApplication.tc_desc.add(MyApplication.tc_data_desc.get(index));
                            }
                        }




                    } catch (Exception e) {e.printStackTrace();
                    }


                }
                if (lv.getAdapter() == null) {
                    disadpt = new DisplayAdapterTc(TcActivity.this, MyApplication.tc, MyApplication.tc_desc);
                    lv.setAdapter(disadpt);
                    pd.dismiss();
                } else {
                    disadpt.notifyDataSetChanged();
                    pd.dismiss();

                }
            }

            // If write permission is missing, the check requests it and returns false, so this
            // call writes no report.
            if(isStoragePermissionGranted()) {

                try {

                    // Creates TDS/DTC under external storage when it is missing. mkdirs does
                    // nothing harmful when the folders already exist.
                    new File(Environment.getExternalStorageDirectory(),"TDS/DTC").mkdirs();
                    File root = new File(Environment.getExternalStorageDirectory()+"/TDS/DTC/");
                    // The file name is the current time as day_month_year_hour_minute_second,
                    // using a 12-hour hour with no AM/PM marker. The same text also becomes the
                    // report's Date line.
                    SimpleDateFormat s = new SimpleDateFormat("dd_MM_yyyy_hh_mm_ss");
                    String format = s.format(new Date());
                    File gpxfile = new File(root, format + ".txt");
                    FileWriter writer = new FileWriter(gpxfile);
                    writer.append("Date:" + format + "\n");
                    writer.append("\n");
                    writer.append("Vehicle:" + MyApplication.str_ecu_vehicle + "\n");
                    writer.append("\n");
                    writer.append("TROUBLE CODES" + "\n");
                    writer.append("\n");

                    // Each line pairs tc.get(i) with tc_desc.get(i), such as
                    // "P0101:<description>". This relies on both lists having the same length.
                    for (int i = 0; i < MyApplication.tc.size(); i++) {
                        writer.append(MyApplication.tc.get(i) + ":" + MyApplication.tc_desc.get(i) + "\n");
                        writer.flush();
                    }

                    writer.close();


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the non-c_55 adapter before closing. The try also covers the case where no such
     * adapter has been created yet.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        try {
            disadpt.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();

    }


    protected void onResume() {
        super.onResume();
     }

    /**
     * Registers for "NewServiceNotification" broadcasts and accepts them only from senders holding
     * MyApplication.MODULE_DATA_PERMISSION. The onStop unregister pairs with this, so replies are
     * handled only while the activity is started.
     */
    protected void onStart() {

        super.onStart();

        IntentFilter filter = new IntentFilter("NewServiceNotification");
        mMessageReceiver = new MessageReceiver();
        registerReceiver(mMessageReceiver, filter, MyApplication.MODULE_DATA_PERMISSION, null);


        mIsReceiverRegistered = true;
    }

    public void onStop() {
        super.onStop();
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * Drops a pending timeout so its dialog cannot appear after the activity is destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Refresh resends the request and resets flag_incomming, but it does not post the c_55
        // timeout again.
        if (id == R.id.action_refresh) {
            try {
                byte[] byte_cmd = "DTC\n".getBytes();
                MyApplication.outputStream.write(byte_cmd);
                MyApplication.outputStream.flush();
                flag_incomming=0;
                pd.show();
                pd.setMessage("Loading Trouble Codes...");
            }catch (Exception e){
                e.printStackTrace();
            }

            return true;
        }



        return super.onOptionsItemSelected(item);
    }
    /**
     * Each broadcast carries one reply in its "Data" extra. tc and tc_stat are cleared first, so
     * every reply replaces the previous list rather than adding to it. "DISCONNECT" and "bt_fail"
     * lead back to HomeActivity. "NA" means no codes. Any other text is parsed as codes and shown
     * through disp_list. A blank reply closes the screen.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context aContext,
                              final Intent aIntent) {

            MyApplication.tc.clear();
            MyApplication.tc_stat.clear();

            Bundle extras = aIntent.getExtras();


            if (extras != null) {
                String messageStr = extras.getString("Data");

                // A blank or all-space reply skips every branch below and falls through to the
                // final else, which dismisses the app-wide dialog and finishes.
                if (!messageStr.trim().equals(null) && !messageStr.trim().equals(""))
                    if (messageStr.trim().equals("DISCONNECT")) {

                        try {
                            MyApplication.pd.dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(TcActivity.this);
                        builder1.setMessage("Unable to communicate with the vehicle please turn on the ignition and try again");
                        builder1.setCancelable(true);
                        // OK sends "#EXIT" over the stream before returning to HomeActivity. A
                        // write failure is printed, and navigation still happens.
                        builder1.setPositiveButton(
                                "ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            byte[] msg = "#EXIT".getBytes();
                                            MyApplication.outputStream.write(msg);
                                            MyApplication.outputStream.flush();

                                        } catch (Exception e) {

                                            e.printStackTrace();
                                        }
                                        dialog.cancel();
                                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                        // With CLEAR_TOP, if HomeActivity is already in the task,
                                        // the activities above it, this one included, are closed.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);


                                    }
                                });
                        android.app.AlertDialog alert11 = builder1.create();
                        alert11.show();
                    }
                    else if(messageStr.trim().equals("bt_fail")){
                        try {
                            MyApplication.pd.dismiss();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Snackbar.make attaches the message to this activity's content view
                        // before it navigates home.
                        snackbar.make(findViewById(android.R.id.content), "Bluetooth Connection Terminated", Snackbar.LENGTH_LONG).show();
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else
                        {

                        // "NA" is stored as a code, so disp_list turns it into "NO DTC FOUND" (and
                        // "NO DATA" on the c_55 path). The dialog's OK then closes the screen.
                        if(messageStr.trim().equals("NA")){
                            flag_incomming=1;
                            MyApplication.tc.add(messageStr.trim());

                            AlertDialog.Builder builder1 = new AlertDialog.Builder(TcActivity.this);
                            builder1.setMessage("NO DTC FOUND");
                            builder1.setCancelable(true);

                            builder1.setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                            dialog.cancel();
                                        }
                                    });


                            AlertDialog  alert11 = builder1.create();
                            alert11.show();

                        }
                        else {

                        // Setting flag_incomming to 1 for every code reply stops the c_55 timeout
                        // from reporting that no codes were found.
                        if (messageStr.trim().contains(",")) {
                            flag_incomming=1;

                                arr_tc = messageStr.split(",");

                                if (MyApplication.str_ecu == "c_55") {

                                    // Each entry is a status marker followed by the code starting at "P"
                                    for (int i = 0; i < arr_tc.length; i++) {
                                        str_tc_status = arr_tc[i].substring(0, arr_tc[i].indexOf("P")).trim();

                                        if (str_tc_status.equals("&")) {
                                            MyApplication.tc_stat.add("CONFIRMED");
                                        } else if (str_tc_status.equals("#")) {
                                            MyApplication.tc_stat.add("MEMORIZED");
                                        } else if (str_tc_status.equals("?")) {
                                            MyApplication.tc_stat.add("TEMPORARY");
                                        }

                                        MyApplication.tc.add(arr_tc[i].substring(arr_tc[i].indexOf("P")).trim());

                                        }
                                } else {
                                    // Without status markers, the trimmed entry itself is stored
                                    // as both the code and its status.
                                    for (int i = 0; i < arr_tc.length; i++) {
                                        MyApplication.tc_stat.add(arr_tc[i].trim());
                                        MyApplication.tc.add(arr_tc[i].trim());
                                    }
                                }


                        } else {
                            flag_incomming=1;
                                if (MyApplication.str_ecu == "c_55") {

                                    // A single c_55 code uses the same split. Example: "? P0420"
                                    // gives status "?" (TEMPORARY) and code "P0420".
                                    str_tc_status = messageStr.substring(0, messageStr.indexOf("P")).trim();

                                     if (str_tc_status.equals("&")) {
                                        MyApplication.tc_stat.add("CONFIRMED");
                                    } else if (str_tc_status.equals("#")) {
                                        MyApplication.tc_stat.add("MEMORIZED");
                                    } else if (str_tc_status.equals("?")) {
                                        MyApplication.tc_stat.add("TEMPORARY");
                                    }


                                         MyApplication.tc.add(messageStr.substring(messageStr.indexOf("P")).trim());
                                    } else {
                                    MyApplication.tc.add(messageStr.trim());
                                    }

                        }
                        }

                        // Reached for "NA" and for every parsed code reply, so the list and the
                        // report follow each response.
                        disp_list();
                    }
                else {
                    try {
                        MyApplication.pd.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    finish();
                }
            }
        }
    }

    /**
     * Write permission is granted at install time below API 23. From API 23 on, it is checked at
     * runtime: a missing permission triggers a request (request code 1), and false is returned for
     * now.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation

            return true;
        }
    }


}
