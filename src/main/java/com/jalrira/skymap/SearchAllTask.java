/*
 * Downloads search data in the background for every StarObjInfo in a list, skipping items already
 * downloaded. It uses SkyMapSearch or NEDSearch depending on the site. doInBackground first
 * publishes (0, total) so onProgressUpdate builds a horizontal dialog, then publishes a running
 * count. Cancelling the dialog clears mRunning and aborts the current search, which stops the
 * loop. On finish or cancel, the dialog is dismissed and the callback gets the list size, the
 * number of items with data, and a completion flag.
 */
package com.jalrira.skymap;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.jalrira.stardroid.R;

import java.util.ArrayList;

import org.apache.http.HttpStatus;

public class SearchAllTask extends AsyncTask<ArrayList<StarObjInfo>, Integer, Void>{
	private static final String LOG_TAG = "SearchAllTask";

	private ActionPostExecute mAction = null;
	/**
	 * Counts items that already had data plus items fetched with status 200.
	 */
	private int mDlNumber;
	private ArrayList<StarObjInfo> mStarInfo = null;
	private ProgressDialog mDialog;
	/**
	 * Volatile because the dialog's cancel listener clears it on the UI thread while the worker
	 * loop reads it.
	 */
	private volatile boolean mRunning;
	private SkyMapSearchBase mSearch = null;
	private Context mContext = null;
	private StarInfoSite mSite = null;
	
	public interface ActionPostExecute {
		/**
		 * dlNum is never larger than num. bCompleat is false when the task was cancelled or the
		 * dialog was dismissed by the user.
		 */
		public void onPostExecute(int num, int dlNum, boolean bCompleat);
	};
	
	/**
	 * Any site other than SKY_MAP uses NEDSearch.
	 */
	SearchAllTask(Context context, StarInfoSite site, ActionPostExecute action)
    {
    	mDlNumber = 0;
		mStarInfo = null;
		mRunning = false;
    	mContext = context;
    	mAction = action;
    	mSite = site;
    	//SkyMapSearchBaseは抽象クラスなのでどちらかのインスタンスを生成する。
    	mSearch = (site == StarInfoSite.SKY_MAP) ? new SkyMapSearch() : new NEDSearch();
    	
	}

	@Override
    protected void onCancelled() {
    	super.onCancelled();
    	dismissProgressDialog();
    	// Cancellation always reports the run as incomplete.
    	if(mAction != null) mAction.onPostExecute(mStarInfo.size(), mDlNumber, false); 
    }

    @Override
    protected void onPostExecute(Void result) {
    	
    	super.onPostExecute(result);
    	dismissProgressDialog();
    	// mRunning is still true only if the loop went through the whole list without a dialog
    	// cancel.
    	if(mAction != null) mAction.onPostExecute(mStarInfo.size(), mDlNumber, mRunning); 
    }
        
    private void dismissProgressDialog() {
    	if((mDialog!=null) && (mDialog.isShowing())) {
    		mDialog.dismiss();
    	}
    }
    /**
     * プログレスダイアログを表示するメソッド
     * @param n　処理数
     */
			
    private void showProgressDialog(int n) {
    	mDialog = new ProgressDialog(mContext);
		mDialog.setTitle(mContext.getString(R.string.xml_loading_wait_title));
   		mDialog.setMessage(mContext.getString(R.string.xml_loading_wait));
    	mDialog.setIndeterminate(false);
    	mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	mDialog.setMax(n);
    	mDialog.setProgress(0);
    	mDialog.setCancelable(true);
    	mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mRunning = false;	//doInBackgroundのループを閉じる。
				mSearch.abort();	//検索中なら中止
			}
    	});
    	mDialog.show();		
    }
    /**
	 * ダウンロード状況を表示するメソッド
	 */
	
	@Override
	protected void onProgressUpdate(Integer... values) {

		super.onProgressUpdate(values);
		// Only the first publish sends 0, with the total in values[1]. Later counts start at 1, so
		// they only move the bar.
		if(values[0] == 0) {
			showProgressDialog(values[1]);
		} else {
			// The dialog exists here because the (0, total) publish is delivered before any count.
			mDialog.setProgress(values[0]);
		}
	}
	
	@Override
	protected Void doInBackground(ArrayList<StarObjInfo>... info) {

		if(info==null) return null;	//値なければ終了
		mStarInfo = info[0];

		mDlNumber = 0;	//DL済みの数をループ内で数える。
		mRunning = true;
		publishProgress(0, mStarInfo.size());	//progress dialog表示
		int counter = 0;
		for(StarObjInfo i:mStarInfo) {
			// Checked once per item, so a cancel takes effect after the current item's search
			// returns.
			if(mRunning == false) break;
			if(i.isDownloaded()==true) {
				mDlNumber++;
				counter++;
				publishProgress(counter);	//progress更新
				continue;
			}
			//mSiteに合わせてmSearch.doSearchの処理が変わる。
			String tmpXmlData = mSearch.doSearch(i.getKey());
			counter++;
			publishProgress(counter);	//progress更新
			try {
				// A non-200 status marks the item through setNEDTextData with null data, whatever
				// the site, and it is not counted.
				if(mSearch.getResultStatus()==HttpStatus.SC_OK) {
					if(mSite == StarInfoSite.SKY_MAP) {	//SKY_MAPか
						i.setSkyMapXMLData(tmpXmlData, i.getKey(), true);
					} else {	//NEDか
						// The running counter is passed as the item's index for NED data.
						i.setNEDTextData(counter, tmpXmlData, i.getKey(), true);
					}	
					mDlNumber++;
				} else {
					i.setNEDTextData(counter, null, null, true);
				}

			} catch (Exception e) {
				// If storing the result throws, the item is left uncounted and the loop goes on.
				e.printStackTrace();
			}
		}
		
		return null;
	}
}
