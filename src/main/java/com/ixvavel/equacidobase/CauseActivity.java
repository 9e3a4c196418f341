/*
 * Shows the CMS page stored under the key "cause", with its title in a text view and its HTML
 * content in a web view; if there is no such page, the layout stays as inflated.
 */
package com.ixvavel.equacidobase;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvavel.equacidobase.core.CmsCore;
import com.ixvavel.equacidobase.database.DatabaseMgr;

public class CauseActivity extends Activity {

    CmsCore mCmsCore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cause);

        mCmsCore = new CmsCore(new DatabaseMgr(this));

        CmsCore.Page causePage = mCmsCore.getPageByKey("cause");

        if(causePage != null) {
            TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
            txtTitle.setText(causePage.getTitle());
            WebView webView = (WebView) findViewById(R.id.webView);
            webView.setHorizontalScrollBarEnabled(false);
            // The HTML is passed as text/html in UTF-8, with no base URL.
            webView.loadData(causePage.getContent(), "text/html", "UTF-8");

        }
    }

}
