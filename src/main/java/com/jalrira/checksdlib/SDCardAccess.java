/*
 * Turns Environment.getExternalStorageState() into NO_ERROR for a card that is mounted read-write,
 * or into an R.string resource id that describes why the card can't be used.
 */
package com.jalrira.checksdlib;

import android.content.Context;
import android.os.Environment;

/**
 * SDカードのアクセスが可能かをチェックするクラス
 *
 */
public class SDCardAccess {
	/**
	 * Zero never matches the nonzero R.string ids, so callers can test for it before treating the
	 * result as a message id.
	 */
	public static final int NO_ERROR = 0;
	
	/**
	 * The context is ignored; both overloads give the same result.
	 */
	public static int checkSDCard(Context context) {
		return checkSDCard();
	}
	public static int checkSDCard() {
		String sdcardStatus;
		sdcardStatus = Environment.getExternalStorageState();

		// The checks ignore case. Any state not listed here, including read-only variants with
		// other spellings, ends at SDCardUnknownError.
		if (sdcardStatus.equalsIgnoreCase("mounted")) {
		    return NO_ERROR;   //マウントされています。
		}
		else if (sdcardStatus.equalsIgnoreCase("mounted_ro")) {
		    return R.string.SDCardReadOnly;   //マウントされていますが読み取り専用です。
		}
		else if (sdcardStatus.equalsIgnoreCase("removed")) { 
			return R.string.SDCardRemoved;	//SDカードがありません。
		}
		else if (sdcardStatus.equalsIgnoreCase("shared")) { 
		    return R.string.SDCardShared;     //マウントされていません。USBストレージとして共有されています。
		}
		else if (sdcardStatus.equalsIgnoreCase("bad_removal")) { 
			return R.string.SDCardBadRemoval; 	//マウントされていません。SDカードが不正に取り除かれました。(SDカードを正しく取り外してください。)
		}
		else if (sdcardStatus.equalsIgnoreCase("checking")) { 
			return R.string.SDCardChecking;	//マウントされていません。SDカードは現在確認中です。
		}
		else if (sdcardStatus.equalsIgnoreCase("nofs")) { 
		    return R.string.SDCardNOFS; 	//マウントされていません。SDカードは空のもの(ブランクの)か、サポートされていないファイルシステムです。
		}
		else if (sdcardStatus.equalsIgnoreCase("unmountable")) { 
			return R.string.SDCardUnMountable;	//マウントされていません。SDカードはマウント出来ません。
		}
		else if (sdcardStatus.equalsIgnoreCase("unmounted")) { 
			return R.string.SDCardUnMounted;		//マウントされていません。
		}
		return R.string.SDCardUnknownError;		//SDカード不明。
	}		
}
