package com.jalrira.stardroid;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.jalrira.stardroid.activities.DynamicStarMapActivity;
import com.jalrira.stardroid.activities.ImageSearchWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageSearchTest extends AppTest {
	private final StringBuilder mSslAnswers = new StringBuilder();
	private final SslErrorHandler mSslHandler = new SslErrorHandler() {
		@Override
		public void proceed() {
			mSslAnswers.append("proceed ");
		}
		@Override
		public void cancel() {
			mSslAnswers.append("cancel ");
		}
	};

	@Test
	public void searchesTheTargetsNameInNightModeAndAsksOnSslErrors() throws Exception {
		prefs.edit().putBoolean(app.getString(R.string.pref_key_night_mode), true).commit();
		DynamicStarMapActivity main = startApp();
		assertEquals(View.VISIBLE, main.findViewById(R.id.night_mode_filter).getVisibility());
		menu(main, R.string.title_search);
		click(list(), 4);	//planets
		click(list(), 3);	//Jupiter
		menu(main, R.string.menu_image_search);

		Intent intent = shadowOf(main).getNextStartedActivity();
		ImageSearchWebViewActivity search = Robolectric.buildActivity(ImageSearchWebViewActivity.class, intent).create().get();
		WebView web = (WebView)search.findViewById(R.id.image_search_webView);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("&q=Jupiter&"));
		assertEquals(View.VISIBLE, search.findViewById(R.id.image_search_night_mode_filter).getVisibility());

		shadowOf(web).getWebViewClient().onReceivedSslError(web, mSslHandler, null);
		press(AlertDialog.BUTTON_POSITIVE);
		shadowOf(web).getWebViewClient().onReceivedSslError(web, mSslHandler, null);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("proceed cancel ", mSslAnswers.toString());
	}

	@Test
	public void noKeywordFinishesTheSearch() {
		assertTrue(Robolectric.buildActivity(ImageSearchWebViewActivity.class).create().get().isFinishing());
	}
}
