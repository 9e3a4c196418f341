/*
 * Checks MatrixCore's rules against the bundled database. It covers the code given to a pH, pCO2
 * or HCO3 value at the edges of its normal band, the stored input ranges, the fallback for a code
 * triple with no entry, and the expected-compensation figures for each group, including which side
 * of pH 7.40 each group is evaluated on.
 */
package com.ixvavel.equacidobase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvavel.equacidobase.core.AppEnv.Consts;
import com.ixvavel.equacidobase.core.MatrixCore;
import com.ixvavel.equacidobase.database.DatabaseMgr;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the screens rest on, read from the app's data file.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private MatrixCore matrix;

	@Before
	public void open() {
		// A created CauseActivity is used only as the Context that DatabaseMgr needs to open the
		// app's database.
		matrix = new MatrixCore(new DatabaseMgr(Robolectric.buildActivity(CauseActivity.class).create().get()));
	}

	@Test
	public void legendCodesAtTheirBounds() {
		// 7.35 and 7.45 both map to 0, so the band includes both ends. One hundredth outside gives
		// -1 or 1. 6.79 lies below the stored pH minimum of 6.80 and gets an empty code.
		assertEquals("0", matrix.getCodeByType(Consts.Type.ph, 7.35f));
		assertEquals("0", matrix.getCodeByType(Consts.Type.ph, 7.45f));
		assertEquals("-1", matrix.getCodeByType(Consts.Type.ph, 7.34f));
		assertEquals("1", matrix.getCodeByType(Consts.Type.ph, 7.46f));
		assertEquals("", matrix.getCodeByType(Consts.Type.ph, 6.79f));
		assertEquals("-1", matrix.getCodeByType(Consts.Type.pco2, 34.9f));
		assertEquals("1", matrix.getCodeByType(Consts.Type.hco3, 26.1f));

		MatrixCore.MatrixRangeValues range = matrix.mMatrixRangeValues;
		// The bounds are compared as one string, so their formatting is checked too, such as the
		// two decimals on the pH bounds.
		assertEquals("6.80 7.80 10 130 3 60", range.getPh_min() + " " + range.getPh_max() + " " + range.getPco2_min()
				+ " " + range.getPco2_max() + " " + range.getHco3_min() + " " + range.getHco3_max());
	}

	@Test
	public void undefinedCodesFallBackToX() {
		// The triple 1, 1, -1 (high pH, high pCO2, low HCO3) has no entry. The result takes the
		// undefined entry, with chart ng_x and an empty compensation map.
		Map<String, Object> result = matrix.EvalByCode("1", "1", "-1", 7.5f, 50f, 20f);
		assertEquals("Alterazione inesistente", result.get(Consts.Matrix.title));
		assertEquals("ng_x", result.get(Consts.Matrix.chart_img));
		assertEquals("Alterazione non definita", result.get(Consts.Matrix.group_title));
		assertTrue(((Map<?, ?>) result.get(Consts.Matrix.compenso_atteso)).isEmpty());
	}

	@SuppressWarnings("unchecked")
	private static String expected(Map<String, Object> result, String key) {
		// compenso_atteso maps each label (atteso, acuto, cronico) to a map whose value entry
		// holds the formatted figure with its unit.
		return ((Map<String, Map<String, String>>) result.get(Consts.Matrix.compenso_atteso)).get(key).get("value");
	}

	@Test
	public void alkalosesExpectedCompensation() {
		Map<String, Object> metabolic = matrix.getResult(7.50f, 48f, 34f);
		assertEquals("Alcalosi metabolica", metabolic.get(Consts.Matrix.group_title));
		assertEquals("47.00 mmHg", expected(metabolic, "atteso"));

		// pH 7.50, pCO2 30, HCO3 20 falls in the respiratory group, which gives two figures, acute
		// and chronic, not the single atteso figure.
		Map<String, Object> respiratory = matrix.getResult(7.50f, 30f, 20f);
		assertEquals("Alcalosi respiratoria", respiratory.get(Consts.Matrix.group_title));
		assertEquals("22.00 mEq/l", expected(respiratory, "acuto"));
		assertEquals("19.00 mEq/l", expected(respiratory, "cronico"));
	}

	@Test
	public void expectedCompensationOnlyOnItsSideOfPh() {
		// Acidosis groups evaluate below 7.40 only; alkalosis groups from 7.40 up.
		assertTrue(((Map<?, ?>) matrix.EvalByCode("-1", "1", "0", 7.40f, 60f, 26f).get(Consts.Matrix.compenso_atteso)).isEmpty());
		// pCO2 30 at exactly 7.40 gives the same acute figure of 22.00 as at 7.50, so the boundary
		// value is evaluated and not skipped.
		assertEquals("22.00 mEq/l", expected(matrix.EvalByCode("1", "-1", "0", 7.40f, 30f, 24f), "acuto"));
	}
}
