/*
 * Displays the intro layout and renders a short HTML credit line into its WebView; onClick
 * finishes the activity, so the user goes back to the screen that started it.
 */
package com.ixvavel.equacidobase;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

public class IntroActivity extends Activity 
{	
	protected static final int CLOSE=0;
	private static Handler mainHandler;
	private static Handler mHandler;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        
    	WebView mSignatureIntro_Webv = (WebView)this.findViewById(R.id.doctSignature_webv);

        // The markup is passed inline as text/html in UTF-8, with no base URL.
        mSignatureIntro_Webv.loadData("Con la consulenza del <strong><a>Dott. Marco Bianchi</a> - <i>UO - Medicina Esempio</i></strong><br>", "text/html", "utf-8");
    }
    
    public void onClick(View v)
    {
        finish();
    }
}
