package com.jalrira.stardroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.jalrira.stardroid.activities.DynamicStarMapActivity;
import com.jalrira.stardroid.renderer.SkyView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import starservers.StarServers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the tests that run the app as DynamicStarMapActivity joins it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final int COMETS_LAYER = -109;
	protected Application app;
	protected SharedPreferences prefs;

	@BeforeClass
	public static void startStarServers() throws Exception {
		StarServers.start();
	}

	@Before
	public void setUpApp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	protected DynamicStarMapActivity startApp() throws Exception {
		final DynamicStarMapActivity activity = Robolectric.buildActivity(DynamicStarMapActivity.class)
				.create().start().resume().visible().get();
		final SkyView sky = (SkyView)activity.findViewById(R.id.sky_view);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return sky.getTextSources(COMETS_LAYER) != null;
			}
		});
		return activity;
	}

	/** Runs the main looper until the condition holds (background threads work meanwhile). */
	protected static void idleUntil(Callable<Boolean> condition) throws Exception {
		for(int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if(condition.call()) return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected static void idleFor(long ms) throws Exception {
		for(long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	protected static void menu(Activity activity, int titleId) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		for(int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if(item.getTitle().equals(activity.getString(titleId))) {
				activity.onOptionsItemSelected(item);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		fail("no menu item " + activity.getString(titleId));
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest dialog. */
	protected static void press(int which) {
		dialog().getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The list of the latest dialog: its custom view, or its items. */
	protected static ListView list() {
		View view = shadowOf(dialog()).getView();
		return (view instanceof ListView) ? (ListView)view : dialog().getListView();
	}

	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static void click(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
	}

	protected static void longClick(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position,
				list.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
	}

	protected boolean toasted(int stringId) {
		return ShadowToast.showedToast(app.getString(stringId));
	}
}
