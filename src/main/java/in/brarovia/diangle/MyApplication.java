/*
 * Holds process-wide state as static fields that screens write and later read, with no
 * synchronization. It keeps the Bluetooth adapter, socket and output stream, several mode flags,
 * and lists filled on one screen and consumed on another. For example, MenuAdapter clears
 * parameter_set, while ParameterCheckActivity fills parameter_name_check_list from para_list or
 * para_list_obd, according to flag_obd, and writes checked positions into parameter_set_check. The
 * constructor takes a Context, stores it in the static context and creates the ProgressDialog, so
 * both stay null until that constructor runs.
 */
package in.brarovia.diangle;

import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Custom class for declaring Global Variables, Getters, Setters
 */

public class MyApplication extends Application
{
    static BluetoothAdapter bluetoothAdapter = null;
    static BluetoothSocket bluetoothSocket = null;
    static OutputStream outputStream = null;
    /**
     * Fixed UUID kept next to the Bluetooth adapter, socket and stream fields.
     */
    static final UUID MY_UUID=UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** Held by this app alone: the module's lines go only to its receivers, and only it may send them. */
    static final String MODULE_DATA_PERMISSION = "in.brarovia.diangle.permission.MODULE_DATA";
    /**
     * Selects the data source: 0 uses para_list and related lists, 1 uses the _obd lists. Other
     * values select neither.
     */
    static int flag_obd = 0;
    static int flag_scv = 0;
    static int flag_bt_state = 0;
    static Context context;
    static ProgressDialog pd;
    /**
     * Every instance overwrites the shared static context and replaces pd, so the last instance
     * built wins.
     */
    public MyApplication(Context ctx)
    {
        context=ctx;
        pd = new ProgressDialog(context);
    }

    static int flag_ecu = 0;
    static String str_module_location;

    static int flag_application_launch = 0; //0-First time;1-not first
    static int flag_gps_alert = 0; //0-alert not yet given;1-given
    static int alert_status_boolean = 0; //0 - Application launch not-completed; -positive value - Launch completed

    static int flag_exit = 0;
    /**
     * Reset to 0 by MenuAdapter before the Adjustments and Test Actuators screens open.
     */
    static int flag_adj = 0;
    static char[] char_imei;
    static int i_imei=0;

    static String str_ecu = "";

    static String str_ecu_vehicle = "";
    static String str_act_type;
    static String str_actuation_position = "";

    static String str_device_location = "NA";

    //Expire
    static int flag_tool_expired = 0; //0 - Valid tool; 1- Invalid tool

    static ArrayList<Ecu_Details_Object> ecu_details_list = new ArrayList<Ecu_Details_Object>();

    //Parameter Set
    static ArrayList<Parameter_Set_Object> para_list = new ArrayList<Parameter_Set_Object>();
     /**
      * Cleared by MenuAdapter each time "ECU Details" is tapped, before the parameter set display
      * starts.
      */
     static ArrayList<String> parameter_set = new ArrayList<String>();
    static ArrayList<String> list_parametersettype = new ArrayList<String>();
    /**
     * Distinct parameter names in first-seen order, rebuilt by ParameterCheckActivity each time it
     * is created; it backs that screen's checkbox list.
     */
    static ArrayList<String> parameter_name_check_list = new ArrayList<String>();
    /**
     * Positions of checked rows stored as strings, e.g. rows 0 and 3 checked gives ["0","3"]; each
     * value indexes parameter_name_check_list.
     */
    static ArrayList<String> parameter_set_check = new ArrayList<String>();

    static ArrayList<String> tc = new ArrayList<String>();
    static ArrayList<String> tc_stat = new ArrayList<String>();
    static ArrayList<String> tc_desc = new ArrayList<String>();
    static ArrayList<String> tc_data_desc = new ArrayList<String>();
    static ArrayList<String> tc_data_code = new ArrayList<String>();
    static ArrayList<TCObject> tclist = new ArrayList<TCObject>();


    static ArrayList<TRObject> trlist = new ArrayList<TRObject>();
    static ArrayList<TEObject> telist = new ArrayList<TEObject>();
    static ArrayList<DtcCheckObject> dtcchecklist = new ArrayList<DtcCheckObject>();
    static ArrayList<DtcStepObject> dtcsteplist = new ArrayList<DtcStepObject>();
    static ArrayList<Adj_Object> adjlist = new ArrayList<Adj_Object>();
    static ArrayList<String> adj_val_list = new ArrayList<String>();
    static ArrayList<String> act_list = new ArrayList<String>();
    static ArrayList<Freeze_Object> freezelist = new ArrayList<Freeze_Object>();
    static ArrayList<String> freeze_val_list = new ArrayList<String>();
    static ArrayList<Bitext_Object> bitextlist = new ArrayList<Bitext_Object>();

    //Sub Parameter SEt
    static ArrayList<Sub_Set_Object> sub_parm_list = new ArrayList<Sub_Set_Object>();
    static String str_sub_name;

    //OBD II
    static ArrayList<String> pid_list = new ArrayList<String>();
    static String str_pid = "";
    /**
     * These arrays are null until some screen assigns them.
     */
    static String arr_pid_name[];
    static String arr_pid[];
    static String arr_obd_v[];
    static String arr_obd_p[];
    /**
     * OBD counterparts, read instead of the plain lists when flag_obd is 1.
     */
    static ArrayList<Ecu_Details_Object> ecu_details_list_obd = new ArrayList<Ecu_Details_Object>(); //For OBD II
    static ArrayList<Parameter_Set_Object> para_list_obd = new ArrayList<Parameter_Set_Object>(); //For OBD II
    static ArrayList<String> parameter_set_obd = new ArrayList<String>();
    static ArrayList<String> list_parametersettype_obd = new ArrayList<String>();

    static String arr_parameter_set[];
    static String arr_adjustments[];
}
