package in.brarovia.diangle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of name, value and unit for the display screens. The value list may be shorter than the
 * names while the module has not answered yet.
 */
public class SingleDisplayAdapter extends ArrayAdapter<String> {

    ArrayList<String> list_value;
    ArrayList<String> list_unit;

    public SingleDisplayAdapter(Context context, ArrayList<String> list_name, ArrayList<String> list_value, ArrayList<String> list_unit) {
        super(context, R.layout.single_display_row, R.id.tv_name, list_name);
        this.list_value = list_value;
        this.list_unit = list_unit;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        String str_value = position < list_value.size() ? list_value.get(position) : "";
        ((TextView) row.findViewById(R.id.tv_value)).setText((str_value + " " + list_unit.get(position)).trim());
        return row;
    }
}
