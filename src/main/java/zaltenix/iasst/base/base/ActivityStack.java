/*
 * Keeps a process-wide list of live activities behind one eagerly created instance, so that
 * finishAll can close every registered activity at once.
 */
package zaltenix.iasst.base.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
   private ActivityStack(){}
   private static ActivityStack instance=new ActivityStack();
   private static List<Activity> activities=new ArrayList<>();
   public static ActivityStack getInstance(){
       return instance;
   }

   public void register(Activity activity){
       activities.add(activity);
   }

    public void unregister(Activity activity){
        activities.remove(activity);
    }

    /**
     * Finishes every non-null entry in registration order and then clears the list, so a later
     * unregister call from BaseActivity.onDestroy finds nothing to remove.
     */
    public void finishAll(){
        int size=activities.size();
        for(int i=0;i<size;i++){
            if(activities.get(i)!=null){
                activities.get(i).finish();
            }
        }
        activities.clear();
    }
}
