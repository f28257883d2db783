/*
 * Drives the app's search dialogs through the AppTest helpers and checks where each pick ends up.
 * Most tests follow the same path: open the search menu, click an entry of the list it shows (the
 * constants below), click an object in the list that opens, then wait until the status line names
 * that object. Results are read from the status line, toasts, list items, preferences and the sky
 * view's comets layer. Preferences set before startApp() are in place when the activity starts,
 * and switching the star server mid-test changes where later look-ups go.
 */
package com.jalrira.stardroid;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrira.skymap.SearchTask;
import com.jalrira.skymap.StarInfoSite;
import com.jalrira.skymap.StarObjInfo;
import com.jalrira.skymap.orbitalelements.CometListAdapter;
import com.jalrira.stardroid.layers.CometsLayer;
import com.jalrira.stardroid.renderer.SkyView;
import com.jalrira.stardroid.units.RaDec;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search dialogs (lists, server look-ups, planets, comets) and the memo, from the app's menu.
 */
public class SkyObjectSearchTest extends AppTest {
	/**
	 * Positions of the entries in the search dialog's first list; the planets test expects Jupiter
	 * at row 3 of the list opened at PLANET.
	 */
	private static final int ASTERISM = 0;
	private static final int MESSIER = 2;
	private static final int PLANET = 4;
	private static final int COMET = 5;

	/**
	 * Opens the search menu and clicks row item, then calls list() again so the list returned is
	 * the one that click opened.
	 */
	private static ListView openList(Activity activity, int item) {
		menu(activity, R.string.title_search);
		click(list(), item);
		return list();
	}

	private static String status(final Activity activity) {
		return ((TextView)activity.findViewById(R.id.status_line)).getText().toString();
	}

	/**
	 * Returns once the status line starts with prefix; all waiting is done by idleUntil.
	 */
	private static void awaitTarget(final Activity activity, final String prefix) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return status(activity).startsWith(prefix);
			}
		});
	}

	@Test
	public void listObjectGetsItsPositionFromSkyMapOrgOrNed() throws Exception {
		Activity activity = startApp();
		click(openList(activity, MESSIER), 0);
		awaitTarget(activity, "M1 Crab Nebula: RA 5.57");

		// From here on look-ups go to the "ned" server, so the M2 position below comes from it.
		prefs.edit().putString(app.getString(R.string.pref_star_server), "ned").commit();
		click(openList(activity, MESSIER), 1);
		awaitTarget(activity, "M2 (globular cluster): RA 21.55");

		// With the server set to ned, picking an asterism shows the star_info_server_summary
		// toast.
		click(openList(activity, ASTERISM), 0);
		assertTrue(toasted(R.string.star_info_server_summary));

		prefs.edit().putString(app.getString(R.string.pref_star_server), "sky-map").commit();
		// Runs a SKY_MAP look-up for an object named Vulcan directly, without the dialogs; the
		// test passes only once the xml_data_broken toast has shown.
		new SearchTask(activity, StarInfoSite.SKY_MAP, null).execute(
				new StarObjInfo(activity, "Vulcan", "Vulcan", "Vulcan", null, null));
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return toasted(R.string.xml_data_broken);
			}
		});
	}

	@Test
	public void downloadAllGivesEveryObjectOfTheListItsPosition() throws Exception {
		final ListView asterisms = openList(startApp(), ASTERISM);
		// The download-all button of the open dialog starts the look-ups; the wait below ends only
		// when every item of the list reports isDownloaded().
		dialog().findViewById(R.id.button_dl_all_item).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				for(int i = 0; i < asterisms.getCount(); i++) {
					if(!((StarObjInfo)asterisms.getItemAtPosition(i)).isDownloaded()) return false;
				}
				return true;
			}
		});
		StarObjInfo summerTriangle = (StarObjInfo)asterisms.getItemAtPosition(1);
		// Row 1 of the asterism list must get these values, to within 0.001.
		assertEquals(18.6156, summerTriangle.getRa(), 0.001);
		assertEquals(38.7836, summerTriangle.getDec(), 0.001);
	}

	@Test
	public void planetDialogListsThePlanetsWithTheirPositionsNow() throws Exception {
		Activity activity = startApp();
		ListView planets = openList(activity, PLANET);
		assertEquals(7, planets.getCount());
		for(int i = 0; i < planets.getCount(); i++) {
			StarObjInfo planet = (StarObjInfo)planets.getItemAtPosition(i);
			// RA is checked in hours, 0 up to but not including 24, and Dec only against a bound
			// of 30 degrees either side.
			assertTrue(planet.getRa() >= 0 && planet.getRa() < 24);
			assertTrue(Math.abs(planet.getDec()) < 30);	//near the ecliptic
		}
		String location = ((TextView)row(planets, 3).findViewById(R.id.object_location)).getText().toString();
		assertTrue(location, location.startsWith("RA "));
		click(planets, 3);
		awaitTarget(activity, "Jupiter: RA ");
	}

	@Test
	public void cometGetsThePositionComputedFromItsElements() throws Exception {
		// Setting pref_comet_select before startApp() makes 1P the comet shown in the comet list
		// and the comets layer.
		prefs.edit().putString(app.getString(R.string.pref_comet_select), "1P").commit();
		Activity activity = startApp();
		ExpandableListView comets = (ExpandableListView)openList(activity, COMET);
		comets.expandGroup(0);
		// performItemClick needs a flat position, so the packed position of child 0 in group 0 is
		// converted first.
		comets.performItemClick(null, comets.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		awaitTarget(activity, "1P/Halley: RA ");
		RaDec layer = ((SkyView)activity.findViewById(R.id.sky_view)).getPointSources(COMETS_LAYER).get(0).getPosition();
		// Keeps only digits, dots, minus signs and spaces and splits on runs of spaces; the digits
		// of the name survive too, so only the last two numbers are read, RA in hours and Dec.
		String[] target = status(activity).replaceAll("[^0-9.\\- ]", "").trim().split(" +");
		// The layer holds RA in degrees and the status line in hours, so the layer value is
		// divided by 15: 84 degrees, for example, is 5.6 hours.
		assertEquals(layer.ra / 15, Double.parseDouble(target[target.length - 2]), 0.01);
		assertEquals(layer.dec, Double.parseDouble(target[target.length - 1]), 0.01);
	}

	@Test
	public void cometListTakesADownloadedFileWithALetteredPeriodicComet() throws Exception {
		// One line of a fixed-column element file; %-57s pads the name to 57 characters so the
		// trailing fields keep their columns, and both written lines differ only in the name.
		String line = "0001P         1986 02 22.6950  0.598630  0.966503  112.1408   59.2191  162.1946  20220824   4.0  6.0  %-57s98, 1083\n";
		File file = new File(CometsLayer.getCometElementFilePath(app));
		// The folder of the element file may not exist yet, so it is created before writing.
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(String.format(line, "1P/Halley") + String.format(line, "D/1993 F2-A (Shoemaker-Levy 9)"));
		writer.close();
		ExpandableListAdapter comets = ((ExpandableListView)openList(startApp(), COMET)).getExpandableListAdapter();
		// Both comets from the file must land in group 0, with the lettered D/1993 F2-A comet
		// first.
		assertEquals(2, comets.getChildrenCount(0));
		assertEquals("D/1993 F2-A (Shoemaker-Levy 9)", ((CometListAdapter.CometInfo)comets.getChild(0, 0)).cometsInfo.getName());
	}

	@Test
	public void memoAddsListsAndRemovesAMessierObject() throws Exception {
		Activity activity = startApp();
		menu(activity, R.string.menu_memo);
		assertEquals(app.getString(R.string.title_no_data_in_memo), shadowOf(dialog()).getTitle());

		// A long click on row 0 of the Messier list opens a popup; its first row adds M1 to the
		// memo.
		longClick(openList(activity, MESSIER), 0);
		clickPopupRow();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.added_to_memo, "M1")));

		menu(activity, R.string.menu_memo);
		ListView memo = list();
		assertEquals(1, memo.getCount());
		StarObjInfo m1 = (StarObjInfo)memo.getItemAtPosition(0);
		assertEquals("M1 Crab Nebula", m1.getName(Locale.ENGLISH));
		assertEquals("M1 かに星雲", m1.getName(Locale.JAPAN));
		assertEquals("https://en.wikipedia.org/wiki/Messier_1", m1.getWiki(Locale.ENGLISH));
		assertEquals("M1 Crab Nebula", ((TextView)row(memo, 0).findViewById(R.id.object_name)).getText());

		// The same popup row, opened from the memo list, removes the object instead, so the memo
		// is empty again afterwards.
		longClick(memo, 0);
		clickPopupRow();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.removed_from_memo, "M1")));
		menu(activity, R.string.menu_memo);
		assertEquals(app.getString(R.string.title_no_data_in_memo), shadowOf(dialog()).getTitle());
	}

	/**
	 * Clicks the first child of the content view of the latest popup window the application has
	 * shown.
	 */
	private static void clickPopupRow() {
		((ViewGroup)shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
	}
}
