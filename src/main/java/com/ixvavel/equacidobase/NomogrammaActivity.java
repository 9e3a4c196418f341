/*
 * Reads pH, pCO2 and HCO3 from three inputs, classifies them through MatrixCore, and shows the
 * result text with a matching nomogram drawable. onCreate builds MatrixCore from the database and
 * attaches watchers that reset the display and range-check each field. It then fills the fields
 * from public static values on MainActivity, which act as state shared across the app. onResume
 * reloads those values and evaluates them; a successful evaluation, or a clear, writes the fields
 * back to the statics. A side drawer shows the help page stored under the key nomogramma.
 */
package com.ixvavel.equacidobase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.equacidobase.Utils.TextViewUtils;
import com.ixvavel.equacidobase.Utils.ValidationEditText;
import com.ixvavel.equacidobase.core.CmsCore;
import com.ixvavel.equacidobase.core.MatrixCore;
import com.ixvavel.equacidobase.database.DatabaseMgr;

import java.util.Map;

public class NomogrammaActivity extends Activity  {
	
	private EditText mPH_In,
					 mpCO2_In,
					 mHCO3_In;
	private ImageView mNomogramma_imgv;
	private TextView mLblAlterazione,
					 resultAlterazione;
	/** Cores **/
	private MatrixCore mMatrixCore;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nomogramma);
		/** leggo la matrice dal database **/
		mMatrixCore = new MatrixCore(new DatabaseMgr(this));
		mLblAlterazione=(TextView)findViewById(R.id.lblAlterazione);
		resultAlterazione = (TextView)findViewById(R.id.resultAlterazione);
		// init immage view
		mNomogramma_imgv = (ImageView)this.findViewById(R.id.nomogramma_imgv);
		// inizializzo gli handle
		setViewControlsHandles();
		// stato iniziale Nomogramma
		uiSetDefaultStatus();
		// validatore control textview
		setValidationField();
		// Runs after the watchers are attached, so setting the text here already triggers a
		// display reset and a range check for each field.
		getInValues();
		
        TextView left_drawer_title = (TextView) findViewById(R.id.left_drawer_title);
		WebView left_drawer_content = (WebView) findViewById(R.id.left_drawer_content);
		left_drawer_content.setHorizontalScrollBarEnabled(false);
		
		CmsCore.Page thePage = new CmsCore(new DatabaseMgr(this)).getPageByKey("nomogramma");
		// When no page exists for the key, the drawer keeps its layout defaults.
		if(thePage != null) {
			left_drawer_title.setText(thePage.getTitle());
			left_drawer_content.loadData(thePage.getContent(), "text/html", "UTF-8");
		}
		
		// settaggio label menu
		TextView textView = (TextView)findViewById(R.id.tv_pCO2_label);
		TextViewUtils.SetPCO2Label(textView);
		
		textView = (TextView)findViewById(R.id.tv_HCO3_label);
		TextViewUtils.SetHCO3Label(textView);
	}

	
	// riesegue l'eval all'attivazione dell'activity
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloading fires the watchers first, which reset the display; mainEval then redraws it,
		// so returning to this screen shows the result for the shared values.
		getInValues();
		mainEval();
	}

	/**
	 * Default state is placeholder result text, a visible label and the ng_nd drawable. Every edit
	 * returns here, so an old result does not stay beside edited input.
	 */
	public void uiSetDefaultStatus(){
		resultAlterazione.setText("...");
		mLblAlterazione.setVisibility(View.VISIBLE);
		
		nomogrammaSetImageResource("ng_nd");
	}
	
	private void setValidationField(){
		// validator
		mPH_In = (EditText)this.findViewById(R.id.PH_In);
		// The three watchers differ only in their field and range bounds. Any exception from the
		// reset or the check is caught inside the watcher.
		mPH_In.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				try
				{
					// ripristina lo stato grafico iniziale
					uiSetDefaultStatus();
					
					// validazione del valore nel range ammesso
					ValidationEditText.isValidNumberAndInRange(mPH_In, mPH_In.getText().toString(),mMatrixCore.mMatrixRangeValues.getPh_min(),mMatrixCore.mMatrixRangeValues.getPh_max());
				}
				catch(Exception ex)
				{
					ex.getMessage();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
		});
		
		mpCO2_In = (EditText)this.findViewById(R.id.pCO2_In);
		mpCO2_In.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {

				try
				{
					// ripristina lo stato grafico iniziale
					uiSetDefaultStatus();
					
					// validazione del valore nel range ammesso
					ValidationEditText.isValidNumberAndInRange(mpCO2_In, mpCO2_In.getText().toString(),mMatrixCore.mMatrixRangeValues.getPco2_min(),mMatrixCore.mMatrixRangeValues.getPco2_max());
				}
				catch(Exception ex)
				{
					ex.getMessage();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
		});
		
		mHCO3_In = (EditText)this.findViewById(R.id.HCO3_In);
		mHCO3_In.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {

				try
				{
					// ripristina lo stato grafico iniziale
					uiSetDefaultStatus();
					
					// validazione del valore nel range ammesso
					ValidationEditText.isValidNumberAndInRange(mHCO3_In, mHCO3_In.getText().toString(),mMatrixCore.mMatrixRangeValues.getHco3_min(),mMatrixCore.mMatrixRangeValues.getHco3_max());
				}
				catch(Exception ex)
				{
					ex.getMessage();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
		});
	}
	
	/**
	 * Verifica di congruenza
	 */
	private void mainEval()
	{
		try
		{
			// get PH value
			float PH,
				  pCO2,
				  HCO3;
			
				  // Empty or non-numeric text throws NumberFormatException here. The catch below
				  // logs it, leaving the default display and the shared values untouched.
				  PH = Float.parseFloat(mPH_In.getText().toString());
				  pCO2 = Float.parseFloat(mpCO2_In.getText().toString());
				  HCO3 = Float.parseFloat(mHCO3_In.getText().toString());
				  
			// The returned map is read for three keys: title, subtitle and chart_key.
			Map<String, Object> result = mMatrixCore.getResult(PH, pCO2, HCO3);
			
			String resValue = (String)result.get("title");
			// Title and subtitle are joined with one space, so title A with subtitle B shows as "A
			// B". An empty subtitle shows the title alone, and an empty title leaves the
			// placeholder text.
			if(TextUtils.isEmpty(resValue) == false)
			{
				final String text4tv = resValue;

				resValue = (String)result.get("subtitle");
				if(TextUtils.isEmpty(resValue) == false)
				{
					resValue = text4tv + " " + resValue;
					resultAlterazione.setText(resValue);
				}
				else
					resultAlterazione.setText(text4tv);
				
				// Titles containing either phrase hide the alteration label; uiSetDefaultStatus
				// makes it visible again on the next edit.
				if(text4tv.contains("nella norma") || text4tv.contains("inesistente"))
				{
					mLblAlterazione.setVisibility(View.INVISIBLE);
				}
			}
			
			resValue = (String)result.get("chart_key");

			// The drawable name is ng_ plus the chart key, so a key of x selects ng_x; a missing
			// key yields ng_null.
			nomogrammaSetImageResource("ng_" + resValue);
			// Values are saved only after a successful evaluation.
			setInValues();
		}
		catch(Exception ex)
		{
			Log.e("mainEval", ex.getMessage(), ex);
		}
	}
	
	private ImageView nomogrammaGetImageView(){
		return (ImageView) this.findViewById(R.id.nomogramma_imgv);
	}
	
	private void nomogrammaSetImageResource(String imageName) {
		ImageView ngIW = nomogrammaGetImageView();

		// getIdentifier returns 0 when no drawable has that name.
		int imageResId = getResources().getIdentifier(imageName, "drawable", this.getPackageName());
		ngIW.setImageResource(imageResId);
	}
	
	/**
	 * Opens the left drawer holding the help page loaded in onCreate.
	 */
	public void nomogramma_IW_onClick(View v)
	{
		try
		{
			DrawerLayout drawer=(DrawerLayout)this.findViewById(R.id.drawer_layout);
			View left_drawer = this.findViewById(R.id.left_drawer);
	        drawer.openDrawer(left_drawer);
		}
		catch(Exception ex)
		{
			Log.e("nomogramma_IW_onClick", ex.getMessage(), ex);
		}
	}
	
	private void setViewControlsHandles(){
		mPH_In = (EditText)findViewById(R.id.PH_In);
		mpCO2_In = (EditText)findViewById(R.id.pCO2_In);
		mHCO3_In = (EditText)findViewById(R.id.HCO3_In);
	}
	
	/**
	 * Copies the shared static values into the fields; each setText fires that field's watcher.
	 */
	private void getInValues(){
		setViewControlsHandles();
		mPH_In.setText(MainActivity.Value_PH);
		mpCO2_In.setText(MainActivity.Value_pCO2);
		mHCO3_In.setText(MainActivity.Value_HCO3);
	}
	
	/**
	 * Writes the current field text back to MainActivity's statics, the reverse of getInValues.
	 */
	private void setInValues(){
		setViewControlsHandles();
		MainActivity.Value_PH = mPH_In.getText().toString();
		MainActivity.Value_pCO2 = mpCO2_In.getText().toString();
		MainActivity.Value_HCO3 = mHCO3_In.getText().toString();
	}
	
	/**
	 * Metodo per la pulizia dei textbox in input
	 */
	public void ng_cleanClick(View v)
	{
		try
		{
			// svuota i campi di testo
			mPH_In.setText("");
			// Errors are cleared after setText because setting the text fires the watcher, which
			// re-validates the now empty field.
			mPH_In.setError(null);
			
			mpCO2_In.setText("");
			mpCO2_In.setError(null);
			
			mHCO3_In.setText("");
			mHCO3_In.setError(null);
			
			// save status
			setInValues();
		}
		catch(Exception ex)
		{
			Log.e("ng_cleanClick", ex.getMessage(), ex);
		}
	}	
	
	/**
	 * Range-checks all three fields, evaluates and hides the keyboard. Nothing branches on the
	 * checks, so evaluation still runs, and only unparseable text stops it inside mainEval.
	 */
	public void ng_evalClick(View v)
	{
		try
		{
			// validazione dei control?
			ValidationEditText.isValidNumberAndInRange(mPH_In, mPH_In.getText().toString(),mMatrixCore.mMatrixRangeValues.getPh_min(),mMatrixCore.mMatrixRangeValues.getPh_max());
			ValidationEditText.isValidNumberAndInRange(mpCO2_In, mpCO2_In.getText().toString(),mMatrixCore.mMatrixRangeValues.getPco2_min(),mMatrixCore.mMatrixRangeValues.getPco2_max());
			ValidationEditText.isValidNumberAndInRange(mHCO3_In, mHCO3_In.getText().toString(),mMatrixCore.mMatrixRangeValues.getHco3_min(),mMatrixCore.mMatrixRangeValues.getHco3_max());
			
			// main eval
			this.mainEval();
			
			// chiusura della tastiera
	        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        // Any view's window token identifies the window; flag 0 hides the keyboard without
	        // restriction.
	        imm.hideSoftInputFromWindow(mPH_In.getWindowToken(), 0); // hide -> 0
		}
		catch(Exception ex)
		{
			Log.e("ng_evalClick", ex.getMessage(), ex);
		}
	}
}
