/*
 * Splash screen that runs startup work and then opens HomeActivity, passing along any images
 * another app shared into this one. onCreate starts an async read of the home config and bumps a
 * launch counter. initListeners starts a worker thread for media, layout, restore and billing
 * setup. onResume posts the splash timeout. The worker thread and the handler runnables each set a
 * volatile flag and call tryProceed. Home opens only once loadingDone, splashTimerDone and
 * canProceed are all true, and the synchronized openHome guard makes sure it opens once.
 */
package com.LorreLio.potobase.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseActivity;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.base.ResourceUtils;
import com.LorreLio.potobase.config.AppStateHolder;
import com.LorreLio.potobase.entity.ImageEntity;
import com.LorreLio.potobase.event.AdDismissedEvent;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.home.view.activity.HomeActivity;
import com.LorreLio.potobase.home.viewmodel.HomeConfigEntity;
import com.LorreLio.potobase.postcard2.model.PostCardDownloadEntity;
import com.LorreLio.potobase.postcard2.model.PostTagUtils;
import com.LorreLio.potobase.postcard2.viewmodel.PostCardApi;
import com.LorreLio.potobase.service.MediaUpdateService;
import com.LorreLio.potobase.utils.AppUtils;
import com.LorreLio.potobase.utils.ad.AdUtil;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;
import com.LorreLio.potobase.utils.billing.BillingManager;
import com.LorreLio.potobase.utils.cache.ExifUtils;
import com.LorreLio.potobase.utils.cache.PhotoFileManager;
import com.LorreLio.potobase.utils.network.MaterialDataManager;
import com.LorreLio.potobase.utils.newsvg.LayoutConfigManager;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class LogoActivity extends BaseActivity {
    /**
     * Static, so other code can read it. Set in onPause and cleared in onResume; the ad completion
     * callback and tryProceed read it.
     */
    public static boolean paused;
    /**
     * Key under which PostTagUtils keeps the ids of downloaded postcards; syncDownloadedPostcards
     * reads and rewrites it.
     */
    private final String downloadedKey = "Downloaded";
    /**
     * Set inside the synchronized openHome so a second tryProceed caller returns without starting
     * HomeActivity again.
     */
    boolean homeLaunched;
    private TextView logText;
    private View actionButton;
	/**
	 * Volatile because the worker thread and the main-thread handler runnables write these, and
	 * tryProceed reads them from either thread. Unset flags start as false.
	 */
	private volatile boolean loadingDone, splashTimerDone, adTimerDone = false, adReady = false;
    private AdUtil.AdListener2 adListener;
	/**
	 * Marks the splash delay as elapsed and retries the launch check; onResume posts it.
	 */
	private Runnable splashTimeoutTask = new Runnable() {
		
		@Override
		public void run() {
			splashTimerDone = true;
			tryProceed();
		}
	};
    
	/**
	 * Marks the ad wait as over so canProceed can pass even without an ad.
	 */
	private Runnable adTimeoutTask = new Runnable() {
		
		@Override
		public void run() {
			adTimerDone = true;
			tryProceed();
		}
	};
	
	/**
	 * Read by canProceed and tryProceed to choose between the ad path and the plain path.
	 */
	private boolean firstHome = true;
	
	/**
	 * ArrayList of images from other apps
	 */
    private ArrayList<ImageEntity> sharedImages = null;


    @Override
    protected void initViews() {
        setContentView(R.layout.activity_logo);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// Started before super.onCreate; the read runs on an io thread, so it does not hold up the
    	// layout.
    	loadHomeConfig();
        SharedPreferences pre = ResourceUtils.getPreferences("setting");
        // Launch counter: a missing value counts as 0, so the first launch stores 1.
        int count = pre.getInt("key_start_app_count", 0);
        pre.edit().putInt("key_start_app_count", count + 1).apply();
        
        super.onCreate(savedInstanceState);
        
        onTemplateShown();
	}
    
    private void onTemplateShown() {
    	// Only logs the consent status or failure reason; nothing else here depends on the result.
    	ConsentInformation.getInstance(self).requestConsentInfoUpdate(new String[] { "" }, new ConsentInfoUpdateListener() {
			
			@Override
			public void onFailedToUpdateConsentInfo(String reason) {
				Log.e("msc", "" + reason);
				
			}
			
			@Override
			public void onConsentInfoUpdated(ConsentStatus status) {
				Log.e("msc", "" + status.name());
			}
		});
	}


	@Override
    protected void initData() {
        logText = (TextView) findViewByRes(R.id.logtext);
        actionButton = findViewByRes(R.id.btn);
        // Both views stay hidden for the whole splash.
        actionButton.setVisibility(View.GONE);

        logText.setVisibility(View.GONE);
    }


    @Override
    protected void onPause() {
    	super.onPause();
        paused = true;
    }


    @Override
    protected void onDestroy() {
    	onTemplateHidden();
        super.onDestroy();
    }
    
    private void onTemplateHidden() {
    	// Detaches only when the slot still holds this activity's listener, so a listener set by
    	// another screen is left in place.
    	if (AdUtil.getAdSlotD().getAdListener() != null && AdUtil.getAdSlotD().getAdListener().equals(adListener))
    		AdUtil.getAdSlotD().setAdListener((Context) self, (AdUtil.AdListener2) null);

	}

	/**
	 * Obtain the array images from other apps
	 */
    private ArrayList<ImageEntity> getSharedImages() {
    	
    	// Stays null unless the intent is a share of an image MIME type; for example, ACTION_SEND
    	// with "image/png" goes to parseSingleImage.
    	ArrayList<ImageEntity> results = null;
    	
    	Intent intent = getIntent();
    	String action = intent.getAction();
    	  String type = intent.getType();
    	  if (Intent.ACTION_SEND.equals(action) && type != null) {
    	   if (type.startsWith("image/")) {
    	    results = parseSingleImage(intent);
    	   }
    	  } 
    	  else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
    		  if (type.startsWith("image/")) {
    			  results = parseMultipleImages(intent);
    		  }
    	  }
    	  
    	  return results;
	}


	/**
	 * Turns the single EXTRA_STREAM uri into a one-element list, or returns null when there is no
	 * uri. It tries to resolve the uri to a real file so that the size and path can be read.
	 */
	ArrayList<ImageEntity> parseSingleImage(Intent intent) {
		ArrayList<ImageEntity> images = null;
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		File file = null;
		if (imageUri != null) {
			if (imageUri.getScheme() != null) {
				// A content uri is resolved through the MediaStore DATA column. If the cursor is
				// empty or the column is missing, the exception is caught and file stays null.
				if (ContentResolver.SCHEME_CONTENT.equals(imageUri.getScheme())) {
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					try {
						Cursor cursor = managedQuery(imageUri, filePathColumn, null, null, null);
						int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String filePath = cursor.getString(columnIndex);
						file = new File(filePath);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				} else if (ContentResolver.SCHEME_FILE.equals(imageUri.getScheme())) {
					file = new File(imageUri.getPath());
				} else {
					// File(URI) accepts only absolute "file" uris; any other scheme throws
					// IllegalArgumentException, which leaves file null.
					try {
						URI uri = new URI(imageUri.toString());
						file = new File(uri);
					} catch (URISyntaxException | IllegalArgumentException ex) {
						ex.printStackTrace();
					}
				}

			} else {
				try {
					// With no scheme, the uri string is used directly as a file path.
					file = new File(imageUri.toString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			long createTime = System.currentTimeMillis();
			// -1 marks an unknown size when there is no file; a failed decode also leaves
			// outWidth/outHeight at -1.
			int imgWidth = -1;
			int imgHeight = -1;
			if (file != null) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Reads only the image bounds, without allocating pixels.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
				imgWidth = opts.outWidth;
				imgHeight = opts.outHeight;
				// For a 90 or 270 degree EXIF rotation the sides are swapped, so a 4000x3000 photo
				// rotated 90 is stored as 3000x4000.
				if (ExifUtils.getRotationDegree(file.getPath()) % 180 != 0) {
					imgWidth = opts.outHeight;
					imgHeight = opts.outWidth;
				}
			}

			images = new ArrayList<ImageEntity>();
			// Without a file, the uri string becomes the path and "temppath" the parent.
			images.add(new ImageEntity("potoShare", file == null ? imageUri.toString() : file.getPath(), "sharetemp",
					createTime, createTime, "temp", 0, imgWidth, imgHeight, file == null ? "temppath" : file.getParent()));
		}
		return images;
	}

	/**
	 * Same resolution as parseSingleImage, applied to each uri of a multi-share. Returns an empty
	 * list, not null, when the extra is missing.
	 */
	ArrayList<ImageEntity> parseMultipleImages(Intent intent) {
		ArrayList<ImageEntity> images = new ArrayList<ImageEntity>();
		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
			int i = 0;
			for (Uri u : imageUris) {
				File file = null;
				// A uri with no scheme falls to the else branch, where File(URI) rejects the
				// relative uri, so its string is used as the path.
				if(ContentResolver.SCHEME_CONTENT.equals(u.getScheme())){
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					try {
						Cursor cursor = managedQuery(u, filePathColumn, null, null, null);
						int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String filePath = cursor.getString(columnIndex);
						file = new File(filePath);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
				}else if(ContentResolver.SCHEME_FILE.equals(u.getScheme())){
					file = new File(u.getPath());
				}else{
					try {
						URI uri = new URI(u.toString());
						file = new File(uri);
					} catch (URISyntaxException | IllegalArgumentException ex) {
						ex.printStackTrace();
					}
				}
					
				
				long createTime = System.currentTimeMillis();
				int imgWidth = -1;
				int imgHeight = -1;
				if (file != null) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
					imgWidth = opts.outWidth;
					imgHeight = opts.outHeight;
					if (ExifUtils.getRotationDegree(file.getPath()) % 180 != 0) {
						imgWidth = opts.outHeight;
						imgHeight = opts.outWidth;
					}
				}
					// Arguments evaluate left to right, so the first image gets id "potoShare0"
					// and name "sharetemp1", the second "potoShare1" and "sharetemp2".
					images.add(new ImageEntity("potoShare" + i, file == null ? u.toString() : file.getPath(), "sharetemp" + (++i), createTime, createTime, "temp", 0, imgWidth, imgHeight, file == null ? "temppath" : file.getParent()));
				}
			}
           
		return images;
		
	}


	@Override
    protected void initListeners() {
		
    	System.currentTimeMillis();
    	String countryCode;
    	try {
    		// Locale.US.getCountry() is "US", so countryCode is "us". The app is marked opted out
    		// when its own country code matches.
    		countryCode = Locale.US.getCountry().toLowerCase();
    	} catch (Exception e) {
    		e.printStackTrace();
    		countryCode = "us";
    	}
    	if (PotoApplication.isDebugMode())
    		Log.d("ccountry", PotoApplication.getInstance().getCountryCode());
    	
    	PotoApplication.setOptedOut(countryCode.equals(PotoApplication.getInstance().getCountryCode()));
    	
    	firstHome = ResourceUtils.getPreferences("setting").getBoolean("firsthome", false);
    	
    	firstHome = false;
    	if (firstHome) {

			if (AdUtil.getAdSlotD().isAdAvailable()) {
				adReady = true;
			}

			if (!canProceed()) {

				adListener = new AdUtil.AdListener2() {

					@Override
					public void onTemplateHidden() {

					}

					@Override
					public void onAdFinished() {

						adReady = true;

						handler.removeCallbacks(adTimeoutTask);
						LogoActivity.this.onTemplateHidden();
						tryProceed();

					}

					@Override
					public void onAdDismissed() {
					}
				};

				AdUtil.getAdSlotD().setAdListener(self, adListener);
				AdUtil.getAdSlotD().setAdCallback(new AdUtil.AdCallback() {
					
					@Override
					public void onComplete() {
						
						AdUtil.getAdSlotD().setAdCallback((AdUtil.AdCallback) null);
						if (LogoActivity.paused)
							EventBus.getInstance().post(new AdDismissedEvent());
					}
				});
				AdUtil.getAdSlotD().loadAds(this);


			}
    	}
    	
    	// Runs on the main thread, before the worker thread starts.
    	MaterialDataManager.getInstance().ensureLoaded();
    	
		// Startup work kept off the main thread. Its last step sets loadingDone and calls
		// tryProceed, so openHome may run on this thread.
		new Thread(new Runnable() {

			@Override
			public void run() {

				boolean canAccess = false;

				if (Build.VERSION.SDK_INT >= 16) {
				}

				// Check if we can access storage permission
				if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					canAccess = true;
				}

				// Set image buckets
				if (canAccess) {
					MediaUpdateService.startIfStale(self, true);

				}

				// Written before the volatile loadingDone, so any thread that sees loadingDone
				// true also sees sharedImages when openHome bundles them.
				sharedImages = getSharedImages();
				
				LayoutConfigManager.getInstance().loadConfigs();
				
				PhotoFileManager.getInstance().migrateRestoreImages();
				BillingManager.getInstance().bindBillingService();
				loadingDone = true;
				tryProceed();
			}
		}).start();

		SharedPreferences preferences = ResourceUtils.getPreferences("setting");
		int verNow = preferences.getInt("version", -1);
		int verCurrent = AppUtils.getVersionCode(self);
		// A stored version of -1 (fresh install) or an older one, for example 5 against 6, resets
		// the bsc flags and sets the checker to 1. The same version adds 1 to it.
		if (verNow < verCurrent) {
			preferences.edit().putInt("version", verCurrent).putBoolean("bsc_first", false).putBoolean("bsc_second", false).putInt("battery_screen_checker", 1).apply();
		} else {
			int times = preferences.getInt("battery_screen_checker", 0);
			preferences.edit().putInt("battery_screen_checker", times + 1).apply();
		}
    	
    	syncDownloadedPostcards();
    }
	
	/**
	 * Sends the stored downloaded-postcard ids to the server and stores back only those not marked
	 * deleted; for example, entries (3,"0") and (7,"1") leave [3]. The request is skipped when the
	 * stored value is the empty list "{ids:[]}". Errors are only logged, and the stored ids stay
	 * unchanged.
	 */
	private void syncDownloadedPostcards() {
		PostCardApi api = RESTfulFactory.getInstance().create(PostCardApi.class);
		String s = PostTagUtils.get(downloadedKey, false);
		Log.e("msc", "s = " + s);
		if (!s.equals("{ids:[]}")) {
			try {
				// The request runs on the io scheduler and the result is delivered on the main
				// thread.
				RESTfulFactory.handleJsonRequest(api.queryDownloadStatus(s))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<List<PostCardDownloadEntity>>() {

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						Log.e("msc", "onError");
						e.printStackTrace();
					}
					

					@Override
					public void onNext(List<PostCardDownloadEntity> t) {

						List<Integer> newIds = new ArrayList<>();
						for (PostCardDownloadEntity entity : t) {
							Log.e("msc", "id = " + entity.id + "  isDelete = " + entity.deleted + "\n");
							if (entity.deleted.equals("0"))
								newIds.add(Integer.valueOf(entity.id));
						}
						
						PostTagUtils.update(downloadedKey, newIds);
						if (PotoApplication.isDebugMode()) {
							Log.e("msc", "s = " + PostTagUtils.get(downloadedKey, false));
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    

    /**
     * Synchronized with the homeLaunched check, so concurrent tryProceed calls start HomeActivity
     * only once.
     */
    private synchronized void openHome() {
    	if (homeLaunched)
    		return;
    	homeLaunched = true;
    	
        Intent _home = new Intent(this,HomeActivity.class);
        // CLEAR_TOP drops any activities above an existing HomeActivity instead of stacking a new
        // one.
        _home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle _bundle = new Bundle();
        if (sharedImages != null) {
            // HomeActivity reads the shared images under "k_shared_otherapp"; with no share, the
            // bundle is empty.
            _bundle.putSerializable("k_shared_otherapp",sharedImages);
        }
        _home.putExtras(_bundle);
        startActivity(_home);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        
        // Finishing keeps the splash out of the back stack.
        finish();
    }

    private void loadHomeConfig(){

       // No observeOn is set, so onNext runs on the io thread. Read errors are swallowed and
       // homeConfigs is left as it was.
       new PhotoFileManager.JsonReadTask("home.json")
                 .subscribeOn(Schedulers.io())
                 .subscribe(new Subscriber<JSONObject>() {
					@Override
					public void onCompleted() {
					}
					
					@Override
					public void onError(Throwable e) {
					}

					@Override
					public void onNext(JSONObject object) {
						try {
							if (object != null) {
								// Only a response with code 1 has its data.config array parsed by
								// Gson into HomeConfigEntity objects.
								if (object.getInt("code") == 1) {
									JSONObject d = (JSONObject) object.get("data");
									Gson gson = new Gson();
									Type mineType = new TypeToken<ArrayList<HomeConfigEntity>>() {
									}.getType();
									AppStateHolder.homeConfigs = gson.fromJson(d.get("config").toString(), mineType);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
                 });
    }
    
    private boolean canProceed() {
        // Any one of these is enough: the ad is loaded, the ad wait has run out, or this is not
        // the first-home path.
        return adReady || adTimerDone || !firstHome;
    	
    }
    
    private void tryProceed() {
    	// All three gates must hold. Each of the three callers retries, so whichever finishes last
    	// opens home.
    	if (canProceed() && splashTimerDone && loadingDone) {
    		// Removes a still-pending splash timeout so it does not fire again after launch.
    		handler.removeCallbacks(splashTimeoutTask);
    		
    		// Without an ad to show, the first-home preference is set to true. Otherwise the home
    		// ad is enabled only when updatePremiumState returns false and the screen is in the
    		// foreground.
    		if (!firstHome || !adReady) {
    			SharedPreferences p = ResourceUtils.getPreferences("setting");
    			p.edit().putBoolean("firsthome", true).apply();
    		} else {

				if (!BillingManager.getInstance().updatePremiumState() && !paused) 
					HomeActivity.homeAdEnabled = true;
			}
    		openHome();
    	} else if (!loadingDone) {
    	}
	}
	

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        
        if (!isFinishing()) {
			try{
	        	// Removing before posting keeps only one pending timeout across repeated resumes.
	        	handler.removeCallbacks(splashTimeoutTask);
	        } catch (Exception ex) {
	        	ex.printStackTrace();
	        }
	        // A zero delay means the splash gate opens on the next handler message, not at once.
	        handler.postDelayed(splashTimeoutTask, 0);

        	if (!canProceed()) {
        		try{
		        	handler.removeCallbacks(adTimeoutTask);
		        } catch (Exception ex) {
		        	ex.printStackTrace();
		        }
		        handler.postDelayed(adTimeoutTask, 0);
        	}
		}
    }
}
