/*
 * Splash screen that drives MainActivity's loading through two static handlers. MainActivity
 * registers its handler through setMainHandler before starting this activity, and onStart asks
 * that handler to begin loading. MainActivity later closes the splash through the static
 * sendMessage methods, which post to the handler created in onCreate.
 */
package com.ixvavel.equacidobase;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ProgressBar;

public class SplashActivity extends Activity
{
	private ProgressBar mBar;
	private static Handler mHandler, mainHandler;
	
	protected static final int CLOSE=0;
	protected static final int SET_PROGRESS=1;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        
        mBar = (ProgressBar) findViewById(R.id.progressBar);
        
        mHandler = new Handler()
        {
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case SET_PROGRESS:
						mBar.setProgress(msg.arg1);
						break;
					case CLOSE:
						finish();
						break;
					default:
						break;
				}
			}
        };
	}
    
	public static void setMainHandler(Handler h)
	{
		mainHandler = h;
	}
	
	/**
	 * onStart runs on every return to the foreground, so START_LOAD can be sent more than once.
	 */
	public void onStart()
	{
		super.onStart();
		if(mainHandler!= null){
			mainHandler.sendEmptyMessage(MainActivity.START_LOAD);
		}
	}
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
			// After MainActivity is notified, Back still goes through the default handling, which
			// finishes the splash.
			if (keyCode == KeyEvent.KEYCODE_BACK)
		  	{
		   		// ABORT_LOAD also finishes MainActivity.
		   		mainHandler.sendEmptyMessage(MainActivity.ABORT_LOAD);
		  	}
		 
		 return super.onKeyDown(keyCode, event);
	 }
	 
	public static void sendMessage(Message m)
	{
		mHandler.sendMessage(m);
	}
	
	public static void sendMessage(int w)
	{
		mHandler.sendEmptyMessage(w);
	}
}
