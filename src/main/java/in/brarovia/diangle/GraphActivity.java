/*
 * Plots one live reading at a time from a connected module. onCreate fills the static name and
 * unit lists with graph-capable parameters from MyApplication.para_list and sub_parm_list, and
 * shows the names in a list. Tapping a name writes a stop command to MyApplication.outputStream;
 * half a second later mRequestReading looks up that name's read command, sends it and starts a
 * fresh series. The MessageReceiver rounds each numeric broadcast and hands it through mHandler to
 * mAppendReading, which appends it at the next x position, while status words in the same stream
 * raise dialogs or return to HomeActivity.
 */
package in.brarovia.diangle;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.io.IOException;
import java.util.ArrayList;

public class GraphActivity extends AppCompatActivity {
    /**
     * Created anew in each onStart and unregistered in onStop, so broadcasts are handled only
     * while the activity is started.
     */
    private MessageReceiver mMessageReceiver;
    private boolean mIsReceiverRegistered = false;
    MyApplication app;
    ListView lv_graph;
    /**
     * Static, so one reference is shared by every instance; each onCreate reassigns it to the
     * current layout's chart.
     */
    static GraphView graph=null;
    TextView tv_graph;

    static double i_x_cord=0.0;
    Snackbar snackbar;
    /**
     * Parallel lists: index i of list_parameter_unit is the unit for the name at index i, because
     * every branch of onCreate appends to both together. Being static they outlive the activity,
     * which is why onCreate and onBackPressed clear them.
     */
    static ArrayList<String> list_parameter_name = new ArrayList<>();
    static ArrayList<String> list_parameter_unit = new ArrayList<>();
    /**
     * x coordinate of the last plotted point; each appended reading takes the next whole number,
     * so after a reset the first reading lands at x = 1.
     */
    private double graph2LastXValue = 0.0;
    /**
     * Latest reading, rounded to an int by the receiver before mAppendReading is posted to plot
     * it.
     */
    private  int parameter_value=7;
    private LineGraphSeries <DataPoint> mSeries1;
    /**
     * Separate handlers so appends and delayed requests can be cancelled independently: onPause
     * clears only mHandler's appends and onBackPressed only mRequestHandler's request.
     */
    private final Handler mHandler = new Handler();
    private final Handler mRequestHandler = new Handler();
    /**
     * Name last tapped in the list; mRequestReading reads it only when it runs, so a second tap
     * within the 500 ms delay changes which parameter is requested.
     */
    static String str_lv_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);
        lv_graph=(ListView)findViewById(R.id.lv_graph);
        tv_graph=(TextView)findViewById(R.id.tv_graph);
        graph=(GraphView)findViewById(R.id.graph);
        // Clearing first and then adding mSeries1 makes it the only series on the chart.
        graph.removeAllSeries();
        graph.getGridLabelRenderer().setPadding(64);
        mSeries1 = new LineGraphSeries<>();
        graph.addSeries(mSeries1);

        // Fixed x window of 0 to 40, matching the 40-point limit in mAppendReading, so the chart
        // holds one window of the newest readings.
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(0);
        graph.getViewport().setMaxX(40);
        list_parameter_name.clear();
        list_parameter_unit.clear();
        try {
            // In mode 0 every sub-set entry whose set name equals the parameter's type is listed;
            // mode 1 also requires the sub-set entry's own str_support_graphics to be "true". Any
            // other flag value leaves the list with no adapter.
            if (MyApplication.flag_obd == 0) {
                for (Parameter_Set_Object m : MyApplication.para_list) {
                    if (m.str_support_graphics.equals("true")) {
                        // A type containing "subparm" marks a parameter that stands for a group;
                        // the group's entries are listed in its place and the parameter's own name
                        // is not.
                        if (m.str_type.contains("subparm")) {
                            for (Sub_Set_Object o : MyApplication.sub_parm_list) {
                                if (o.str_sub_set_name.equals(m.str_type)) {
                                    list_parameter_name.add(o.str_name);
                                    list_parameter_unit.add(o.str_unit);
                                }
                            }
                        } else {
                            list_parameter_name.add(m.str_name);
                            list_parameter_unit.add(m.str_unit);
                        }
                    }
                }
                // The adapter shows list_parameter_name, so rows appear in the order the names
                // were appended.
                ArrayAdapter adapter = new ArrayAdapter<>(GraphActivity.this, R.layout.listview_layout, list_parameter_name);
                lv_graph.setAdapter(adapter);
            } else if (MyApplication.flag_obd == 1) {
                for (Parameter_Set_Object m : MyApplication.para_list) {
                    if (m.str_support_graphics.equals("true")) {
                        if (m.str_type.contains("subparm")) {
                            for (Sub_Set_Object o : MyApplication.sub_parm_list) {
                                if (o.str_sub_set_name.equals(m.str_type) && o.str_support_graphics.equals("true")) {
                                    list_parameter_name.add(o.str_name);
                                    list_parameter_unit.add(o.str_unit);
                                }
                            }
                        } else {
                            list_parameter_name.add(m.str_name);
                            list_parameter_unit.add(m.str_unit);
                        }
                    }
                }
                ArrayAdapter adapter = new ArrayAdapter<>(GraphActivity.this, R.layout.listview_layout, list_parameter_name);
                lv_graph.setAdapter(adapter);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        lv_graph.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                str_lv_value = parent.getItemAtPosition(position).toString();
                try {
                    // Stopping the current stream first keeps readings of the old parameter from
                    // landing in the new series.
                    byte[] msg = "#STOP\r\n".getBytes();
                    MyApplication.outputStream.write(msg);
                    MyApplication.outputStream.flush();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                // give the device time to stop before requesting the new parameter
                mRequestHandler.postDelayed(mRequestReading,500);
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        // Drops appends already queued but not yet run; readings arriving later are still posted,
        // since the receiver stays registered until onStop.
        mHandler.removeCallbacks(mAppendReading);
        super.onPause();
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Cancels a request still waiting out its 500 ms delay, so no read command is sent after
        // leaving.
        mRequestHandler.removeCallbacks(mRequestReading);
        try {

            byte[] byte_cmd = "#STOP\r\n".getBytes();
            MyApplication.outputStream.write(byte_cmd);
            MyApplication.outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        list_parameter_name.clear();
        list_parameter_unit.clear();
        finish();
    }
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("NewServiceNotification");
        mMessageReceiver = new GraphActivity.MessageReceiver();
        // Only broadcasts from senders holding MyApplication.MODULE_DATA_PERMISSION are delivered.
        registerReceiver(mMessageReceiver, filter, MyApplication.MODULE_DATA_PERMISSION, null);
        mIsReceiverRegistered = true;
    }
    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(mMessageReceiver);
    }
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            MyApplication.tc.clear();
            Bundle extras = aIntent.getExtras();
            // An intent without extras is ignored.
            if (extras != null) {
                String messageStr = extras.getString("Data");
                // Status words are tested before the numeric case, so they never reach
                // Double.parseDouble.
                if(messageStr.trim().equals("DISCONNECT")){
                    try {
                        MyApplication.pd.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(GraphActivity.this);
                    builder1.setMessage("Unable to communicate with the vehicle please turn on the ignition and try again");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton(
                            "ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // FLAG_ACTIVITY_CLEAR_TOP brings back an existing HomeActivity
                                    // and finishes the activities above it, this one included.
                                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();

                }
                else if(messageStr.trim().equals("SUCCESS")){
                    try {
                        MyApplication.pd.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(GraphActivity.this);
                    builder1.setMessage("DTC cleared successfully");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton(
                            "ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
                else if(messageStr.trim().equals("FAIL")){
                    try {
                        MyApplication.pd.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(GraphActivity.this);
                    builder1.setMessage("DTC clear failed");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton(
                            "ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
                else if(messageStr.trim().equals("bt_fail")){
                    try {
                        MyApplication.pd.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    snackbar.make(findViewById(android.R.id.content), "Bluetooth Connection Terminated", Snackbar.LENGTH_LONG).show();
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else if(!messageStr.trim().contains(",")){
                    try {
                        // A value that is not a number throws here, is printed and is not plotted,
                        // and parameter_value keeps its previous reading.
                        parameter_value = (int) Math.round(Double.parseDouble(messageStr.trim()));
                        // The append runs on the main thread through mHandler, where onPause can
                        // cancel it.
                        mHandler.post(mAppendReading);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    private Runnable mAppendReading = new Runnable() {
        @Override
        public void run() {
            graph2LastXValue ++;
            // With scrollToEnd true and a maximum of 40, appendData drops the oldest point once 40
            // are held and scrolls to the newest; for example, the 41st reading at x = 41 pushes
            // out the point at x = 1.
            mSeries1.appendData(new DataPoint(graph2LastXValue,parameter_value), true, 40);
        }
    };
    /**
     * Runs on the main thread through mRequestHandler, 500 ms after a tap, so it can write to the
     * stream and update views directly.
     */
    private Runnable mRequestReading = new Runnable() {
        @Override
        public void run() {
            try {
                // sub-set parameters are listed too, so their read command is looked up there
                String str_read = null;
                // There is no break here, so when several sub-set entries share the name, the last
                // one's command is kept.
                for (Sub_Set_Object o : MyApplication.sub_parm_list) {
                    if (o.str_name.equals(str_lv_value)) {
                        str_read = o.str_read;
                    }
                }
                // A matching name in para_list is checked second and overrides any sub-set match,
                // using the first such entry.
                for (Parameter_Set_Object m : MyApplication.para_list) {
                    if (m.str_name.equals(str_lv_value)) {
                        str_read = m.str_read;
                        break;
                    }
                }
                // A name found in neither list sends nothing and leaves the old series and title
                // in place.
                if (str_read != null) {
                    byte[] msg = (str_read + "\r\n").getBytes();
                    MyApplication.outputStream.write(msg);
                    MyApplication.outputStream.flush();
                    tv_graph.setText(str_lv_value);
                    // The chart is reset only after the command is written; a write failure jumps
                    // to the catch and skips the reset.
                    graph.removeAllSeries();
                    mSeries1 = new LineGraphSeries<>();
                    // Restarting x at 0 puts the new parameter's first reading at x = 1, inside
                    // the fixed 0 to 40 window set below.
                    graph2LastXValue=0.0;
                    graph.getViewport().setXAxisBoundsManual(true);
                    graph.getViewport().setMinX(0);
                    graph.getViewport().setMaxX(40);
                    graph.addSeries(mSeries1);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    };
}
