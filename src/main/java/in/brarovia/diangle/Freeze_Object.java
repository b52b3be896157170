/*
 * One entry of the freeze frame list. FreezeFrame shows its name and unit beside the value.
 */
package in.brarovia.diangle;

public class Freeze_Object {

    String str_id;
    String str_name;
    String str_unit;
    String str_type;

    public Freeze_Object(String str_id, String str_name, String str_unit, String str_type) {
        this.str_id = str_id;
        this.str_name = str_name;
        this.str_unit = str_unit;
        this.str_type = str_type;
    }
}
