/*
 * Asks the user whether to continue past an SSL error that a WebView reported through its
 * SslErrorHandler. Each way of closing the dialog gives the handler one answer: the positive
 * button proceeds, and the negative button or cancelling the dialog stops the load.
 */
package com.jalrira.stardroid.views.source;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

import com.jalrira.stardroid.R;

/**
 * 証明書を信頼できないページへ進むかをユーザーに尋ねるダイアログ
 */
public class SslAlertDialog {
	private static final String LOG_TAG = SslAlertDialog.class.getSimpleName();

	private final SslErrorHandler mHandler;
	private final Activity mActivity;

	public SslAlertDialog(SslErrorHandler handler, Activity activity) {
		mHandler = handler;
		mActivity = activity;
	}

	public void show() {
		new AlertDialog.Builder(mActivity)
			.setTitle(R.string.ssl_error_title)
			.setMessage(R.string.ssl_error_message)
			.setPositiveButton(R.string.ssl_error_proceed, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mHandler.proceed();
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mHandler.cancel();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mHandler.cancel();
				}
			})
			.show();
	}
}
