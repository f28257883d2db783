/*
 * Checks that a second start of the app reports an uncaught OutOfMemoryError from the run before
 * with the abnormal_end toast. The same start must show nine menu items, with telescope connect at
 * index 5, and a comets layer holding one point labelled 1P/Halley, from the comet selection set
 * beforehand.
 */
package com.jalrira.stardroid;

import com.jalrira.stardroid.activities.DynamicStarMapActivity;
import com.jalrira.stardroid.renderer.SkyView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {
	@Test
	public void startsWithItsMenuAndCometsLayerAndReportsTheLastRunsOutOfMemory() throws Exception {
		prefs.edit().putString(app.getString(R.string.pref_comet_select), "1P").commit();
		startApp();
		Thread crashing = new Thread(new Runnable() {
			public void run() {
				throw new OutOfMemoryError("test");
			}
		});
		crashing.start();
		// Waiting for the thread to die of its uncaught error makes sure the error happens before
		// the second start.
		crashing.join();

		DynamicStarMapActivity activity = startApp();
		assertTrue(toasted(R.string.abnormal_end));
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(9, menu.size());
		assertEquals(app.getString(R.string.menu_telescope_connect), menu.getItem(5).getTitle());
		SkyView sky = (SkyView)activity.findViewById(R.id.sky_view);
		assertEquals("1P/Halley", sky.getTextSources(COMETS_LAYER).get(0).getText());
		assertEquals(1, sky.getPointSources(COMETS_LAYER).size());
	}
}
