/*
 * Builds the credits screen from stored content. onCreate opens the database through a DatabaseMgr
 * and asks a CmsCore for the page stored under the info key. It puts that page's title in a
 * TextView and its HTML into a WebView.
 */
package com.ixvavel.equacidobase;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvavel.equacidobase.core.AppEnv;
import com.ixvavel.equacidobase.core.CmsCore;
import com.ixvavel.equacidobase.database.DatabaseMgr;

/**
 * Shows the stored "info" page as a title plus HTML content.
 */
public class CreditsActivity extends Activity {

	CmsCore mCmsCore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);

		mCmsCore = new CmsCore(new DatabaseMgr(this));

        CmsCore.Page creditPage = mCmsCore.getPageByKey(AppEnv.Consts.Cms.Key.info);
        // Without an "info" page, the title and the web view keep their layout defaults.
        if(creditPage!=null){
			TextView txtTitle = (TextView)this.findViewById(R.id.txtTitle);
			txtTitle.setText(creditPage.getTitle());
			WebView webView = (WebView)this.findViewById(R.id.webView);
			webView.setHorizontalScrollBarEnabled(false);
			// A base URL of the assets folder lets the HTML refer to files bundled in the app's
			// assets by relative paths. The null history URL leaves no earlier page to go back to.
			webView.loadDataWithBaseURL("file:///android_asset/", creditPage.getContent(), "text/html", "utf-8", null);
        }
    }
}
