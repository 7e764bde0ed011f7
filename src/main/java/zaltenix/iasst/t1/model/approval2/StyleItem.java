/*
 * Parses one style entry written as comma-separated key=value pairs, for example
 * name=x,color=#FF0000, into a name and two color ints.
 */
package zaltenix.iasst.t1.model.approval2;

import android.graphics.Color;

public class StyleItem {
    public String name;
    public int color = 0;
    public int backgroundColor = 0;

    /**
     * Keys other than name, color and background-color are ignored. color and backgroundColor stay
     * 0 when absent.
     */
    public StyleItem(String txt) {
        String[] parties = txt.split(",");
        for (int index = 0; index < parties.length; index++) {
            String[] values = parties[index].split("=");
            if (values[0].equals("name"))
                name = values[1];
            else if (values[0].equals("color"))
                color = parseColor(values[1]);
            else if (values[0].equals("background-color"))
                backgroundColor = parseColor(values[1]);
        }
    }

    /**
     * Uses Color.parseColor, so #FF0000 becomes 0xFFFF0000. A null or unparsable value gives 0,
     * the same as an absent color.
     */
    private int parseColor(String value) {
        int result = 0;
        if(value != null) {
            try {
                result = Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
