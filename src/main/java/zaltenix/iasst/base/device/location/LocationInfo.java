package zaltenix.iasst.base.device.location;

import java.util.ArrayList;
import java.util.List;

/**
 * A located position and its address; children holds nearby places when they were asked for.
 */
public class LocationInfo {
    public String title = "";
    public String address = "";
    public double latitude;
    public double longitude;
    /**
     * Never null. It stays empty unless nearby places were asked for and found.
     */
    public List<LocationInfo> children = new ArrayList<>();
}
