/*
 * Bridges AdMob custom-event banner requests to the Inneractive SDK. requestBannerAd builds an
 * Inneractive listener that reports outcomes to AdMob, chooses size parameters, creates a new
 * banner view and attaches it to a wrapper layout found in the current activity. When the SDK
 * reports a real ad, the view is detached again and passed to AdMob. A default ad or a failure
 * also detaches it and reports a failure. iaDestroy and destroy release the view, and destroy also
 * drops the wrapper and the listener.
 */
package com.quanerex.ads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.inneractive.api.ads.InneractiveAd;
import com.inneractive.api.ads.InneractiveAd.IaAdType;
import com.inneractive.api.ads.InneractiveAd.IaOptionalParams;
import com.inneractive.api.ads.InneractiveAdListener;
import com.quanerex.scrabble.classicwordsplus.GameActivity;
import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.classicwordsplus.WelcomeActivity;

import java.util.Hashtable;

public class CustomInneractiveAdForAdMobMediation implements CustomEventBanner {
	  public static final boolean  DUMMY_CONSTANT =true;
	  
	  private static final String INNERACTIVE_KEY = "YOUR_INNERACTIVE_APP_ID";
	  private InneractiveAdListener mListener;
	  static String IA_LOG = "Inneractive";
	  
	  /**
	   * The banner of the latest request; replaced on each request and set to null by iaDestroy.
	   */
	  InneractiveAd adView;
	  /**
	   * Wrapper layout that holds the banner while it loads; null when the activity is neither
	   * WelcomeActivity nor GameActivity, or when its wrapper view is not found.
	   */
	  private RelativeLayout mllayout;
	    
	  /**
	   * Removes the first InneractiveAd child from the wrapper, by index, only when the wrapper is
	   * the banner's parent. The reference is then dropped in every case, so a banner whose parent
	   * is some other view is forgotten but left attached.
	   */
	  public void iaDestroy() {
			Log.d(IA_LOG, "InneractiveBanner - iaDestroy");
				if (adView != null) {
			    Log.d(IA_LOG, "InneractiveBanner - adView.getParent()=" + adView.getParent());
				if (mllayout == adView.getParent()) {
					if (mllayout != null) {
                        int  adViewTemporaryIndex = -1;
				          for (int i = 0; i < mllayout.getChildCount(); i++) {
				            if (mllayout.getChildAt(i) instanceof InneractiveAd) {
                               adViewTemporaryIndex = i;
                               Log.d(IA_LOG, "InneractiveBanner - an adView was found");
                               break;
                            }
				          }
                             mllayout.removeViewAt(adViewTemporaryIndex);
                          Log.d(IA_LOG, "InneractiveBanner - removed the adView from hierarchy!");
                    }
                  }
                   }
                   adView = null;
                   }
		

	/**
	 * Detaches the banner from whatever parent it has so it can be added elsewhere, since an
	 * Android view can have only one parent. Any exception is logged and ignored.
	 */
	final void removeSelfFromHierarchy() {
			try {
				if (adView!=null && adView.getParent() != null) {
					Log.d(IA_LOG, "InneractiveBanner - removeSelfFromHierarchy");
                    ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    } catch (Exception e) {
                    Log.d(IA_LOG, "InneractiveBanner - Inneractive ad view does not exist in views hierarchy");
                    }
	  }

	@Override
	public void requestBannerAd(final CustomEventBannerListener listener,
					final Activity activity, String label, String serverParameter, AdSize adSize,
					MediationAdRequest request, Object customEvent) {
	    // Built before the banner because the InneractiveAd constructor receives it.
	    mListener = new InneractiveAdListener() {
	    @Override
        public void onIaDefaultAdReceived() {
        // A default ad counts as no fill: the banner is detached and AdMob is told the request
        // failed.
        Log.d(IA_LOG, "InneractiveBanner - onIaDefaultAdReceived");
        removeSelfFromHierarchy();
        listener.onFailedToReceiveAd();
        }

        @Override
        public void onIaAdFailed() {
        Log.d(IA_LOG, "InneractiveBanner - onIaAdFailed");
        removeSelfFromHierarchy();
        listener.onFailedToReceiveAd();
        }

        @Override
        public void onIaAdExpandClosed() {
        Log.d(IA_LOG, "InneractiveBanner - onIaAdExpandClosed");
        }

        @Override
        public void onIaAdExpand() {
        Log.d(IA_LOG, "InneractiveBanner - onIaAdExpand");
        }

        @Override
        public void onIaAdReceived() {
        Log.d(IA_LOG, "InneractiveBanner - onIaAdReceived");
        // Detaches the banner from the loading wrapper before AdMob adds it to its own layout.
        removeSelfFromHierarchy();
        listener.onReceivedAd(adView);
        }

        @Override
        public void onIaAdClicked() {
        Log.d(IA_LOG, "InneractiveBanner - onIaAdClicked");
        // A click is reported as a click, a screen opening and leaving the app, in that order.
        listener.onClick();
        listener.onPresentScreen();
        listener.onLeaveApplication();
        }

        @Override
        public void onIaAdResize() {
        Log.d(IA_LOG, "InneractiveBanner - onIaAdResize");
        }

        @Override
        public void onIaAdResizeClosed() {
        	Log.d(IA_LOG, "InneractiveBanner - onIaAdResizeClosed");
        }
        };
				 
	
           // build the request
        Hashtable<InneractiveAd.IaOptionalParams, String> extraParams = new Hashtable<InneractiveAd.IaOptionalParams, String>();
        // IAB_BANNER asks for 468x60 and IAB_LEADERBOARD for 728x90; for any other size no size
        // parameters are sent.
        if (adSize == AdSize.IAB_BANNER) {
          extraParams.put(IaOptionalParams.Key_OptionalAdHeight, "60");
          extraParams.put(IaOptionalParams.Key_OptionalAdWidth, "468");
          } else if (adSize == AdSize.IAB_LEADERBOARD) {
          extraParams.put(IaOptionalParams.Key_OptionalAdHeight, "90");
          extraParams.put(IaOptionalParams.Key_OptionalAdWidth, "728");
          }
          // A banner left from an earlier request is released before it is replaced.
          if (adView!=null) {
        	  iaDestroy();
          }
          adView = new InneractiveAd(activity, INNERACTIVE_KEY, IaAdType.Banner, 0, extraParams, mListener);
          mllayout= null;
  
          // The wrapper is chosen by activity type: adViewWrapper in WelcomeActivity,
          // layout_ads_and_def in GameActivity.
          if (activity instanceof WelcomeActivity) {
        	  mllayout = (RelativeLayout) ((WelcomeActivity) activity).findViewById(R.id.adViewWrapper);
          } else if (activity instanceof GameActivity) {
    		   mllayout = (RelativeLayout) ((GameActivity) activity).findViewById(R.id.layout_ads_and_def);
          }
          
          //verify mllayout is non-null
          if (mllayout==null) {
          Log.e("INNERACTIVE", "Failed to find the wrapper view");
          // Without a wrapper the banner is never attached, and the request fails at once.
          listener.onFailedToReceiveAd();
          } else {
          LayoutParams adViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
          // The banner stays here until a listener callback detaches it or iaDestroy removes it.
          mllayout.addView(adView, adViewParams);
          }
	}
	
    
	 @Override
	  public void destroy()
	  {
		 // Detaches the view and lets go of it, its listener and the activity's wrapper.
		 Log.d(IA_LOG, "InneractiveBanner - destroy");
		 iaDestroy();
		 mListener = null;
		 mllayout = null;
	  }
	

}
