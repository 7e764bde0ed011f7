/*
 * Shows a Base64-encoded image in the index ad area and hides it again after a given number of
 * seconds using a delayed task. The constructor must receive the root view that holds both ad
 * widgets.
 */
package zaltenix.iasst.t1.view.Index;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import zaltenix.iasst.base.AppHelper;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;

public class AdBanner {
	View adView;
	ImageView adImage;

	public AdBanner(View rootView){
		adView  = rootView.findViewById(R.id.view_index_adview);
		adImage = (ImageView)rootView.findViewById(R.id.view_index_adimage);

	}

	public void showAd(int seconds, String imageString){
		// Any failure in decoding or display is caught and only printed, which leaves the ad area
		// as it was. The delay is seconds times 1000, so 5 gives 5000 ms.
		try{
			byte[] decodedString = Base64.decode(imageString, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			adImage.setImageBitmap(bitmap);
			adView.setVisibility(View.VISIBLE);

			AppHelper.runDelayed(new TaskScheduler(){
				@Override
				public void onTick(){
					hideAd();
				}
			}, seconds * 1000);
		} catch(Exception e){
			e.printStackTrace();
		}

	}

	public void hideAd() {
		adView.setVisibility(View.GONE);
	}
}
