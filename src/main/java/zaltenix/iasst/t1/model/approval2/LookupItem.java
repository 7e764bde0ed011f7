/*
 * Pairs a lookup's name with its short name.
 */
package zaltenix.iasst.t1.model.approval2;

public class LookupItem {

    public String name;

    public String shortName;

    public LookupItem(String name, String shortName){
        this.name = name;
        this.shortName = shortName;
    }

}
