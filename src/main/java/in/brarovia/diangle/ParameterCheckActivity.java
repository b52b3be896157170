/*
 * Lists the distinct parameter names from MyApplication.para_list (flag_obd 0) or para_list_obd
 * (flag_obd 1) as a multi-select list. Each tap recounts the checked rows and warns when more than
 * 10 are checked. The tick menu action records the checked positions in
 * MyApplication.parameter_set_check and opens ParameterCheckDisplayActivity only when 1 to 10 rows
 * are checked. The stored values are positions in parameter_name_check_list, the list backing the
 * adapter.
 */
package in.brarovia.diangle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ParameterCheckActivity extends AppCompatActivity
{
    Toolbar toolbar;
    Context context;
    ListView listview;
    String parameter_item[];
    /**
     * Static, so this flag survives between launches; the tick handler resets it, but the row
     * click handler only sets it.
     */
    private static boolean listchecked = false;
    Snackbar snackbar;
    private View parentview;
    /**
     * Static count of checked rows, recomputed from zero by both the click and tick handlers.
     */
    private static int check_count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parameter_check);
        context = this;

        parentview = findViewById(R.id.activity_parameter_check);

        //Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar_pc);
        setSupportActionBar(toolbar);

        // The action bar title is cleared, and the toolbar title color has alpha 00, making it
        // fully transparent, so only the subtitle is visible.
        getSupportActionBar().setTitle(null);
        try
        {
            toolbar.setTitle("TDS");
            toolbar.setTitleTextColor(Color.parseColor("#00FFFFFF"));
            toolbar.setSubtitle("Parameter Selection");
            toolbar.setSubtitleTextColor(Color.parseColor("#33cccc"));
        }
        catch (Exception e){e.printStackTrace();}

        // Cleared before rebuilding so reopening the screen does not duplicate names; the contains
        // check keeps the first occurrence, e.g. names A, B, A give [A, B].
        MyApplication.parameter_name_check_list.clear();
        listview = (ListView) findViewById(R.id.listview_pc);

        // With any flag value other than 0 or 1, no adapter is set.
        if(MyApplication.flag_obd==0)
        {
            for (Parameter_Set_Object m : MyApplication.para_list)
            {
                if (!MyApplication.parameter_name_check_list.contains(m.str_name))
                {
                    MyApplication.parameter_name_check_list.add(m.str_name);
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.parameter_check_list_item, MyApplication.parameter_name_check_list);
            listview.setAdapter(adapter);
            listview.setItemsCanFocus(false);
            // Multiple choice mode makes isItemChecked report each row's toggled state.
            listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        else if(MyApplication.flag_obd==1)
        {
            for (Parameter_Set_Object m : MyApplication.para_list_obd)
            {
                if (!MyApplication.parameter_name_check_list.contains(m.str_name))
                {
                    MyApplication.parameter_name_check_list.add(m.str_name);
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.parameter_check_list_item, MyApplication.parameter_name_check_list);
            listview.setAdapter(adapter);
            listview.setItemsCanFocus(false);
            listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        }

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Runs after ListView has toggled the tapped row, so the count includes this tap;
                // checking an 11th row shows the warning but leaves the row checked.
                check_count=0;

                // Every tap drops indices saved by an earlier tick; only the tick handler refills
                // the list.
                MyApplication.parameter_set_check.clear();

                for (int i = 0; i < listview.getAdapter().getCount(); i++)
                {
                    if (listview.isItemChecked(i))
                    {
                        listchecked=true;
                        check_count++;
                    }
                }

                if (listchecked)
                {
                    if(check_count>10)
                    {
                        // Snackbar.make is static, so this call goes through the class whatever
                        // the field holds.
                        snackbar.make(parentview, "Maximum 10 parameter can be selected", Snackbar.LENGTH_LONG).show();
                    }

                }

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.tick, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_tick)
        {
            try
            {
                // Both are reset before recounting so state from earlier taps or launches does not
                // carry over.
                check_count=0;
                listchecked=false;

                MyApplication.parameter_set_check.clear();

                for (int i = 0; i < listview.getAdapter().getCount(); i++)
                {
                    if (listview.isItemChecked(i))
                    {
                        listchecked=true;
                        check_count++;

                        // Each checked row's index is stored as text, e.g. rows 1 and 4 give
                        // ["1","4"].
                        MyApplication.parameter_set_check.add(String.valueOf(i));
                    }
                }

                if (listchecked)
                {
                    // With more than 10 checked, the warning shows and no activity starts, though
                    // the indices stay in parameter_set_check.
                    if(check_count>10)
                    {
                        snackbar.make(parentview, "Maximum 10 parameter can be selected", Snackbar.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent i = new Intent(this, ParameterCheckDisplayActivity.class);
                        // Cleared before leaving so the static flag starts false when this screen
                        // is next used.
                        listchecked = false;
                        startActivity(i);
                    }
                }
                else
                {
                    if(listchecked==false)
                    {
                        snackbar.make(parentview, "Please select parameters", Snackbar.LENGTH_LONG).show();
                    }
                }


            }
            catch (Exception e){e.printStackTrace();}

            // Consumes the tick action; any other menu item goes to the superclass.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
