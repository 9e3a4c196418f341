/*
 * Screen that reads pH, pCO2 and HCO3, asks MatrixCore for the acid-base disorder, its group and
 * the expected compensation, and shows them. For the metabolic acidosis group it also computes the
 * anion gap from Na and Cl. Input values are shared with other screens through MainActivity's
 * static Value_ fields: getInValues loads them into the inputs, and setInValues writes them back
 * after each evaluation. Editing pH, pCO2 or HCO3 resets every result and clears Na and Cl, while
 * editing Na or Cl resets only the gap result. A side drawer normally shows a default CMS page;
 * the possible-causes action swaps in the group description, filtered by the gap value, and
 * closing the drawer restores the default. The gap evaluation reads the group title and
 * description that mainEval stores, so mainEval must run first.
 */
package com.ixvavel.equacidobase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixvavel.equacidobase.Utils.TextViewUtils;
import com.ixvavel.equacidobase.Utils.ValidationEditText;
import com.ixvavel.equacidobase.core.CmsCore;
import com.ixvavel.equacidobase.core.MatrixCore;
import com.ixvavel.equacidobase.database.DatabaseMgr;

import java.util.HashMap;
import java.util.Map;

public class AlterazCompensoActivity extends Activity {


    private EditText mPH_In;
    private EditText mpCO2_In;
    private EditText mHCO3_In;
    private EditText mNa_In;
    private EditText mCl_In;
    
    private TableRow mGruppoTr;
    private TableRow mCompensoAttesoTr;
    private TableRow mCompensoAttesAcutoTr;
    private TableRow mCompensoAttesCronicoTr;
    private TableRow mPossCause_tr;
    private TableRow mGapAnion_possCause_tr;
    
    private TextView mResultAlterazione;
    private TextView mResultGruppo;
    private TextView mResultCompensoAtteso;
    private TextView mResultCompensoAttesoAcuto;
    private TextView mResultCompensoAttesoCronico;
    private TextView mPossCause_tv;
    private TextView mGapAnionTitle_tv;
    private TextView mGapAnionResult_tv;

    /**
     * Placeholder shown in each result view before a value is computed and after any reset.
     */
    private String mDefaultText4Result = "...";

    /**
     * Created in onCreate; it supplies both the evaluation and the input ranges used by
     * ac_evalClick.
     */
    private MatrixCore mMatrixCore = null;
    
    private TableLayout mGapAnionTable01;
    private TableLayout mGapAnionTable02;

    /**
     * Title and HTML of the CMS page loaded once in onCreate; restored into the drawer on resume,
     * after evaluate, after clean and whenever the drawer closes.
     */
    private String mLeft_drawer_title_default;
    private String mLeft_drawer_content_default;

    private LinearLayout mLeft_drawer_titleUp_layout;
    private TextView mLeft_drawer_titleUp01;
    private TextView mLeft_drawer_titleUp02;

    private TextView mLeft_drawer_title;
    private WebView mLeft_drawer_content;
    
    private DrawerLayout mDrawer_layout;

    /**
     * Both are set by mainEval from the MatrixCore result and read later by gapAnionEval and the
     * possible-causes action; they stay null until mainEval gets past parsing.
     */
    private String mCurrentGruppoDescription;
    private String mCurrentGruppoTitle;
    /**
     * Last anion gap computed. It starts at -1, so before any gap evaluation the possible-causes
     * action shows an empty acidosis description; -999 means Na or Cl failed validation.
     */
    private int mGapAnionResult = -1;
    /**
     * Compared against the trimmed, lower-cased group title to detect the group that needs the
     * anion gap.
     */
    private String mLblAcidosiMetabolica = "acidosi metabolica";

    /**
     * In the possible-causes action, a gap above this keeps the increased-gap section, and a gap
     * of 13 or less keeps the normal-gap section.
     */
    private static final int mGapAnionNormalLimit = 13;  // Max valore per gap anionico normale
    /**
     * Sentinel returned by gapAnionCalculate when Na or Cl is not a number in range; gapAnionEval
     * shows an empty result for it.
     */
    private static final int mGapAnionErrorValue = -999;

    TextView mLblAlterazione;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alterazcompenso);

        DatabaseMgr dbManager = new DatabaseMgr(this);
        mMatrixCore = new MatrixCore(dbManager);

        mPH_In = (EditText)findViewById(R.id.PH_In);
        mpCO2_In = (EditText)findViewById(R.id.pCO2_In);
        mHCO3_In = (EditText)findViewById(R.id.HCO3_In);
        mNa_In = (EditText)findViewById(R.id.Na_In);
        mCl_In = (EditText)findViewById(R.id.Cl_In);


        mLblAlterazione = (TextView)findViewById(R.id.lblAlterazione);
        
        mResultAlterazione = (TextView)findViewById(R.id.resultAlterazione);
        mResultGruppo = (TextView)findViewById(R.id.resultGruppo);
        mResultCompensoAtteso = (TextView)findViewById(R.id.resultCompensoAtteso);
        mResultCompensoAttesoAcuto = (TextView)findViewById(R.id.resultCompensoAttesoAcuto);
        mResultCompensoAttesoCronico = (TextView)findViewById(R.id.resultCompensoAttesoCronico);

        mGapAnionTitle_tv = (TextView)findViewById(R.id.gapAnionTitle_tv);
        mGapAnionTable01 = (TableLayout)findViewById(R.id.gapAnionTable01);
        mGapAnionTable02 = (TableLayout)findViewById(R.id.gapAnionTable02);
        mGapAnion_possCause_tr = (TableRow)findViewById(R.id.gapAnion_possCause_tr);
        mGapAnionResult_tv = (TextView)findViewById(R.id.gapAnionResult_tv);
        
        
        mGruppoTr = (TableRow)findViewById(R.id.GruppoTr);
        mCompensoAttesoTr = (TableRow)findViewById(R.id.CompensoAttesoTr);
        mCompensoAttesAcutoTr = (TableRow)findViewById(R.id.trCmpAttAcuto);
        mCompensoAttesCronicoTr = (TableRow)findViewById(R.id.trCmpAttCronico);
        
        mPossCause_tr = (TableRow)findViewById(R.id.possCause_tr);
        mPossCause_tv = (TextView)findViewById(R.id.possCause_tv);
        
        mDrawer_layout = (DrawerLayout)findViewById(R.id.drawer_layout);
        
        mLeft_drawer_titleUp_layout = (LinearLayout)findViewById(R.id.left_drawer_titleUp_layout);
        mLeft_drawer_titleUp01 = (TextView)findViewById(R.id.left_drawer_titleUp01);
        mLeft_drawer_titleUp02 = (TextView)findViewById(R.id.left_drawer_titleUp02);

        mLeft_drawer_title = (TextView)findViewById(R.id.left_drawer_title);
        mLeft_drawer_content = (WebView)findViewById(R.id.left_drawer_content);
        mLeft_drawer_content.setHorizontalScrollBarEnabled(false);
        
        TextViewUtils.SetUnderline(mPossCause_tv);
        mGapAnionTitle_tv.setTypeface(null, Typeface.ITALIC);
        
        // Setta la parte in subscript della label "PCO2"
        TextView lbl_PCO2 = (TextView)findViewById(R.id.tv_pCO2_label);
        TextViewUtils.SetPCO2Label(lbl_PCO2);

        // Setta la parte in subscript della label "HCO3"
        TextView lbl_HCO3 = (TextView)findViewById(R.id.tv_HCO3_label);
        TextViewUtils.SetHCO3Label(lbl_HCO3);

        // Setta la parte in superscript della label "Na"
        TextView lbl_Na = (TextView)findViewById(R.id.tv_Na_label);
        lbl_Na.setText(Html.fromHtml("<nobr>Na<sup><small><small>+</small></small></sup></nobr><nobr><small>(mEq/l)</small></nobr>"));

        // Setta la parte in superscript della label "Cl"
        TextView lbl_Cl = (TextView)findViewById(R.id.tv_Cl_label);
        lbl_Cl.setText(Html.fromHtml("<nobr>Cl<sup><small><small>-</small></small></sup></nobr><nobr><small>(mEq/l)</small></nobr>"));

        // Runs before the text watchers are added, so clearing Na and Cl here fires none of them.
        uiSetDefaultStatus(true);
        setValidationField();

        // The watchers are live now: filling pH, pCO2 and HCO3 clears Na and Cl, which getInValues
        // then refills by setting them last.
        getInValues();

        left_drawerGetDefaultContent();
        setDrawerLayoutEvents();

        // Lets the pH field take focus from touch as well as in code, so the requestFocus calls in
        // setFocusOnFirstInputField can place the cursor there.
        mPH_In.setFocusable(true);
        mPH_In.setFocusableInTouchMode(true);
    }

    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the shared values in case another screen changed them, then re-evaluates.
        // mainEval sets the group that gapAnionEval checks, so this order matters.
        getInValues();
        mainEval();
        gapAnionEval();
        // Any possible-causes content left in the drawer is replaced by the default page.
        left_drawerSetContent(mLeft_drawer_title_default, mLeft_drawer_content_default);

        setFocusOnFirstInputField();
    }

    private void setFocusOnFirstInputField(){
        // Rendo visibile il cursore sul primo campo di input
        mPH_In.requestFocus();
        mPH_In.requestFocusFromTouch();
    }
    
    /**
     * Reset that keeps Na and Cl; mainEval uses it so a new evaluation does not wipe the gap
     * inputs.
     */
    private void uiSetDefaultStatus(){
        uiSetDefaultStatus(false);
    }

    // Imposta i componenti UI allo stadio iniziale:che puo' essere :
    // 1) dopo aver effettuato l'analisi principale
    // 2) dopo aver avuto l'edit text di input modificato
    private void uiSetDefaultStatus(boolean clearGapAnionInputs){
        // Restores the rows that mainEval may have hidden for a normal result or a missing group.
        mLblAlterazione.setVisibility(View.VISIBLE);
        mGruppoTr.setVisibility(View.VISIBLE);
        mCompensoAttesoTr.setVisibility(View.VISIBLE);
        mPossCause_tv.setVisibility(View.GONE);
        
        mCompensoAttesAcutoTr.setVisibility(View.GONE);
        mCompensoAttesCronicoTr.setVisibility(View.GONE);
        
        // GAP Anion
        mGapAnionTitle_tv.setVisibility(View.GONE);
        mGapAnionTable01.setVisibility(View.GONE);
        mGapAnionTable02.setVisibility(View.GONE);
        
        uiClearResults(clearGapAnionInputs);
    }

    private void uiClearResults(){
        uiClearResults(false);
    }

    private void uiClearResults(boolean clearGapAnionInputs){
        // Set "..." to the main result
        mResultAlterazione.setText(mDefaultText4Result);
        // Set "..." to the Gruppo result
        mResultGruppo.setText(mDefaultText4Result);
        // Set "..." to the Compenso tv
        mResultCompensoAtteso.setText(mDefaultText4Result);
        // The acute and chronic rows are hidden by the caller, so these start empty rather than
        // showing the placeholder.
        mResultCompensoAttesoAcuto.setText("");
        mResultCompensoAttesoCronico.setText("");

        // Clean the drawer
        mLeft_drawer_title.setText("");
        // Empties the drawer; callers such as onResume and ac_evalClick load the default page
        // again afterwards.
        mLeft_drawer_content.loadData("", "text/html", "UTF-8");

        // Clean the GAPanion result
        mGapAnionResult_tv.setText(mDefaultText4Result);

        // Only onCreate and the pH, pCO2 and HCO3 watchers ask for this. Clearing Na and Cl fires
        // their own watchers, which just reset the gap result.
        if(clearGapAnionInputs){
            mNa_In.setText("");
            mCl_In.setText("");
            
        }
    }
    
    /**
     * Parses the three inputs and fills the result views from the MatrixCore map. An empty or
     * non-numeric field throws NumberFormatException, which is logged, leaving the UI in its
     * default state and the shared values unchanged.
     */
    private void mainEval(){
        try{
            // Set the UI to default status
            uiSetDefaultStatus();

            // Get values from inputs fields
            float phValue = Float.parseFloat(mPH_In.getText().toString());
            float pCO2Value = Float.parseFloat(mpCO2_In.getText().toString());
            float HCO3Value = Float.parseFloat(mHCO3_In.getText().toString());

            // Get the object that has all alculated datas
            Map<String, Object> result = mMatrixCore.getResult(phValue, pCO2Value, HCO3Value);

            // Main result
            String resValue = (String)result.get("title");
            // Title and optional subtitle are joined with one space, e.g. title T and subtitle S
            // give "T S". A title containing "nella norma" also hides the disorder label.
            if(!TextUtils.isEmpty(resValue)){
                String text4tv = resValue;
                String subtitle = (String)result.get("subtitle");
                if(!TextUtils.isEmpty(subtitle)){
                    text4tv += " " + subtitle;
                }
                mResultAlterazione.setText(text4tv);

                if(resValue.contains("nella norma")) {
                    mLblAlterazione.setVisibility(View.INVISIBLE);
                }
            }

            // The group title, the description and compenso_atteso may be absent; the code below
            // checks the title and the compensation for null.
            mCurrentGruppoTitle = (String)result.get("group_title");



            TextView tvResultGruppo = (TextView)findViewById(R.id.resultGruppo);
            TextView tvResultCompensoAtteso = (TextView)findViewById(R.id.resultCompensoAtteso);

            // A title containing "non defini" in any case keeps the possible-causes link hidden. A
            // null title hides the disorder, group and compensation rows.
            if(mCurrentGruppoTitle != null){
                if (!mCurrentGruppoTitle.toLowerCase().contains("non defini")){
                    mPossCause_tv.setVisibility(View.VISIBLE);
                }
                tvResultGruppo.setText(mCurrentGruppoTitle);
            } else {
                mLblAlterazione.setVisibility(View.INVISIBLE);
                mGruppoTr.setVisibility(View.INVISIBLE);
                mCompensoAttesoTr.setVisibility(View.INVISIBLE);
            }



            mCurrentGruppoDescription = (String)result.get("group_description");
            
            // The metabolic acidosis group swaps the possible-causes row for the Na and Cl gap
            // inputs and moves focus to Na. gapAnionSetVisibility also hides the gap causes row
            // until a valid gap is computed.
            if(mCurrentGruppoTitle != null && mCurrentGruppoTitle.trim().toLowerCase().equals(mLblAcidosiMetabolica)){
                gapAnionSetVisibility(View.VISIBLE);
                mPossCause_tr.setVisibility(View.GONE);
                
                mNa_In.setFocusable(true);
                mNa_In.requestFocus();
            } else {
                gapAnionSetVisibility(View.GONE);
                mPossCause_tr.setVisibility(View.VISIBLE);
            }


            TableRow trCmpAttAcuto = (TableRow)findViewById(R.id.trCmpAttAcuto);
            TableRow trCmpAttCronico = (TableRow)findViewById(R.id.trCmpAttCronico);
            
            // Each value is a map with "key" and "value" entries; the outer keys are not read.
            HashMap<String, Map<String, String>> resCompensoAtteso = (HashMap<String, Map<String, String>>)result.get("compenso_atteso");
            
            if(resCompensoAtteso != null){

                if(resCompensoAtteso.entrySet().size() > 0 ) {
                    for(HashMap.Entry<String, Map<String, String>> entry : resCompensoAtteso.entrySet()){

                        Map<String, String> value = entry.getValue();
                        String resCompensoAtteso_key = value.get("key");
                        String resCompensoAtteso_Value = value.get("value");

                        // With two or more entries, each entry keyed acuto or cronico (trimmed,
                        // any case) fills its own row and the single result view is hidden; other
                        // keys are skipped. With exactly one entry, its value goes in the single
                        // view whatever its key.
                        if(resCompensoAtteso.entrySet().size() > 1){
                            tvResultCompensoAtteso.setVisibility(View.INVISIBLE);
                            
                            if(resCompensoAtteso_key.trim().toLowerCase().equals("acuto")) {
                                trCmpAttAcuto.setVisibility(View.VISIBLE);
                                
                                TextView textView01 = (TextView)findViewById(R.id.resultCompensoAttesoAcuto);
                                textView01.setText(resCompensoAtteso_Value);
                            } else if(resCompensoAtteso_key.trim().toLowerCase().equals("cronico")) {
                                trCmpAttCronico.setVisibility(View.VISIBLE);
                                
                                TextView textView01 = (TextView)findViewById(R.id.resultCompensoAttesoCronico);
                                textView01.setText(resCompensoAtteso_Value);
                            }
                            
                        } else {
                            tvResultCompensoAtteso.setVisibility(View.VISIBLE);
                            tvResultCompensoAtteso.setText(resCompensoAtteso_Value);
                        }
                    }
                } else {
                    // An empty compensation map shows the group title in the compensation view.
                    tvResultCompensoAtteso.setVisibility(View.VISIBLE);
                    tvResultCompensoAtteso.setText(mCurrentGruppoTitle);
                }


            }

            // Reached only when parsing and display succeed.
            setInValues();
        } catch(Exception ex) {
            Log.e("mainEval()", ex.getMessage(), ex);
        }
    }

    // Ritorna true se ha eseguito il calcolo ed ha impostato il valore del gap anonico
    private boolean gapAnionEval(){
        // Returns false and changes nothing for groups other than metabolic acidosis.
        boolean res = false;
        try{
            if (mCurrentGruppoTitle.trim().toLowerCase().equals(mLblAcidosiMetabolica)) {
                mGapAnionResult = gapAnionCalculate();

                // Stores Na and Cl in the shared values whatever the gap outcome.
                setInValues();
                
                // Only a gap from 5 to 30 counts as valid, shows the causes row and returns true;
                // e.g. Na 140, Cl 104 and HCO3 24 give 12. Any other value above -999 shows
                // "Valore non valido", and -999 or below shows nothing.
                if(mGapAnionResult >= 5 && mGapAnionResult <= 30) {
                    mGapAnionResult_tv.setText(Integer.toString(mGapAnionResult));
                    mGapAnion_possCause_tr.setVisibility(View.VISIBLE);
                    res = true;
                } else if(mGapAnionResult > mGapAnionErrorValue){
                    mGapAnionResult_tv.setText("Valore non valido");
                    mGapAnion_possCause_tr.setVisibility(View.INVISIBLE);
                } else {
                    mGapAnionResult_tv.setText("");
                    mGapAnion_possCause_tr.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception ex){
            Log.e("gapAnionEval()", ex.getMessage(), ex);
        }
        
        return res;
    }

    // Ritorna mGapAnionErrorValue se Na o Cl non sono validi
    private int gapAnionCalculate(){
        // Stays -999 if Na is not within 110 to 190, if Cl is not within 85 to 130, or if parsing
        // throws. Cl is checked only when Na passes.
        int res = mGapAnionErrorValue;
        
        
        boolean inputsOk = ValidationEditText.isValidNumberAndInRange(mNa_In, mNa_In.getText().toString(), "110", "190");
        
        if(inputsOk){
            inputsOk = ValidationEditText.isValidNumberAndInRange(mCl_In, mCl_In.getText().toString(), "85", "130");

            if(inputsOk) {
                // HCO3 is read from its field with no range check here, and a non-numeric value
                // throws, is logged and keeps -999. Math.round gives the nearest int, e.g. 140.4 -
                // (104 + 24) = 12.4 gives 12.
                try {
                    // La formula è: Na+ - (HCO3- + Cl-)   
                    res = Math.round(Float.parseFloat(mNa_In.getText().toString()) - (Float.parseFloat(mCl_In.getText().toString()) + Float.parseFloat(mHCO3_In.getText().toString())));
                } catch (Exception ex) {
                    Log.e("gapAnionCalculate()", ex.getMessage(), ex);
                }
            }
        }
        
        return res;
    }

    private void gapAnionSetVisibility(int visibility){
        mGapAnionTitle_tv.setVisibility(visibility);
        mGapAnionTable01.setVisibility(visibility);
        mGapAnionTable02.setVisibility(visibility);
        // The gap causes row is hidden whatever visibility is passed; only gapAnionEval shows it
        // again.
        mGapAnion_possCause_tr.setVisibility(View.INVISIBLE);
    }

    /**
     * Loads the drawer default from the CMS page keyed "alterazione_compesoatteso".
     */
    private void left_drawerGetDefaultContent() {
        CmsCore cmsCore = new CmsCore(new DatabaseMgr(this));

        CmsCore.Page defaultPage = cmsCore.getPageByKey("alterazione_compesoatteso");

        mLeft_drawer_title_default = defaultPage.getTitle();
        mLeft_drawer_content_default = defaultPage.getContent();
    }

    private void left_drawerSetContent(String title, String desc){
        left_drawerSetContent(title, desc, null, null);
    }
    
    /**
     * If both upper titles are null, the upper title row is hidden. Otherwise it is shown and a
     * missing title is blanked, so text from an earlier call does not linger.
     */
    private void left_drawerSetContent(String title, String desc, String titleUp01, String titleUp02){
        // Set the 'title'
        mLeft_drawer_title.setText(title);

        // Set the 'content' of the left drawer
        mLeft_drawer_content.loadData(desc, "text/html", "UTF-8");

        if(titleUp01 == null && titleUp02 == null){
            mLeft_drawer_titleUp_layout.setVisibility(View.GONE);
        } else {
            mLeft_drawer_titleUp_layout.setVisibility(View.VISIBLE);
            if(titleUp01 != null){
                mLeft_drawer_titleUp01.setText(titleUp01);
            } else {
                mLeft_drawer_titleUp01.setText("");    
            }

            if(titleUp02 != null){
                mLeft_drawer_titleUp02.setText(titleUp02);
            } else {
                mLeft_drawer_titleUp02.setText("");
            }    
        }
    }

    private void setDrawerLayoutEvents() {
        // Restoring the default on close means the possible-causes content stays visible only
        // until the drawer is shut.
        mDrawer_layout.setDrawerListener(new DrawerLayout.SimpleDrawerListener(){
            @Override
            public void onDrawerClosed (View drawerView) {
                left_drawerSetContent(mLeft_drawer_title_default, mLeft_drawer_content_default);
            }
        });
    }    

    /**
     * The watchers are added after onCreate's first reset, so any later setText on these fields
     * runs them, including the ones in getInValues and in the clean action.
     */
    private void setValidationField(){
        mPH_In.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The EditText 'PH' has changed: reset the UI and clear the gap anion inputs
                    uiSetDefaultStatus(true);
                } catch(Exception ex) {
                    ex.getMessage();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        mpCO2_In.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The EditText 'PCO2' has changed: reset the UI and clear the gap anion inputs
                    uiSetDefaultStatus(true);
                } catch(Exception ex) {
                    ex.getMessage();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        mHCO3_In.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The EditText 'HCO3' has changed: reset the UI and clear the gap anion inputs
                    uiSetDefaultStatus(true);
                } catch(Exception ex) {
                    ex.getMessage();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });


        mNa_In.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Na and Cl feed only the gap, so editing them resets just the gap result and
                    // hides its causes row, keeping the main results.
                    mGapAnionResult_tv.setText(mDefaultText4Result);
                    mGapAnion_possCause_tr.setVisibility(View.INVISIBLE);
                } catch(Exception ex) {
                    ex.getMessage();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        mCl_In.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    mGapAnionResult_tv.setText(mDefaultText4Result);
                    mGapAnion_possCause_tr.setVisibility(View.INVISIBLE);
                } catch(Exception ex) {
                    ex.getMessage();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }
    
    private void getInValues(){

        // Na and Cl are set last because setting pH, pCO2 or HCO3 fires watchers that clear them.
        mPH_In.setText(MainActivity.Value_PH);
        mpCO2_In.setText(MainActivity.Value_pCO2);
        mHCO3_In.setText(MainActivity.Value_HCO3);
        mNa_In.setText(MainActivity.Value_Na);
        mCl_In.setText(MainActivity.Value_Cl);
    }

    private void setInValues(){
        // Writes all five fields, including empty ones, to MainActivity's static values for the
        // other screens to read.
        MainActivity.Value_PH = mPH_In.getText().toString();
        MainActivity.Value_pCO2 = mpCO2_In.getText().toString();
        MainActivity.Value_HCO3 = mHCO3_In.getText().toString();
        MainActivity.Value_Na = mNa_In.getText().toString();
        MainActivity.Value_Cl = mCl_In.getText().toString();
    }
    
    /*
    ########################
    # E V E N T S  C L I C K
    ########################
    */
    public void ac_cleanClick(View view) {
        // Clearing each field fires its watcher, which resets the results, and setError(null)
        // removes any error marker left by earlier validation.
        try {
            mPH_In.setText("");
            mPH_In.setError(null);
            mpCO2_In.setText("");
            mpCO2_In.setError(null);
            mHCO3_In.setText("");
            mHCO3_In.setError(null);
            mNa_In.setText("");
            mNa_In.setError(null);
            mCl_In.setText("");
            mCl_In.setError(null);

            // Publishes the empty values so other screens see the cleared state too.
            setInValues();
            setFocusOnFirstInputField();

            left_drawerSetContent(mLeft_drawer_title_default, mLeft_drawer_content_default);
        } catch(Exception ex){
            Log.e("ac_cleanClick", ex.getMessage(), ex);
        }
    }

    public void ac_evalClick(View view) {
        try {
            // Range limits come from mMatrixRangeValues. The returned booleans are not used, and
            // mainEval runs after these checks whatever they return.
            ValidationEditText.isValidNumberAndInRange(mPH_In, mPH_In.getText().toString(), mMatrixCore.mMatrixRangeValues.getPh_min(), mMatrixCore.mMatrixRangeValues.getPh_max());
            ValidationEditText.isValidNumberAndInRange(mpCO2_In, mpCO2_In.getText().toString(), mMatrixCore.mMatrixRangeValues.getPco2_min(), mMatrixCore.mMatrixRangeValues.getPco2_max());
            ValidationEditText.isValidNumberAndInRange(mHCO3_In, mHCO3_In.getText().toString(), mMatrixCore.mMatrixRangeValues.getHco3_min(), mMatrixCore.mMatrixRangeValues.getHco3_max());

            mainEval();
            
            // Hides the keyboard using the pH field's window token, which belongs to the same
            // window as every input.
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mPH_In.getWindowToken(), 0);

            left_drawerSetContent(mLeft_drawer_title_default, mLeft_drawer_content_default);
        } catch(Exception ex){
            Log.e("ac_evalClick", ex.getMessage(), ex);
        }
    }
    
    public void ac_gapEvalClick(View view) {
        // The drawer opens only for a gap from 5 to 30.
        if(gapAnionEval()) {
            ac_possCause_onCLick(view);
        }
    }
    

    //#### POSS CAUSE ONCLICK 
    public void ac_possCause_onCLick(View view) {
        try {
            // Hide the soft keyboard
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mPH_In.getWindowToken(), 0);

            // With an empty description, the drawer opens with whatever it already holds.
            if (!TextUtils.isEmpty(mCurrentGruppoDescription)) {
                
                // Groups other than metabolic acidosis show the whole description.
                if(!mCurrentGruppoTitle.trim().toLowerCase().equals(mLblAcidosiMetabolica)) {
                    left_drawerSetContent("Possibili cause", mCurrentGruppoDescription);
                } else {
                    String currentGruppoDescription = "";
                    
                    // The description holds sections marked by span ids 1, 0 and Footer, expected
                    // in that order. A gap above 13, e.g. 18, keeps the text before span 0 plus
                    // the footer, which drops the normal-gap section. A gap of 13 or less keeps
                    // the text before span 1 plus everything from span 0, which drops the
                    // increased-gap section. A negative gap leaves the text empty.
                    if (mGapAnionResult >= 0) {
                        int aumentatoIdx = mCurrentGruppoDescription.indexOf("<span id=\"1\">");
                        int normaleIdx = mCurrentGruppoDescription.indexOf("<span id=\"0\">");
                        int footerIdx = mCurrentGruppoDescription.indexOf("<span id=\"Footer\">");

                        if (mGapAnionResult > mGapAnionNormalLimit) {
                            currentGruppoDescription = mCurrentGruppoDescription.substring(0, normaleIdx); 
                            currentGruppoDescription += mCurrentGruppoDescription.substring(footerIdx);
                        } else {
                            currentGruppoDescription = mCurrentGruppoDescription.substring(0, aumentatoIdx);
                            currentGruppoDescription += mCurrentGruppoDescription.substring(normaleIdx);
                        }
                        
                        // Without DOTALL the dot stops at line ends, so on each line this greedy
                        // pattern removes everything from the first <h3 to the last </h3>.
                        String pattern = "<h3.*>.*</h3>";
                        currentGruppoDescription = currentGruppoDescription.replaceAll(pattern, "");
                    }

                    // The upper title row shows the label and the stored gap value.
                    left_drawerSetContent("Possibili cause", currentGruppoDescription, "Gap Anionico ", Integer.toString(mGapAnionResult) );
                }    
            }

            // Reached whenever nothing above throws, including when no description was set.
            View left_drawer_container = findViewById(R.id.left_drawer_container);
            mDrawer_layout.openDrawer(left_drawer_container);
            
        } catch(Exception ex){
            Log.e("ac_possCause_onCLick", ex.getMessage(), ex);
        }
    }

}
