/*
 * Drives the five tab screens of a launched MainActivity through Robolectric. Each test picks a
 * tab, types values into its fields and clicks buttons found by their label through
 * StartTest.clickText. It then reads back texts, visibility, drawable ids and the HTML loaded into
 * web views. Before each test the static input values are cleared and the app is launched, so
 * inputs carry over only where a test sets them up. settle moves the looper clock and the drawer's
 * scroll by hand so the drawer reaches its final state before it is asserted.
 */
package com.ixvavel.equacidobase;

import static android.os.Looper.getMainLooper;
import static com.ixvavel.equacidobase.StartTest.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The jobs of each tab, driven through MainActivity's tabs as a user drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private MainActivity main;

	@Before
	public void launch() throws Exception {
		// These static fields outlive any one MainActivity. Without clearing them, values from an
		// earlier test would reappear in the fields.
		MainActivity.Value_PH = MainActivity.Value_pCO2 = MainActivity.Value_HCO3 = null;
		MainActivity.Value_Na = MainActivity.Value_Cl = null;
		main = StartTest.launch();
	}

	private Activity tab(int index) {
		// Switching to the tab first lets the TabHost start that tab's activity through the
		// LocalActivityManager. The activity is then looked up by the current tab's tag.
		main.getTabHost().setCurrentTab(index);
		return main.getLocalActivityManager().getActivity(main.getTabHost().getCurrentTabTag());
	}

	private static View root(Activity a) {
		// The decor view lets clickText and findViewById reach the whole window, drawer included.
		return a.getWindow().getDecorView();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void evaluate(Activity a, String ph, String pco2, String hco3) {
		((EditText) a.findViewById(R.id.PH_In)).setText(ph);
		((EditText) a.findViewById(R.id.pCO2_In)).setText(pco2);
		((EditText) a.findViewById(R.id.HCO3_In)).setText(hco3);
		clickText(root(a), "Calcola");
	}

	private static void gap(Activity a, String na, String cl) {
		((EditText) a.findViewById(R.id.Na_In)).setText(na);
		((EditText) a.findViewById(R.id.Cl_In)).setText(cl);
		// The search is limited to gapAnionTable01 so that it reaches that table's own Calcola
		// button and not another view with the same label.
		clickText(a.findViewById(R.id.gapAnionTable01), "Calcola");
	}

	/** Runs the drawer's animation to its end, as frames would. */
	private static DrawerLayout settle(Activity a) {
		DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
		// 100 steps of 16 ms give about 1.6 s of frame time. Each step advances the looper clock
		// and then lets the drawer's scroller move.
		for (int i = 0; i < 100; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
		return drawer;
	}

	private static String drawerHtml(Activity a) {
		// Reads what the last loadData call put in the drawer, so it shows whatever the latest
		// drawer action loaded.
		return shadowOf((WebView) a.findViewById(R.id.left_drawer_content)).getLastLoadData().data;
	}

	@Test
	public void alterationAndExpectedCompensation() {
		Activity a = tab(0);
		evaluate(a, "7.30", "60", "26");
		assertEquals("Acidosi respiratoria acuta", text(a, R.id.resultAlterazione));
		assertEquals("Acidosi respiratoria", text(a, R.id.resultGruppo));
		assertEquals("26.00 mEq/l", text(a, R.id.resultCompensoAttesoAcuto));
		assertEquals("31.00 mEq/l", text(a, R.id.resultCompensoAttesoCronico));
		assertTrue(shown(a, R.id.trCmpAttAcuto) && shown(a, R.id.trCmpAttCronico));

		// Evaluating a metabolic case on the same screen replaces the acute and chronic rows with
		// the single expected-pCO2 row.
		evaluate(a, "7.30", "30", "15");
		assertEquals("Acidosi metabolica parzialmente compensata", text(a, R.id.resultAlterazione));
		assertEquals("29.20 mmHg", text(a, R.id.resultCompensoAtteso));
		assertFalse(shown(a, R.id.trCmpAttAcuto));

		clickText(root(a), "Pulisci");
		// Pulisci also empties the anion gap's Na and Cl fields, not just the three evaluation
		// inputs.
		for (int id : new int[] {R.id.PH_In, R.id.pCO2_In, R.id.HCO3_In, R.id.Na_In, R.id.Cl_In}) {
			assertEquals("", text(a, id));
		}
	}

	@Test
	public void normalAndUndefinedValues() {
		Activity a = tab(0);
		evaluate(a, "7.40", "40", "24");
		assertEquals("Equilibrio acido-base nella norma", text(a, R.id.resultAlterazione));
		// Normal values hide the alteration label, the group row and the compensation row, leaving
		// only the message.
		assertFalse(shown(a, R.id.lblAlterazione) || shown(a, R.id.GruppoTr) || shown(a, R.id.CompensoAttesoTr));

		// High pH with high pCO2 and low HCO3: no alteration in the data.
		evaluate(a, "7.50", "50", "20");
		// The screen shows more text than the stored title checked in RulesTest. An undefined
		// alteration offers no possible-causes link.
		assertEquals("Alterazione inesistente valori non congruenti", text(a, R.id.resultAlterazione));
		assertEquals("Alterazione non definita", text(a, R.id.resultGruppo));
		assertTrue(shown(a, R.id.lblAlterazione));
		assertFalse(shown(a, R.id.possCause_tv));
	}

	@Test
	public void invalidValuesGetAnError() {
		Activity a = tab(0);
		EditText ph = (EditText) a.findViewById(R.id.PH_In);
		evaluate(a, "abc", "40", "24");
		assertNotNull(ph.getError());
		// 9 parses but lies above the stored pH maximum of 7.80, so the range error is set. The
		// valid 7.40 that follows clears it.
		evaluate(a, "9", "40", "24");
		assertNotNull(ph.getError());
		evaluate(a, "7.40", "40", "24");
		assertNull(ph.getError());
	}

	@Test
	public void possibleCausesOpenAndCloseTheDrawer() {
		Activity a = tab(0);
		// pH 7.50, pCO2 30, HCO3 20 is the respiratory alkalosis case from RulesTest. Its causes
		// page mentions hyperventilation.
		evaluate(a, "7.50", "30", "20");
		a.findViewById(R.id.possCause_tv).performClick();
		DrawerLayout drawer = settle(a);
		assertTrue(drawer.isDrawerOpen(a.findViewById(R.id.left_drawer_container)));
		assertEquals("Possibili cause", text(a, R.id.left_drawer_title));
		assertTrue(drawerHtml(a).contains("iperventilazione"));

		drawer.closeDrawers();
		settle(a);
		assertFalse(drawer.isDrawerOpen(a.findViewById(R.id.left_drawer_container)));
		// Once the close has settled, the title goes back to the tab's own heading.
		assertEquals("Alterazione e compenso atteso", text(a, R.id.left_drawer_title));
	}

	@Test
	public void anionGapCutsTheCauses() {
		Activity a = tab(0);
		evaluate(a, "7.30", "30", "15");
		// For a metabolic acidosis the gap table is shown and the general causes row is hidden, so
		// the causes are reached through the gap.
		assertTrue(shown(a, R.id.gapAnionTable01));
		assertFalse(shown(a, R.id.possCause_tr));

		// Gap = 140 − (105 + 15) = 20, using the HCO3 from the last evaluation. This high gap
		// opens the drawer with only the high-gap causes, without diarrhoea and without the page's
		// h3 headings.
		gap(a, "140", "105");
		assertEquals("20", text(a, R.id.gapAnionResult_tv));
		assertTrue(settle(a).isDrawerOpen(a.findViewById(R.id.left_drawer_container)));
		assertEquals("Gap Anionico 20", text(a, R.id.left_drawer_titleUp01) + text(a, R.id.left_drawer_titleUp02));
		String html = drawerHtml(a);
		assertTrue(html.contains("Chetoacidosi") && html.contains("Gap anionico ="));
		assertFalse(html.contains("Diarrea") || html.contains("<h3"));
	}

	@Test
	public void anionGapRangeAndNormalCut() {
		Activity a = tab(0);
		evaluate(a, "7.30", "30", "15");
		// 140 − (115 + 15) = 10 falls in the normal-gap cut, so diarrhoea appears and ketoacidosis
		// does not.
		gap(a, "140", "115");
		assertEquals("10", text(a, R.id.gapAnionResult_tv));
		String html = drawerHtml(a);
		assertTrue(html.contains("Diarrea") && html.contains("Gap anionico ="));
		assertFalse(html.contains("Chetoacidosi"));

		// 140 − (125 + 15) = 0 is reported as not valid, and the gap causes row is hidden.
		gap(a, "140", "125");
		assertEquals("Valore non valido", text(a, R.id.gapAnionResult_tv));
		assertFalse(shown(a, R.id.gapAnion_possCause_tr));

		// Na 200 fails the field's range check, so no gap is computed and the earlier result is
		// cleared.
		gap(a, "200", "105");
		assertEquals("", text(a, R.id.gapAnionResult_tv));
		assertNotNull(((EditText) a.findViewById(R.id.Na_In)).getError());

		// A decimal HCO3, which the evaluation takes, still gives a gap.
		evaluate(a, "7.30", "30", "15.4");
		// 140 − 105 − 15.4 = 19.6, shown as 20.
		gap(a, "140", "105");
		assertEquals("20", text(a, R.id.gapAnionResult_tv));
	}

	@Test
	public void valuesCarryAcrossTabsAndRestarts() throws Exception {
		Activity a = tab(0);
		evaluate(a, "7.30", "60", "26");

		Activity nomogram = tab(1);
		// The values typed on the first tab, and its result, appear on the nomogram tab without a
		// new evaluation.
		assertEquals("7.30", text(nomogram, R.id.PH_In));
		assertEquals("Acidosi respiratoria acuta", text(nomogram, R.id.resultAlterazione));

		// A new MainActivity in the same process finds the earlier inputs and result again.
		main = StartTest.launch();
		a = tab(0);
		assertEquals("60", text(a, R.id.pCO2_In));
		assertEquals("Acidosi respiratoria acuta", text(a, R.id.resultAlterazione));
	}

	@Test
	public void nomogram() {
		Activity n = tab(1);
		ImageView image = (ImageView) n.findViewById(R.id.nomogramma_imgv);
		// ng_nd is the image before any evaluation. The metabolic acidosis case switches it to
		// ng_am, and Pulisci puts ng_nd back.
		assertEquals(R.drawable.ng_nd, shadowOf(image.getDrawable()).getCreatedFromResId());

		evaluate(n, "7.40", "40", "24");
		assertFalse(shown(n, R.id.lblAlterazione));
		evaluate(n, "7.30", "30", "15");
		assertEquals("Acidosi metabolica parzialmente compensata", text(n, R.id.resultAlterazione));
		assertTrue(shown(n, R.id.lblAlterazione));
		assertEquals(R.drawable.ng_am, shadowOf(image.getDrawable()).getCreatedFromResId());

		image.performClick();
		// The nomogram's drawer is checked by its left_drawer view, not by the first tab's
		// left_drawer_container.
		assertTrue(settle(n).isDrawerOpen(n.findViewById(R.id.left_drawer)));
		assertEquals("Nomogramma", text(n, R.id.left_drawer_title));

		clickText(root(n), "Pulisci");
		assertEquals("", text(n, R.id.PH_In));
		assertEquals(R.drawable.ng_nd, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	private static String page(Activity a) {
		WebView web = (WebView) a.findViewById(R.id.webView);
		// Prefers the loadDataWithBaseURL call that CreditsActivity makes. Tabs that call plain
		// loadData are read from that call instead.
		return text(a, R.id.txtTitle) + "|" + (shadowOf(web).getLastLoadDataWithBaseURL() != null
				? shadowOf(web).getLastLoadDataWithBaseURL().data : shadowOf(web).getLastLoadData().data);
	}

	@Test
	public void compensatoryResponsesTab() {
		String page = page(tab(2));
		// The figure uses a decimal comma, as written in the page.
		assertTrue(page.startsWith("Risposte compensatorie|") && page.contains("3,5 mEq/l"));
	}

	@Test
	public void causesTab() {
		String page = page(tab(3));
		assertTrue(page.startsWith("Cause|"));
		for (String group : new String[] {"Acidosi metabolica", "Alcalosi metabolica", "Acidosi respiratoria", "Alcalosi respiratoria"}) {
			assertTrue(page.contains("<strong>" + group + "</strong>"));
		}
		// The page lists the four groups but not the undefined one.
		assertFalse(page.contains("non definita"));
	}

	@Test
	public void creditsTab() {
		String page = page(tab(4));
		assertTrue(page.startsWith("Credits|") && page.contains("emogasanalisi"));
	}
}
