/*
 * Loads the compensatory responses page from the database through CmsCore and shows its title in a
 * TextView and its HTML in a WebView. The app's asset folder is used as the base URL, so relative
 * paths in the HTML resolve to bundled assets. When the key has no page, the layout is left as
 * inflated.
 */
package com.ixvavel.equacidobase;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvavel.equacidobase.core.CmsCore;
import com.ixvavel.equacidobase.database.DatabaseMgr;

public class RisposteCompensActivity extends Activity {
	
	CmsCore mCmsCore;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rispostecompens);
        
        // init cms core
		mCmsCore = new CmsCore(new DatabaseMgr(this));        

        // read page from db
        CmsCore.Page risposteCompensPage = mCmsCore.getPageByKey("risposte_compensatorie");
        if(risposteCompensPage!=null){
	        // get title control
			TextView txtTitle = (TextView)this.findViewById(R.id.txtTitle);
			// set text
			txtTitle.setText(risposteCompensPage.getTitle());
			// web view
			WebView webView = (WebView)this.findViewById(R.id.webView);
			// disable horizontal scroll bar
			webView.setHorizontalScrollBarEnabled(false);
			// set content
			webView.loadDataWithBaseURL("file:///android_asset/", risposteCompensPage.getContent(), "text/html", "utf-8", null);
        }
    }
}
