/*
 * Bridges AdMob custom-event banner requests to the Amazon ad SDK. requestBannerAd registers the
 * app key passed as the server parameter and picks an Amazon size from the AdMob size. It then
 * builds an AdLayout anchored bottom-center and starts the load, with a listener that forwards
 * Amazon callbacks to the AdMob listener. The layout is kept in a field so destroy can release it;
 * destroy does nothing if no request was made.
 */
package com.quanerex.ads;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class CustomAmazonAdForAdMobMediation implements CustomEventBanner  {
	  public static final boolean  DUMMY_CONSTANT =true;
	  
	  /**
	   * Replaced by each requestBannerAd call, and read by the load callback and by destroy.
	   */
	  AdLayout _amazonAdLayout;
	  
	  
	  @Override
	  public void requestBannerAd(final CustomEventBannerListener listener,final Activity activity, String label,
	      String serverParameter, AdSize adSize, MediationAdRequest request, Object customEvent) 
	  {
		 	AdRegistration.setAppKey( serverParameter );//THIS IS THE APP KEY
		 	
		 	AdRegistration.enableLogging( false );
		 	AdRegistration.enableTesting( false );//false for live ads
		 	com.amazon.device.ads.AdSize amazonAdSize;
	    // Three AdMob sizes are mapped: BANNER to 320x50, IAB_BANNER to 600x90 and IAB_LEADERBOARD
	    // to 728x90. Any other size falls back to 320x50.
	    if (adSize.equals(AdSize.BANNER)) {
	    	amazonAdSize = com.amazon.device.ads.AdSize.SIZE_320x50;
	    } else if (adSize.equals(AdSize.IAB_BANNER)) {
	    	amazonAdSize = com.amazon.device.ads.AdSize.SIZE_600x90;
	    } else if (adSize.equals(AdSize.IAB_LEADERBOARD)) {
			amazonAdSize = com.amazon.device.ads.AdSize.SIZE_728x90;
	    } else {
	    	amazonAdSize = com.amazon.device.ads.AdSize.SIZE_320x50;
	    }
	    Log.i("AMAZON ADS","Amazon ad size=" + amazonAdSize.toString());
	    _amazonAdLayout = new AdLayout(activity,amazonAdSize);

	    LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.BOTTOM|Gravity.CENTER);
	   
	 // Sets the listener so this class is notified when an ad is loaded.  
	   _amazonAdLayout.setLayoutParams(params);
	    // An expansion is reported as a click that opens a full screen, while collapse and
	    // dismissal both report the screen closed.
	    _amazonAdLayout.setListener(new AdListener() {
	        @Override
	        public void onAdExpanded(Ad ad) {
		 	   listener.onClick();
		 	   listener.onPresentScreen();
		 	   
	        }

	        @Override
	        public void onAdFailedToLoad(Ad view, AdError error) {
	            listener.onFailedToReceiveAd();
	        	  
	        }

	        @Override
	        public void onAdLoaded(Ad view, AdProperties adProperties) {
	        	
	        	 // Hands the Amazon layout itself to AdMob as the banner view.
	        	 listener.onReceivedAd(_amazonAdLayout);
	        	
	        }

	        @Override
	        public void onAdCollapsed(Ad ad) {
	        	
	        	   listener.onDismissScreen();
	        	   
	        }

	        @Override
	        public void onAdDismissed(Ad ad) {
	        	 listener.onDismissScreen();
	        	
	        }
	    });
	    
	 	    AdTargetingOptions targetingOptions = new AdTargetingOptions();

	 	    // The load is asynchronous, with default targeting; its outcome arrives only through
	 	    // the listener set above, so that listener must be in place first.
	 	    _amazonAdLayout.loadAd( targetingOptions );

	  }

	 	
	  @Override
	  public void destroy()
	  {
		  if (_amazonAdLayout!=null)
		  {
			  // Collapses any expanded ad before the layout is destroyed.
			  _amazonAdLayout.collapseAd();
		     _amazonAdLayout.destroy();
		  }
	  }
	

}
