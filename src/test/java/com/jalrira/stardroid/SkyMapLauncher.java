/*
 * Builds, starts, resumes and shows DynamicStarMapActivity under Robolectric, then prints its
 * options menu titles, its status line and every comet label of the comets layer with its RA and
 * Dec. StarServers is started and the comet selection is written to preferences before the
 * activity is built. The main looper is then idled until the sky view holds labels for the comets
 * layer.
 */
package com.jalrira.stardroid;

import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.TextView;

import com.jalrira.stardroid.activities.DynamicStarMapActivity;
import com.jalrira.stardroid.renderer.SkyView;
import com.jalrira.stardroid.source.PointSource;
import com.jalrira.stardroid.source.TextSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import starservers.StarServers;

/**
 * Starts Sky Map under Robolectric (README: the start command) and prints what its screen holds.
 * Not a test: the default test run doesn't pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class SkyMapLauncher {
	@Test
	public void start() throws Exception {
		StarServers.start();
		// Uses the skymap.comets system property when it is set, otherwise the given selection.
		String comets = System.getProperty("skymap.comets", "1P;1995_O1_");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("comet_select", comets).commit();
		DynamicStarMapActivity activity = Robolectric.buildActivity(DynamicStarMapActivity.class)
				.create().start().resume().visible().get();
		SkyView sky = (SkyView)activity.findViewById(R.id.sky_view);
		// Makes at most 100 rounds 50 ms apart, about 5 s, and idles the main looper each round so
		// posted work can fill the layer; the loop also ends after the last round with no labels.
		for(int i = 0; i < 100 && sky.getTextSources(AppTest.COMETS_LAYER) == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
		// The menu is filled by hand, create before prepare as Android calls them, so the printed
		// titles include what prepare changes.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		System.out.println("== Sky Map ==");
		for(int i = 0; i < menu.size(); i++) System.out.println("menu: " + menu.getItem(i).getTitle());
		System.out.println("status line: " + ((TextView)activity.findViewById(R.id.status_line)).getText());
		List<PointSource> points = sky.getPointSources(AppTest.COMETS_LAYER);
		List<TextSource> labels = sky.getTextSources(AppTest.COMETS_LAYER);
		// Labels and points are paired by index, so both lists must come in the same order; RA is
		// printed in degrees as RaDec holds it.
		for(int i = 0; i < labels.size(); i++) {
			System.out.printf("comets layer: %s at RA %.2f°, Dec %.2f°%n", labels.get(i).getText(),
					points.get(i).getPosition().ra, points.get(i).getPosition().dec);
		}
	}
}
