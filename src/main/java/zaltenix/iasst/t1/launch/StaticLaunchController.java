/*
 * Launch flow whose native fallback opens StaticIndexController pages.
 */
package zaltenix.iasst.t1.launch;

public class StaticLaunchController extends LaunchController {
    @Override
    protected IndexController createIndexController() {
        return new StaticIndexController();
    }
}
