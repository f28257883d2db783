/*
 * Gives the app's data folder on external storage. It uses a removable SD card's mount point when
 * one is reported, otherwise the primary external storage path, and appends the folder name from
 * resources.
 */
package com.jalrira.stardroid.util;

import android.content.res.Resources;
import android.os.Environment;

import com.jalrira.checksdlib.ExternalStorageInfo;
import com.jalrira.stardroid.R;

public class SDCard {
	/**
	 * 外部ストレージ上のアプリのデータフォルダ。取り外し可能なSDカードがあればそちらを使う。
	 */
	public static String getSDAppDataPath(Resources res) {
		String mount = ExternalStorageInfo.getMount_sd(true);
		if(mount == null) mount = Environment.getExternalStorageDirectory().getPath();
		return mount + "/" + res.getString(R.string.sd_app_data_folder);
	}
}
