/*
 * Holds seven strings for one sub-set entry, copied as given by the constructor without checks and
 * left package-private for direct reads.
 */
package in.brarovia.diangle;

public class Sub_Set_Object {

    String str_sub_set_name;
    String str_id;
    String str_name;
    String str_unit;
    String str_type;
    String str_support_graphics;
    String str_read;

    public Sub_Set_Object(String str_sub_set_name, String str_id, String str_name, String str_unit, String str_type, String str_support_graphics, String str_read) {
        this.str_sub_set_name = str_sub_set_name;
        this.str_id = str_id;
        this.str_name = str_name;
        this.str_unit = str_unit;
        this.str_type = str_type;
        this.str_support_graphics = str_support_graphics;
        this.str_read = str_read;
    }
}
