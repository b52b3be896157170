/*
 * Shows a list of text labels as cards and turns a tap on a label into an action: it either
 * selects a vehicle configuration or opens one of the diagnostic screens. Selecting a
 * configuration writes identifiers and flags into static fields of MyApplication, opens a raw
 * resource and passes it to decryptMyXML. decryptMyXML derives an AES key, and readMyCiphered
 * wraps the resource in a decrypting stream, stores that stream in the static inputstream field
 * and calls load_ecu. load_ecu pulls XML events from that stream, refills the shared MyApplication
 * lists section by section, then writes one command line to MyApplication.outputStream. Parser
 * state lives in static fields shared by all instances, and inputstream must hold the decrypting
 * stream before load_ecu reads it.
 */
package in.brarovia.diangle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Binds each string of myValues to one card and attaches a click handler that dispatches on the
 * label's exact text. A label with no matching branch does nothing when tapped, apart from the
 * reset of the OBD arrays.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder>
{
    /**
     * Static, so every adapter instance and the static load_ecu share the context of the most
     * recently constructed adapter. The click handler casts it to Activity, and load_ecu uses it
     * for its toast.
     */
    static Context context;
    /**
     * Created in the constructor only after the callback cast succeeds, so it stays null when the
     * context does not implement AdapterCallback.
     */
    Database db;

    Cursor c;

    /**
     * The host context cast to AdapterCallback. Only the Clear Faults label calls through it.
     */
    private AdapterCallback mAdapterCallback;
    /**
     * Holds the list view of the most recently opened selection dialog; each dialog-opening branch
     * replaces it.
     */
    ListView lv_popup;

    /**
     * Parser scratch state: the names of the last start and end tags, and the command attribute of
     * the ecu element. load_ecu uses that command as the prefix of the outgoing line unless
     * flag_ecu is 3 or 7.
     */
    static String starttext = "", endtext = "", str_ecu_command = "";
    /**
     * Fields of one adjustment, filled tag by tag inside an adjustments section. They become an
     * Adj_Object when write_command closes, and are then reset to empty strings.
     */
    static String adj_id = "", adj_name = "", adj_unit = "", adj_type = "", adj_min = "", adj_max = "", adj_inc = "", adj_read = "", adj_write = "";
    /**
     * Fields of one freeze-frame entry. The closing type tag completes the entry and clears them.
     */
    static String freeze_id = "", freeze_name = "", freeze_unit = "", freeze_type = "";
    /**
     * bitext_set keeps the name attribute of the current bitext_set element, and every id/name
     * pair read inside that element is stored with it.
     */
    static String bitext_set = "", bitext_id = "", bitext_name = "";
    /**
     * Fields of one trouble-shooting entry, collected inside a trouble_shooting section and
     * cleared together when remedy closes.
     */
    static String tsg_id = "", tsg_name = "", tsg_platform = "", tsg_type = "", tsg_model = "", tsg_chasis = "", tsg_check = "", tsg_remedy = "";
    /**
     * Section selector set by section start tags: 1 parameter_set, 2 trouble_codes, 3
     * cause_and_remedy, 4 adjustments, 5 actuators, 6 sub_set, 7 freeze_frame, 8 bitext_set, 9
     * trouble_shooting. load_ecu does not reset it, so end tags met before the first section tag
     * are handled under the section left by the previous parse.
     */
    static int int_xml_root_type = 0;

    /**
     * Shared by all branches; each branch builds a new intent before it starts an activity.
     */
    static Intent intent;

    /**
     * load_ecu creates a fresh factory and parser on every call. It reads from inputstream, which
     * readMyCiphered replaces with the decrypting stream just before the call.
     */
    static XmlPullParserFactory xmlFactoryObject = null;
    static InputStream inputstream;
    static XmlPullParser myparser;

    /**
     * alert refers to the dialog created by the latest dialog-opening tap. load_ecu and the
     * Vehicle Parameters listener dismiss whatever alert holds at that moment, so opening a newer
     * dialog changes which one they close.
     */
    static AlertDialog.Builder alertDialog = null;
    static AlertDialog alert = null;

    /**
     * Variant labels for the selection dialogs. Each dialog listener compares the tapped text,
     * trimmed and ignoring case, with string literals, so an entry here with no matching literal
     * does nothing when tapped.
     */
    final static String[] arr_scv_ace_variant = {"Ace HT BSIV (IDI EGR)", "Dicor 800CC TCIC (BSIV)", "Dicor 800CC NA (BSIII)",};
    final static String[] arr_scv_superace_variant = {"Super Ace (BSIII)", "Super Ace Mint (BSIV) 1.4L Dicor"};
    final static String[] arr_scv_xenondicor_variant = {"3L DICOR N1 Domestic(115 PS)", "3L DICOR CR-10(85 PS)"};
    final static String[] arr_scv_winger_variant = {"2.2L / 3.0L DI BSIV"};
    final static String[] arr_scv_pickup_variant = {"207 DI BSIV"};
    /**
     * Choices for the Vehicle Parameters dialog. The first opens ParameterSetActivity and the
     * second opens ParameterCheckActivity.
     */
    final static String[] vehicle_parameter_type_variant = {"Group Parameter", "Select Parameter"};

    /**
     * The constructor keeps the list it receives by reference, so later edits to that list change
     * what is bound. RecyclerView still needs a notify call to redraw.
     */
    public ArrayList<String> myValues;

    /**
     * The context must be an Activity that implements AdapterCallback: the click handler casts it
     * to Activity and this constructor casts it to AdapterCallback. A failed cast is caught and
     * printed, which leaves mAdapterCallback and db unset.
     */
    public RecyclerViewAdapter(ArrayList<String> myList, Context cont){
        try {
            myValues = myList;
            // Writes the static field, so constructing another adapter changes the context that
            // every instance and load_ecu use.
            this.context = cont;
            mAdapterCallback = (AdapterCallback) context;
            db = new Database(context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates one card without attaching it to the parent, because RecyclerView attaches item
        // views itself.
        View listItem= LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview, parent, false);

        // The holder looks up the card's text view once, so binding only sets text and a listener.
        return new RecyclerViewAdapter.MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(RecyclerViewAdapter.MyViewHolder holder, final int position) {

        // The card text is the label string itself. The click handler compares this same string,
        // so labels in myValues must match the literals below exactly.
        holder.myTextView.setText(myValues.get(position));

        // A new listener is attached on every bind. It reads position from the bind call, so it
        // acts on the label that was bound to this holder most recently.
        holder.view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the host activity is finishing, so no dialog or activity
                // is opened from a closing window.
                if (!((Activity) context).isFinishing()) {

                    try {
                        // Empties the OBD parameter and value arrays on every tap, before any
                        // branch runs, so screens opened afterwards do not see values left from an
                        // earlier selection.
                        MyApplication.arr_obd_p = new String[]{};
                        MyApplication.arr_obd_v = new String[]{};
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Direct-load labels. Each sets the ECU identifier, the vehicle string sent in
                    // the final command and two flags, then opens the matching raw resource and
                    // decrypts and parses it at once. This label gives flag_ecu 1, so load_ecu
                    // ends by sending the ecu element's command attribute followed by -, the
                    // vehicle string, @ and the device location.
                    if (myValues.get(position).equals("TRUCK BSIII 697 Engine")) {
                        MyApplication.str_ecu = "edc_15";
                        MyApplication.str_ecu_vehicle = "TRUCK BSIII 697 Engine";
                        inputstream = context.getResources().openRawResource(R.raw.mat1);
                        MyApplication.flag_obd = 0;
                        MyApplication.flag_ecu = 1;
                        decryptMyXML(inputstream);
                    }
                    else if (myValues.get(position).equals("TRUCK BSIII(VP37)")) {
                        MyApplication.str_ecu = "edc_15";
                        MyApplication.str_ecu_vehicle = "TRUCK BSIII(VP37)";
                        inputstream = context.getResources().openRawResource(R.raw.mat1);
                        MyApplication.flag_obd = 0;
                        MyApplication.flag_ecu = 1;
                        decryptMyXML(inputstream);
                    }
                    else if (myValues.get(position).equals("BUS BSIII(VP37)")) {
                        MyApplication.str_ecu = "edc_15";
                        MyApplication.str_ecu_vehicle = "BUS BSIII(VP37)";
                        inputstream = context.getResources().openRawResource(R.raw.mat1);
                        MyApplication.flag_obd = 0;
                        MyApplication.flag_ecu = 1;
                        decryptMyXML(inputstream);
                    }
                    else if (myValues.get(position).equals("TRUCK CRDI BSIII")) {
                        MyApplication.str_ecu = "c_53";
                        MyApplication.str_ecu_vehicle = "TRUCK CRDI BSIII";
                        // With flag_ecu 7, load_ecu sends the fixed $ECU7- prefix instead of the
                        // ecu element's command attribute.
                        inputstream = context.getResources().openRawResource(R.raw.mat7);
                        // flag_obd is 1 here. The ECU Details branch starts its activity only when
                        // flag_obd is 0 or 1.
                        MyApplication.flag_obd = 1;
                        MyApplication.flag_ecu = 7;
                        decryptMyXML(inputstream);
                    }
                    else if (myValues.get(position).equals("TRUCK CRDI BSIV")) {
                        MyApplication.str_ecu = "c_53";
                        MyApplication.str_ecu_vehicle = "TRUCK CRDI BSIV";
                        inputstream = context.getResources().openRawResource(R.raw.mat7);
                        MyApplication.flag_obd = 1;
                        MyApplication.flag_ecu = 7;
                        decryptMyXML(inputstream);
                    }
                    else if (myValues.get(position).equals("BUS CRDI BSIV")) {
                        MyApplication.str_ecu = "c_53";
                        MyApplication.str_ecu_vehicle = "BUS CRDI BSIV";
                        inputstream = context.getResources().openRawResource(R.raw.mat7);
                        MyApplication.flag_obd = 1;
                        MyApplication.flag_ecu = 7;
                        decryptMyXML(inputstream);
                    }
                    else if (myValues.get(position).equals("ACE (Diesel)")) {
                        // Dialog-opening labels set flag_scv to 1 and wait for a variant to be
                        // picked before loading. Nothing is loaded if the dialog is closed without
                        // a choice.
                        MyApplication.flag_scv = 1;
                        alertDialog = new AlertDialog.Builder(context);

                        alert = alertDialog.create();

                        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View convertView = inflater.inflate(R.layout.custom, null);
                        alert.setView(convertView);

                        // The custom layout's list view is filled from the variant array. The item
                        // listener set after show() decides which resource is loaded.
                        lv_popup = (ListView) convertView.findViewById(R.id.listView1);
                        alert.setTitle("ACE (Diesel) Variant");
                        ArrayAdapter<String> adapter_popup = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, arr_scv_ace_variant);
                        lv_popup.setAdapter(adapter_popup);
                        alert.show();

                        lv_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // The inner position parameter shadows the outer one, so this
                                // lookup reads the dialog row that was tapped, not the card.
                                if ((parent.getItemAtPosition(position).toString().trim()).equalsIgnoreCase("Dicor 800CC TCIC (BSIV)")) {
                                    MyApplication.str_ecu = "c_55";
                                    MyApplication.str_ecu_vehicle = "Dicor 800CC TCIC (BSIV)";
                                    inputstream = context.getResources().openRawResource(R.raw.mat3);
                                    MyApplication.flag_obd = 1;
                                    // With flag_ecu 3, load_ecu sends the fixed $ECU3- prefix
                                    // rather than the ecu element's command.
                                    MyApplication.flag_ecu = 3;
                                    decryptMyXML(inputstream);
                                } else if ((parent.getItemAtPosition(position).toString().trim()).equalsIgnoreCase("Ace HT BSIV (IDI EGR)")) {
                                    MyApplication.str_ecu = "egr";
                                    MyApplication.str_ecu_vehicle = "Ace HT BSIV (IDI EGR)";
                                    inputstream = context.getResources().openRawResource(R.raw.mat5);
                                    MyApplication.flag_obd = 0;
                                    MyApplication.flag_ecu = 5;
                                    decryptMyXML(inputstream);
                                } else if ((parent.getItemAtPosition(position).toString().trim()).equalsIgnoreCase("Dicor 800CC NA (BSIII)")) {
                                    MyApplication.str_ecu = "c_55";
                                    MyApplication.str_ecu_vehicle = "Dicor 800CC NA (BSIII)";
                                    inputstream = context.getResources().openRawResource(R.raw.mat3);
                                    MyApplication.flag_obd = 1;
                                    MyApplication.flag_ecu = 3;
                                    decryptMyXML(inputstream);
                                }
                            }
                        });
                    } else if (myValues.get(position).equals("Super ACE (Diesel)")) {
                        MyApplication.flag_scv = 1;
                        alertDialog = new AlertDialog.Builder(context);

                        alert = alertDialog.create();

                        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View convertView = inflater.inflate(R.layout.custom, null);
                        alert.setView(convertView);

                        lv_popup = (ListView) convertView.findViewById(R.id.listView1);
                        alert.setTitle("Super ACE (Diesel) Variant");
                        ArrayAdapter<String> adapter_popup = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, arr_scv_superace_variant);
                        lv_popup.setAdapter(adapter_popup);
                        alert.show();

                        lv_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                if ((parent.getItemAtPosition(position).toString().trim()).equalsIgnoreCase("Super Ace (BSIII)")) {
                                    MyApplication.str_ecu = "scn_2.3";
                                    MyApplication.str_ecu_vehicle = "Super Ace (BSIII)";
                                    inputstream = context.getResources().openRawResource(R.raw.mat6);
                                    MyApplication.flag_obd = 0;
                                    MyApplication.flag_ecu = 6;
                                    decryptMyXML(inputstream);
                                } else if ((parent.getItemAtPosition(position).toString().trim()).equalsIgnoreCase("Super Ace Mint (BSIV) 1.4L Dicor")) {

                                    // The resource is opened before the identifiers are set here.
                                    // The order has no effect, because nothing reads the
                                    // identifiers until decryptMyXML runs.
                                    inputstream = context.getResources().openRawResource(R.raw.mat_41);
                                    MyApplication.str_ecu = "dcm_3.2";
                                    MyApplication.str_ecu_vehicle = "Super Ace Mint (BSIV) 1.4L Dicor";
                                    MyApplication.flag_obd = 0;
                                    MyApplication.flag_ecu = 4;
                                    decryptMyXML(inputstream);
                                }
                            }
                        });
                    } else if (myValues.get(position).equalsIgnoreCase("Venture - 475 IDI TCIC")) {
                        // Compared ignoring case, unlike the other top-level labels. It loads
                        // directly with the same resource, identifier and flags as the first
                        // variant of the preceding dialog, and leaves flag_scv unchanged.
                        MyApplication.str_ecu = "scn_2.3";
                        MyApplication.str_ecu_vehicle = "Venture - 475 IDI TCIC";
                        inputstream = context.getResources().openRawResource(R.raw.mat6);
                        MyApplication.flag_obd = 0;
                        MyApplication.flag_ecu = 6;
                        decryptMyXML(inputstream);
                    } else if (myValues.get(position).equals("XENON Dicor (Diesel)")) {
                        MyApplication.flag_scv = 1;
                        alertDialog = new AlertDialog.Builder(context);

                        alert = alertDialog.create();

                        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View convertView = inflater.inflate(R.layout.custom, null);
                        alert.setView(convertView);

                        lv_popup = (ListView) convertView.findViewById(R.id.listView1);
                        alert.setTitle("XENON Dicor (Diesel) Variant");
                        ArrayAdapter<String> adapter_popup = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, arr_scv_xenondicor_variant);
                        lv_popup.setAdapter(adapter_popup);
                        alert.show();

                        lv_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                if ((parent.getItemAtPosition(position).toString().trim()).equalsIgnoreCase("3L DICOR N1 Domestic(115 PS)")) {

                                    MyApplication.str_ecu = "dcm_3.2";
                                    MyApplication.str_ecu_vehicle = "3L DICOR N1 Domestic(115 PS)";
                                    inputstream = context.getResources().openRawResource(R.raw.mat4);
                                    MyApplication.flag_obd = 0;
                                    MyApplication.flag_ecu = 4;
                                    decryptMyXML(inputstream);
                                } else if ((parent.getItemAtPosition(position).toString().trim()).equalsIgnoreCase("3L DICOR CR-10(85 PS)")) {
                                    MyApplication.str_ecu = "dcm_2.5";
                                    MyApplication.str_ecu_vehicle = "3L DICOR CR-10(85 PS)";
                                    inputstream = context.getResources().openRawResource(R.raw.mat2);
                                    MyApplication.flag_obd = 0;
                                    MyApplication.flag_ecu = 2;
                                    decryptMyXML(inputstream);
                                }
                            }
                        });
                    } else if (myValues.get(position).equals("Winger (Diesel)")) {
                        // This dialog offers a single variant, yet loading still waits for that
                        // row to be tapped.
                        MyApplication.flag_scv = 1;
                        alertDialog = new AlertDialog.Builder(context);

                        alert = alertDialog.create();

                        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View convertView = inflater.inflate(R.layout.custom, null);
                        alert.setView(convertView);

                        lv_popup = (ListView) convertView.findViewById(R.id.listView1);
                        alert.setTitle("Winger (Diesel) Variant");
                        ArrayAdapter<String> adapter_popup = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, arr_scv_winger_variant);
                        lv_popup.setAdapter(adapter_popup);
                        alert.show();

                        lv_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                if ((parent.getItemAtPosition(position).toString().trim()).equalsIgnoreCase("2.2L / 3.0L DI BSIV")) {
                                    MyApplication.str_ecu = "dcm_2.5";
                                    MyApplication.str_ecu_vehicle = "2.2L / 3.0L DI BSIV";
                                    inputstream = context.getResources().openRawResource(R.raw.mat2);
                                    MyApplication.flag_obd = 0;
                                    MyApplication.flag_ecu = 2;
                                    decryptMyXML(inputstream);
                                }
                            }
                        });
                    } else if (myValues.get(position).equals("PickUP (Diesel)")) {
                        MyApplication.flag_scv = 1;
                        alertDialog = new AlertDialog.Builder(context);

                        alert = alertDialog.create();

                        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View convertView = inflater.inflate(R.layout.custom, null);
                        alert.setView(convertView);

                        lv_popup = (ListView) convertView.findViewById(R.id.listView1);
                        alert.setTitle("PickUP (Diesel) Variant");
                        ArrayAdapter<String> adapter_popup = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, arr_scv_pickup_variant);
                        lv_popup.setAdapter(adapter_popup);
                        alert.show();

                        lv_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                if ((parent.getItemAtPosition(position).toString().trim()).equalsIgnoreCase("207 DI BSIV")) {
                                    MyApplication.str_ecu = "dcm_2.5";
                                    MyApplication.str_ecu_vehicle = "207 DI BSIV";
                                    inputstream = context.getResources().openRawResource(R.raw.mat2);
                                    MyApplication.flag_obd = 0;
                                    MyApplication.flag_ecu = 2;
                                    decryptMyXML(inputstream);
                                }
                            }
                        });
                    }

                    else if (myValues.get(position).equals("ECU Details")) {
                        // Empties the shared parameter set before the details screen starts.
                        MyApplication.parameter_set.clear();
                        //create intent on click  Ecu details
                        try {
                            // Both flag_obd values start the same activity with the same key and
                            // cmd extras. Any other value of flag_obd starts nothing.
                            if (MyApplication.flag_obd == 0) {
                                intent = new Intent(context, ParameterSetDisplayActivity.class);
                                intent.putExtra("key", "ECU Details");
                                intent.putExtra("cmd", "PS1");
                                context.startActivity(intent);
                            } else if (MyApplication.flag_obd == 1) {
                                intent = new Intent(context, ParameterSetDisplayActivity.class);
                                intent.putExtra("key", "ECU Details");
                                intent.putExtra("cmd", "PS1");
                                context.startActivity(intent);
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    } else if (myValues.get(position).equals("Vehicle Parameters")) {
                        alertDialog = new AlertDialog.Builder(context);

                        alert = alertDialog.create();

                        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View convertView = inflater.inflate(R.layout.custom, null);
                        alert.setView(convertView);

                        lv_popup = (ListView) convertView.findViewById(R.id.listView1);
                        alert.setTitle("Select Type");
                        ArrayAdapter<String> adapter_popup = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, vehicle_parameter_type_variant);
                        lv_popup.setAdapter(adapter_popup);
                        alert.show();

                        lv_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                if ((parent.getItemAtPosition(position).toString().trim()).equalsIgnoreCase("Group Parameter")) {
                                    // The intent is built with the adapter's context, but it is
                                    // started through MyApplication.context after the selection
                                    // dialog is dismissed.
                                    intent = new Intent(context, ParameterSetActivity.class);
                                    try {
                                        // Dismissal errors are printed and ignored so that the
                                        // activity still starts.
                                        alert.dismiss();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    MyApplication.context.startActivity(intent);
                                } else if ((parent.getItemAtPosition(position).toString().trim()).equalsIgnoreCase("Select Parameter")) {
                                    intent = new Intent(context, ParameterCheckActivity.class);
                                    try {
                                        alert.dismiss();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    MyApplication.context.startActivity(intent);
                                }
                            }
                        });
                    } else if (myValues.get(position).equals("Read Faults")) {

                        //create intent on click  Trouble Code
                        intent = new Intent(context, TcActivity.class);
                        // Read Faults opens the trouble-code screen directly, with no dialog and
                        // no load.
                        context.startActivity(intent);
                    } else if(myValues.get(position).equals("Clear Faults")){
                        try {
                            // Only a ClassCastException is caught here; the cast itself already
                            // happened in the constructor.
                            mAdapterCallback.onMethodCallback();
                        } catch (ClassCastException e) {
                        }
                    }else if (myValues.get(position).equals("Adjustments")) {
                            // flag_adj is reset to 0 before both the Adjustments screen and the
                            // Test Actuators screen open.
                            MyApplication.flag_adj = 0;
                            intent = new Intent(context, AdjustmentsActivity.class);
                            context.startActivity(intent);
                    } else if (myValues.get(position).equals("Test Actuators")) {
                        //create intent on click  Actuators Test
                            MyApplication.flag_adj = 0;
                            intent = new Intent(context, ActuatorActivity.class);
                            context.startActivity(intent);
                    } else if (myValues.get(position).equals("Freeze Frame")) {
                        //create intent on click  Freeze Frame
                        intent = new Intent(context, FreezeFrame.class);
                        // The remaining labels each start their screen directly, without a dialog
                        // or a load.
                        context.startActivity(intent);
                    } else if (myValues.get(position).equals("Performance Analysis")) {
                        //create intent on click  Performance Analysis
                        intent = new Intent(context, GraphActivity.class);
                        context.startActivity(intent);
                    } else if (myValues.get(position).equals("TROUBLE SHOOTING GUIDELINES")) {
                        intent = new Intent(context, TroubleShootActivity.class);
                        context.startActivity(intent);
                    }
                }

            }
        });
    }

    @Override
    public int getItemCount() {

        // The card count equals the size of myValues, so an empty list shows no cards.
        return myValues.size();
    }


    /**
     * Implemented by the host activity and called once for each tap on Clear Faults.
     */
    public interface AdapterCallback {
        void onMethodCallback();
    }

    /**
     * Caches the card's text view and root view so that binding does not search the layout again.
     * The root view receives the click listener.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView myTextView;
        public View view;

        public MyViewHolder(View itemView) {
            super(itemView);

            myTextView=(TextView) itemView.findViewById(R.id.text_cardview);
            view=itemView;

        }
    }
    /**
     * The last TEXT event seen. An end tag consumes whatever text came last, which for a leaf
     * element is that element's content.
     */
    static String text = "";
    /**
     * Fields of one parameter, shared by the parameter_set and sub_set sections and cleared after
     * each read_command closes. parameter_set_name and parameter_set_command come from the
     * enclosing parameter_set start tag.
     */
    static String parameter_set_name = "", parameter_set_command = "", parameter_id = "", parameter_name = "", parameter_unit = "", parameter_type = "", parameter_support_graphics = "", parameter_read_command = "";
    /**
     * str_tc_code is set by each tc start tag, whatever the section. Cause and remedy entries are
     * therefore tagged with the code of the last tc element read before them.
     */
    static String str_tc_code = "", str_tc_desc = "", str_tc_cause = "", str_tc_remedy = "", str_tc_effect = "", str_tc_check = "", str_tc_step = "";
    /**
     * Checked after each event. Once it is 1 the parse loop stops before reading the next event;
     * nothing here resets it.
     */
    static int flag_while_exit = 0;

    /**
     * Parses the stream held in inputstream, so callers must set inputstream first; readMyCiphered
     * sets it to the decrypting stream. It shows the progress dialog, empties every shared list it
     * fills, rebuilds those lists from the XML, then writes one command line to the module. Parse
     * and read errors are printed, and the lists keep whatever was added before the failure.
     */
    public static void load_ecu() {
        try {
            // show() has its own try, so a failure to show the dialog does not stop the load.
            // setMessage below runs outside any try.
            MyApplication.pd.show();
        }catch (Exception e){
            e.printStackTrace();
        }
        MyApplication.pd.setMessage("Initializing...");
        // Every list filled below is cleared first so that entries from a previously loaded
        // configuration do not mix with the new ones.
        MyApplication.tc_data_code.clear();
        MyApplication.tc_data_desc.clear();
        MyApplication.tclist.clear();
        MyApplication.trlist.clear();
        MyApplication.telist.clear();
        MyApplication.dtcchecklist.clear();
        MyApplication.dtcsteplist.clear();
        MyApplication.adjlist.clear();
        MyApplication.act_list.clear();
        MyApplication.para_list.clear();
        MyApplication.para_list_obd.clear();
        MyApplication.freezelist.clear();
        MyApplication.ecu_details_list.clear();
        MyApplication.sub_parm_list.clear();
        MyApplication.bitextlist.clear();

        try {
            xmlFactoryObject = XmlPullParserFactory.newInstance();

            myparser = xmlFactoryObject.newPullParser();


            // A null encoding lets the parser detect the encoding from the stream.
            myparser.setInput(inputstream, null);

            // Start tags choose the section and read attributes, text events are kept in text, and
            // end tags store that text into the field named by the tag.
            int event = myparser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {

                switch (event) {
                    case XmlPullParser.START_TAG:
                        starttext = myparser.getName();

                        // Checked separately from the chain below, so an ecu element's command
                        // attribute is read whatever section is active.
                        if (starttext.equalsIgnoreCase("ecu")) {
                            str_ecu_command = myparser.getAttributeValue(null, "command");
                        }
                        // Section tags set int_xml_root_type, which decides how later end tags are
                        // read. The tc branch only records the code attribute and leaves the
                        // section as it is.
                        if (starttext.equalsIgnoreCase("parameter_set")) {
                            int_xml_root_type = 1;
                            parameter_set_name = myparser.getAttributeValue(null, "name");
                            parameter_set_command = myparser.getAttributeValue(null, "command");
                        } else if (starttext.equalsIgnoreCase("trouble_codes")) {
                            int_xml_root_type = 2;
                        } else if (starttext.equalsIgnoreCase("tc")) {
                            str_tc_code = myparser.getAttributeValue(null, "code");
                        } else if (starttext.equalsIgnoreCase("cause_and_remedy")) {
                            int_xml_root_type = 3;
                        } else if (starttext.equalsIgnoreCase("adjustments")) {
                            int_xml_root_type = 4;
                        } else if (starttext.equalsIgnoreCase("actuators")) {
                            int_xml_root_type = 5;
                            // The actuator type comes from the section's attribute and is stored
                            // in MyApplication; the descriptions inside the section become plain
                            // strings.
                            MyApplication.str_act_type = myparser.getAttributeValue(null, "type");
                        } else if (starttext.equalsIgnoreCase("sub_set")) {
                            int_xml_root_type = 6;
                            // The sub-set name is stored in MyApplication and attached to each
                            // Sub_Set_Object built inside the sub-set.
                            MyApplication.str_sub_name = myparser.getAttributeValue(null, "name");
                        } else if (starttext.equalsIgnoreCase("freeze_frame")) {
                            int_xml_root_type = 7;
                        } else if (starttext.equalsIgnoreCase("bitext_set")) {
                            int_xml_root_type = 8;
                            bitext_set = myparser.getAttributeValue(null, "name");
                        } else if (starttext.equalsIgnoreCase("trouble_shooting")) {
                            int_xml_root_type = 9;
                        }

                        break;

                    case XmlPullParser.TEXT:
                        text = myparser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        endtext = myparser.getName();
                        // Section 1 builds one object per parameter when read_command closes, so
                        // read_command must close last. A field that closes after it carries over
                        // into the next parameter unless that parameter sets it again.
                        if (int_xml_root_type == 1) {
                            if (endtext.equalsIgnoreCase("id")) {
                                parameter_id = text.trim();
                            } else if (endtext.equalsIgnoreCase("name")) {
                                parameter_name = text.trim();
                            } else if (endtext.equalsIgnoreCase("unit")) {
                                parameter_unit = text.trim();
                            } else if (endtext.equalsIgnoreCase("type")) {
                                parameter_type = text.trim();
                            } else if (endtext.equalsIgnoreCase("supports_graphics")) {
                                parameter_support_graphics = text.trim();
                            } else if (endtext.equalsIgnoreCase("read_command")) {
                                parameter_read_command = text.trim();
                                // Parameters of the set whose trimmed name is exactly ECU Details
                                // go to ecu_details_list; every other set goes to para_list.
                                if (parameter_set_name.trim().equals("ECU Details")) {
                                    MyApplication.ecu_details_list.add(new Ecu_Details_Object(parameter_set_name, parameter_set_command, parameter_id, parameter_name, parameter_unit, parameter_type, parameter_support_graphics, parameter_read_command));
                                } else {
                                    MyApplication.para_list.add(new Parameter_Set_Object(parameter_set_name, parameter_set_command, parameter_id, parameter_name, parameter_unit, parameter_type, parameter_support_graphics, parameter_read_command));
                                }
                                parameter_id = "";
                                parameter_name = "";
                                parameter_unit = "";
                                parameter_type = "";
                                parameter_support_graphics = "";
                                parameter_read_command = "";
                            }
                        }
                        // In a trouble_codes section the text of a tc element is its description.
                        // For example, <tc code="C">D</tc> adds C to tc_data_code and D to
                        // tc_data_desc at the same index.
                        if (int_xml_root_type == 2) {
                            if (endtext.equalsIgnoreCase("tc")) {
                                str_tc_desc = text.trim();
                                try {
                                    MyApplication.tc_data_code.add(str_tc_code);
                                    MyApplication.tc_data_desc.add(str_tc_desc);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Each cause, remedy, effect, check or step becomes its own object tagged
                        // with the current str_tc_code, so one code can own several entries of
                        // each kind.
                        if (int_xml_root_type == 3) {
                            if (endtext.equalsIgnoreCase("cause")) {
                                str_tc_cause = text.trim();
                                MyApplication.tclist.add(new TCObject(str_tc_code, str_tc_cause));
                            } else if (endtext.equalsIgnoreCase("remedy")) {
                                str_tc_remedy = text.trim();
                                MyApplication.trlist.add(new TRObject(str_tc_code, str_tc_remedy));
                            } else if (endtext.equalsIgnoreCase("effect")) {
                                str_tc_effect = text.trim();
                                MyApplication.telist.add(new TEObject(str_tc_code, str_tc_effect));
                            } else if (endtext.equalsIgnoreCase("check")) {
                                str_tc_check = text.trim();
                                MyApplication.dtcchecklist.add(new DtcCheckObject(str_tc_code, str_tc_check));
                            } else if (endtext.equalsIgnoreCase("step")) {
                                str_tc_step = text.trim();
                                MyApplication.dtcsteplist.add(new DtcStepObject(str_tc_code, str_tc_step));
                            }
                        }
                        // Section 4 completes an adjustment when write_command closes. The min,
                        // max and increment values stay as trimmed strings here.
                        if (int_xml_root_type == 4) {
                            if (endtext.equalsIgnoreCase("id")) {
                                adj_id = text.trim();
                            } else if (endtext.equalsIgnoreCase("name")) {
                                adj_name = text.trim();
                            } else if (endtext.equalsIgnoreCase("unit")) {
                                adj_unit = text.trim();
                            } else if (endtext.equalsIgnoreCase("type")) {
                                adj_type = text.trim();
                            } else if (endtext.equalsIgnoreCase("min_value")) {
                                adj_min = text.trim();
                            } else if (endtext.equalsIgnoreCase("max_value")) {
                                adj_max = text.trim();
                            } else if (endtext.equalsIgnoreCase("increment")) {
                                adj_inc = text.trim();
                            } else if (endtext.equalsIgnoreCase("read_command")) {
                                adj_read = text.trim();
                            } else if (endtext.equalsIgnoreCase("write_command")) {
                                adj_write = text.trim();
                                MyApplication.adjlist.add(new Adj_Object(adj_id, adj_name, adj_unit, adj_type, adj_min, adj_max, adj_inc, adj_read, adj_write));
                                adj_id = "";
                                adj_name = "";
                                adj_unit = "";
                                adj_type = "";
                                adj_min = "";
                                adj_max = "";
                                adj_inc = "";
                                adj_read = "";
                                adj_write = "";
                            }
                        }
                        // In an actuators section only description tags count; each one adds its
                        // trimmed text to act_list.
                        if (int_xml_root_type == 5) {
                            if (endtext.equalsIgnoreCase("description")) {
                                MyApplication.act_list.add(text.trim());
                            }
                        }
                        // Uses the same fields and completion rule as section 1, but records go to
                        // sub_parm_list under the current sub-set name.
                        if (int_xml_root_type == 6) {
                            if (endtext.equalsIgnoreCase("id")) {
                                parameter_id = text.trim();
                            } else if (endtext.equalsIgnoreCase("name")) {
                                parameter_name = text.trim();
                            } else if (endtext.equalsIgnoreCase("unit")) {
                                parameter_unit = text.trim();
                            } else if (endtext.equalsIgnoreCase("type")) {
                                parameter_type = text.trim();
                            } else if (endtext.equalsIgnoreCase("supports_graphics")) {
                                parameter_support_graphics = text.trim();
                            } else if (endtext.equalsIgnoreCase("read_command")) {
                                parameter_read_command = text.trim();
                                MyApplication.sub_parm_list.add(new Sub_Set_Object(MyApplication.str_sub_name, parameter_id, parameter_name, parameter_unit, parameter_type, parameter_support_graphics, parameter_read_command));
                                parameter_id = "";
                                parameter_name = "";
                                parameter_unit = "";
                                parameter_type = "";
                                parameter_support_graphics = "";
                                parameter_read_command = "";
                            }
                        }
                        // The closing type tag completes a freeze-frame entry, so type must come
                        // last of its four fields.
                        if (int_xml_root_type == 7) {
                            if (endtext.equalsIgnoreCase("id")) {
                                freeze_id = text.trim();
                            } else if (endtext.equalsIgnoreCase("name")) {
                                freeze_name = text.trim();
                            } else if (endtext.equalsIgnoreCase("unit")) {
                                freeze_unit = text.trim();
                            } else if (endtext.equalsIgnoreCase("type")) {
                                freeze_type = text.trim();
                                MyApplication.freezelist.add(new Freeze_Object(freeze_id, freeze_name, freeze_unit, freeze_type));
                                freeze_id = "";
                                freeze_name = "";
                                freeze_unit = "";
                                freeze_type = "";
                            }
                        }
                        // The closing name tag completes a bitext entry. For example, id 3
                        // followed by name X inside bitext_set S adds an object with S, 3 and X.
                        if (int_xml_root_type == 8) {
                            if (endtext.equalsIgnoreCase("id")) {
                                bitext_id = text.trim();
                            } else if (endtext.equalsIgnoreCase("name")) {
                                bitext_name = text.trim();
                                MyApplication.bitextlist.add(new Bitext_Object(bitext_set, bitext_id, bitext_name));
                                bitext_id = "";
                                bitext_name = "";
                            }
                        }
                        // Trouble-shooting values stay in the static fields until remedy closes,
                        // and then every one of them is set back to empty.
                        if (int_xml_root_type == 9) {
                            if (endtext.equalsIgnoreCase("id")) {
                                tsg_id = text.trim();
                            } else if (endtext.equalsIgnoreCase("complaint")) {
                                tsg_name = text.trim();
                            } else if (endtext.equalsIgnoreCase("platform")) {
                                tsg_platform = text.trim();
                            } else if (endtext.equalsIgnoreCase("type")) {
                                tsg_type = text.trim();
                            } else if (endtext.equalsIgnoreCase("model")) {
                                tsg_model = text.trim();
                            } else if (endtext.equalsIgnoreCase("chasis")) {
                                tsg_chasis = text.trim();
                            } else if (endtext.equalsIgnoreCase("check")) {
                                tsg_check = text.trim();
                            } else if (endtext.equalsIgnoreCase("remedy")) {
                                tsg_remedy = text.trim();
                                tsg_id = "";
                                tsg_name = "";
                                tsg_platform = "";
                                tsg_type = "";
                                tsg_model = "";
                                tsg_chasis = "";
                                tsg_check = "";
                                tsg_remedy = "";
                            }
                        }
                        break;
                    default:
                        break;
                }
                if (flag_while_exit == 1) {
                    break;
                }
                // next() moves to the following event, and the loop ends when it reaches
                // END_DOCUMENT.
                event = myparser.next();
            }

            // After parsing, one line naming the configuration goes to the module. flag_ecu 3 and
            // 7 use fixed prefixes, and every other value uses the ecu element's command. With
            // command X, vehicle V and location L the line is X-V@L followed by CR LF, encoded
            // with the platform default charset.
            try {
                if (MyApplication.flag_ecu == 3) {
                    byte[] byte_cmd = ("$ECU3-" + MyApplication.str_ecu_vehicle + "@" + MyApplication.str_device_location + "\r\n").getBytes();
                    MyApplication.outputStream.write(byte_cmd);
                    MyApplication.outputStream.flush();
                } else if (MyApplication.flag_ecu == 7) {
                    byte[] byte_cmd = ("$ECU7-" + MyApplication.str_ecu_vehicle + "@" + MyApplication.str_device_location + "\r\n").getBytes();
                    MyApplication.outputStream.write(byte_cmd);
                    MyApplication.outputStream.flush();
                } else {
                    byte[] byte_cmd = (str_ecu_command + "-" + MyApplication.str_ecu_vehicle + "@" + MyApplication.str_device_location + "\r\n").getBytes();
                    MyApplication.outputStream.write(byte_cmd);
                    MyApplication.outputStream.flush();
                }
                // On success, only the selection dialog is dismissed here.
                try {
                    alert.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // Any failure while writing, including a null output stream, dismisses both the
                // selection dialog and the progress dialog and shows a toast asking the user to
                // connect.
                e.printStackTrace();
                try {
                    alert.dismiss();
                }catch (Exception k){
                    k.printStackTrace();
                }
                try {
                    MyApplication.pd.dismiss();
                }catch (Exception k){
                    k.printStackTrace();
                }
                // Uses the static context, which belongs to the most recently constructed adapter.
                Toast.makeText(context, "Please Connect to Module", Toast.LENGTH_SHORT).show();
            }
        } catch (XmlPullParserException e) {
            // A parse or read error ends the load after printing, and no command line is sent.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives the AES key, prepares the cipher and lets readMyCiphered decrypt and parse aFile. It
     * returns true only if all of that finishes without throwing; any exception, including a
     * failed key setup, is swallowed and yields false. Parse and read errors are caught inside
     * load_ecu, so they still give true.
     */
    private boolean decryptMyXML(InputStream aFile)
    {
        boolean res = false;
        try
        {

            // The passphrase is encoded as UTF-8 before hashing, so the derived key depends on
            // that encoding.
            byte[] key = ("KEY_PLACEHOLDER").getBytes("UTF-8");

            // AES-128 key: first 16 bytes of the SHA-1 digest of the passphrase
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            key = sha.digest(key);
            byte[] newKey = new byte[16];
            System.arraycopy(key, 0, newKey, 0, 16);

            SecretKeySpec secKey = new SecretKeySpec(newKey, "AES");

            // CBC with PKCS5 padding. The final block and the padding check are handled only when
            // the decrypting stream reaches the end of its input.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Parsing happens inside this call, so by the time it returns the shared lists have
            // been refilled and the command has been sent.
            readMyCiphered(cipher,secKey,aFile);
            res = true;
        }
        catch (Exception e) {

        }
        return res;
    }

    private static void readMyCiphered( Cipher cipher, SecretKeySpec key, InputStream aFileIn ) throws InvalidKeyException, IOException, InvalidAlgorithmParameterException {

        // The IV is a new 16-byte array of zeros, matching the AES block size. The first block
        // decrypts correctly only if the same IV was used for encryption.
        IvParameterSpec CBC_SALT = new IvParameterSpec(new byte[16]);
        cipher.init(Cipher.DECRYPT_MODE,key,CBC_SALT);

        // Bytes are decrypted as the parser pulls them, so the plaintext is never held in full.
        CipherInputStream cin = new CipherInputStream(aFileIn, cipher);
        // Replaces the static stream that load_ecu reads, so load_ecu parses the decrypted XML
        // instead of the raw resource bytes.
        inputstream = cin;
        load_ecu();
        // Closing the cipher stream also closes the resource stream it wraps. This line runs only
        // if load_ecu returns normally.
        cin.close();
    }

}
