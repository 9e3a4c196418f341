package com.ixvavel.equacidobase;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TabHost;

public class MainActivity extends TabActivity {

	private Handler mSplashHandler;
	/**
	 * Static, so it outlives this activity instance. Once set, a recreated MainActivity skips the
	 * splash and goes straight to the tabs.
	 */
	private static boolean mSplashLoaded=false;
	
	protected static final int FINISH_LOAD = 0;
	protected static final int START_LOAD = 1;
	protected static final int ABORT_LOAD = 2;
	
	// valori segnaposto
	public static String Value_PH;
	public static String Value_pCO2;
	public static String Value_HCO3;
	public static String Value_Na;
	public static String Value_Cl;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        // splash screen setting
        setTitle("Disturbi equilibrio acido-base");
        if(!mSplashLoaded)
        {
        	// Created on the UI thread, so messages posted from the loader thread are handled
        	// here. SplashActivity sends START_LOAD from onStart and ABORT_LOAD on Back.
        	mSplashHandler = new Handler()
        	{
				public void handleMessage(Message msg)
				{
					switch(msg.what)
					{
						case START_LOAD:
							initializing();
							break;
						case FINISH_LOAD:
							// The splash closes before the intro opens.
							SplashActivity.sendMessage(SplashActivity.CLOSE);
							mSplashLoaded=true;
							startIntro();
							break;
						case ABORT_LOAD:
							finish();
						default:
							break;
					}
				}
        	};
        	startSplash();
        }
        else
        {
        	setContent();
        }

    }
    
    /**
     * The tabs are built before the wait, so they are ready behind the splash.
     */
    private void initializing()
    {
   		// INIT...
    	setContent();
   	
	   	// Thread di avvio
	   	new Thread()
	   	{
	   		public void run()
	   		{
	   			try{
	   				// 3 sec di attesa
	   				sleep(3000);
	   			}
	   			catch(Exception e)
	   			{
	   				Log.e(MainActivity.class.getName(), e.getMessage());
	   			}
	   			// Posted even if sleep was interrupted, so the splash always ends.
	   			mSplashHandler.sendEmptyMessage(FINISH_LOAD);
	   		}
	   	}.start();
   }
    
    private void startSplash()
    {
    	Intent startSplash = new Intent(this, SplashActivity.class);
    	// Registered before the splash starts, because the splash's onStart messages this handler
    	// at once.
    	SplashActivity.setMainHandler(mSplashHandler);
    	startActivity(startSplash);
    }
    
    private void startIntro()
    {
    	Intent startIntro = new Intent(this, IntroActivity.class);
    	startActivity(startIntro);
    }
    
    private void setContent(){
        // contenuto
        setContentView(R.layout.activity_main);
        TabHost tabHost = getTabHost(); // permette di aggiungere le tab
        
        // Empty labels make the tabs icon-only; the tag strings identify each tab.
        addTab(tabHost, "Alterazione_Compenso", "", AlterazCompensoActivity.class, R.drawable.icon_alterazcomp_tab);
        addTab(tabHost, "Nomogramma", "", NomogrammaActivity.class, R.drawable.icon_nomogramma_tab);
        addTab(tabHost, "Risposte comp.", "", RisposteCompensActivity.class, R.drawable.icon_rispostecomp_tab);
        addTab(tabHost, "Cause", "", CauseActivity.class, R.drawable.icon_cause_tab);
        addTab(tabHost, "Credits", "", CreditsActivity.class, R.drawable.icon_credits_tab);
    }
    
    private void addTab(TabHost tabHost,String tabTag, String tabLabel, Class c, int tabIconResId)
    {
        TabHost.TabSpec tabspec = tabHost.newTabSpec(tabTag); // creiamo una nuova tag
        Drawable tabIcon = getResources().getDrawable(tabIconResId);
        tabspec.setIndicator(tabLabel, tabIcon); // id tab label
        Intent intent = new Intent(this, c); // creiamo un nuovo intent
        tabspec.setContent(intent); // assegnamo il contenuto (intent) al tab
        tabHost.addTab(tabspec); // assegnamo il tab all'oggetto TabHost creato precedentemente
    }
}
