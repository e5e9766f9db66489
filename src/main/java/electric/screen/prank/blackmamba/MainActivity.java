/*
 * Main screen. It hosts a full-size TouchSurfaceView for the lightning effect, a menu panel whose
 * events are forwarded to analytics, a color picker for the bolt, push registration and two
 * interstitial ads. onCreate registers for push, builds the panel and view, then posts a delayed
 * load of the start ad; AdLoadCallback shows each ad as soon as it loads. onDestroy loads the exit
 * ad and cancels any unfinished server registration.
 */
package electric.screen.prank.blackmamba;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.ralnoren.R;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.menu.panel.MenuPanel;
import com.umeng.analytics.MobclickAgent;

import yuku.ambilwarna.AmbilWarnaDialog;

public class MainActivity extends Activity implements MenuListener {	
	
	/**
	 * Set while a GcmRegisterTask runs; the task nulls it when it is done.
	 */
	AsyncTask registerTask;
	private RelativeLayout container;

	AmbilWarnaDialog colorDialog=null;
	TouchSurfaceView colorView=null;
	private MenuPanel menuPanel;
	private InterstitialAd interstitial;
	private String protocol="http";

	
	final void loadInterstitial(String unitId){
		// Each call builds a new InterstitialAd and replaces the field, so showInterstitial acts
		// on the most recently requested ad.
		interstitial=new InterstitialAd(this);
		interstitial.setAdUnitId(unitId);
		interstitial.setAdListener(new AdLoadCallback(this));
		final AdRequest adRequest=new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}
	
	private Handler handler=new Handler();
	
	public void openColorPicker(){
        // colorView.bolt is the static painter of the newest TouchSurfaceView; the dialog opens on
        // its current color.
        colorDialog=new AmbilWarnaDialog(MainActivity.this, colorView.bolt.getColor(),new ColorPickListener(this));
        colorDialog.show();
	}
	
	public void registerGcm(){		
		PackageChecker checker=new PackageChecker();
		// GCM needs the Google Services Framework
		if(checker.isInstalled("com.google.android.gsf", this)==true){	    	
	    	String regId=GCMRegistrar.getRegistrationId(this);
	    	// An empty id means the device was never registered, and the new id arrives later in
	    	// GCMIntentService.onRegistered. A stored id is re-sent to the server in the
	    	// background.
	    	if(regId.equals("")){
	    		GCMRegistrar.register(this, new String[] { "YOUR_GCM_SENDER_ID" });	  
	    	}
	    	else{
	    		registerTask = new GcmRegisterTask(this,this, regId);						
	    		registerTask.execute(new Void[] { null, null, null });
	    	}
		}
	}
	
	public void showInterstitial(){
		if (interstitial.isLoaded()) {
			interstitial.show();
		}		
	}

    @Override
	public void onColorPickRequested() {
		openColorPicker();
	}

	@Override
	public void onShowEvent() {
		MobclickAgent.onEvent(this, "a_show");
	}

	@Override
	public void onAdEvent() {
		MobclickAgent.onEvent(this, "a_ad");		
	}

	@Override
	public void onChangeEvent() {
		MobclickAgent.onEvent(this, "a_change");
		System.out.println("change");
	}

	@Override
	public void onRateEvent() {
		MobclickAgent.onEvent(this, "a_rate");
	}

	@Override
	public void onExitEvent() {
		MobclickAgent.onEvent(this, "a_exit");
	}

	@Override 
    public void onBackPressed() {  
        menuPanel.onBackPressed();
    } 	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);		
		
		registerGcm();
		
		menuPanel=new MenuPanel(this, protocol);
    	menuPanel.init();		
		menuPanel.setListener(this);

		container=(RelativeLayout)findViewById(R.id.container);
		final RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		colorView=new TouchSurfaceView(this);
        container.addView(colorView, layoutParams);
		
		
		handler.postDelayed(new DelayedAdLoader(this), 1500);
	}
	
	protected void onDestroy() {
		// The exit ad is requested here and shown by AdLoadCallback once it loads.
		loadInterstitial("YOUR_EXIT_AD_UNIT_ID");
		if(registerTask!=null){
			registerTask.cancel(true);
		}	
		try {
			// Exceptions from GCMRegistrar.onDestroy are ignored so that super.onDestroy still
			// runs.
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  if (keyCode == KeyEvent.KEYCODE_MENU) {
		        openColorPicker();
		  }		  
		// The menu key opens the picker and is still passed on to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

  @Override  
  public void onResume() {  
    super.onResume();  
    MobclickAgent.onResume(this);
    // firstResume makes the start event fire once per activity instance rather than on every
    // resume.
    if(firstResume){
    	MobclickAgent.onEvent(this, "a_start");
    	firstResume=false;
    }

  }  
  private boolean firstResume=true;
}
