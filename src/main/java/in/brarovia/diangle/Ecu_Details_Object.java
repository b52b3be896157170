package in.brarovia.diangle;

/**
 * A parameter of the "ECU Details" set: the same fields as any other parameter.
 */
public class Ecu_Details_Object extends Parameter_Set_Object {

    public Ecu_Details_Object(String str_parameter_set_name, String str_parameter_set_command, String str_id, String str_name, String str_unit, String str_type, String str_support_graphics, String str_read) {
        super(str_parameter_set_name, str_parameter_set_command, str_id, str_name, str_unit, str_type, str_support_graphics, str_read);
    }
}
