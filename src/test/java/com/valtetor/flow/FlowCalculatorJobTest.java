/*
 * Checks the flow calculator, opened from the More screen's calculator row. Moving its seek bars
 * sets a total in megabytes, a suggested tier text and a tier image. The clear button resets all
 * three, and the order button opens the order screen. Helpers read text views and compare the tier
 * image by the drawable resource it was created from.
 */
package com.valtetor.flow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J22: the flow calculator (the More screen's row) gives total and tier from its seek bars; clear; its order button. */
@RunWith(RobolectricTestRunner.class)
public class FlowCalculatorJobTest {
	private FlowCalculatorsActivity calc;

	private String text(int id) {
		return ((TextView) calc.findViewById(id)).getText().toString();
	}

	private void slide(int id, int progress) {
		((SeekBar) calc.findViewById(id)).setProgress(progress);
	}

	/**
	 * The tier image is checked through the shadow's getCreatedFromResId on the ImageView's
	 * background, so the test compares resource ids, not pictures.
	 */
	private void assertTier(String total, String tier, int image) {
		assertEquals(total, text(R.id.tsflow));
		assertEquals(tier, text(R.id.tstxt));
		assertEquals(image, shadowOf(((ImageView) calc.findViewById(R.id.img)).getBackground()).getCreatedFromResId());
	}

	@Test
	public void seekBarsGiveTotalAndTierClearResetsAndOrderOpensCatalogue() {
		TestServer.start();
		TestApp.signIn("18900000001");
		MoreFunctionActivity more = Robolectric.buildActivity(MoreFunctionActivity.class).setup().get();
		calc = TestApp.open(more, R.id.more_calculator, FlowCalculatorsActivity.class);
		// Only seekBar1 feeds the c1 label: progress 2 shows 2 hours per day.
		slide(R.id.seekBar1, 2);
		slide(R.id.seekBar2, 1);
		assertEquals("(2小时/天)", text(R.id.c1));
		assertTier("232M", "上网包30元包300M", R.drawable.llb30);
		// seekBar1 keeps its progress of 2 here, so this total of 2247M comes from all three bars.
		slide(R.id.seekBar2, 11);
		slide(R.id.seekBar3, 5);
		assertTier("2247M", "上网包100元包2G(超出部分请订购加油包10元60M)", R.drawable.swb100y);

		// Clear brings the total to 0M, the lowest tier and image, and the c1 label back to 0
		// hours.
		calc.findViewById(R.id.clear).performClick();
		assertTier("0M", "上网包5元包30M", R.drawable.llb5);
		assertEquals("(0小时/天)", text(R.id.c1));

		calc.findViewById(R.id.dg).performClick();
		assertEquals(TabeOrderFlow2Activity.class.getName(),
				shadowOf(calc).getNextStartedActivity().getComponent().getClassName());
	}
}
