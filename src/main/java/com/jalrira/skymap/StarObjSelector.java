/*
 * Shows a dialog that lists sky objects parsed from a CSV file, read from assets or elsewhere
 * depending on a flag, and passes taps, long presses and cancels to one registered listener.
 * showSearchListDlg stores the file, asset flag and error texts in fields. updateSearchList and
 * the title's download-all button reuse those fields to parse the same file again.
 * setupListContents builds the adapter on first use and refills it afterwards, so it needs
 * mStarListView to be set first. If parsing fails, the dialog shows a title and message instead of
 * the list, and showSearchListDlg returns false.
 */
package com.jalrira.skymap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.jalrira.skymap.tools.ParseStarmapCSV;
import com.jalrira.stardroid.R;
import com.jalrira.stardroid.activities.EditSettingsActivity;

import java.util.ArrayList;

public class StarObjSelector {
	private static final String LOG_TAG = "StarObjSelector";
	
	private Context mContext;
	private ListView mStarListView = null;
	private String mCSVFile = null;
	private String mErrorTitle = null;
	private String mErrorMsg = null;
	private boolean mLoadFromAsset = false;

	/**
	 * Observer location handed to the adapter only when the adapter is first created; later
	 * refills keep the location from that moment.
	 */
	private double mLatitudeDeg = 0.0;
	private double mLongitudeDeg = 0.0;
	
    //リスト選択時のリスナー
    OnItemClickListener mOnItemClickListener = null;
    
    /**
     * onItemClickListener also receives the dialog so the caller can dismiss it; all three
     * arguments are null when the dialog is cancelled.
     */
    public interface OnItemClickListener{
    	public void onItemClickListener(StarObjInfo selectedItem, View v, AlertDialog searchDialog);
    	public void onItemLongClickListener(StarObjInfo selectedItem, View v);
    }

	public StarObjSelector(Context context, double latDeg, double longDeg) {
		mContext = context;
		mOnItemClickListener = null;
		mLatitudeDeg = latDeg;
		mLongitudeDeg = longDeg;
	}
	public void setListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}
    /**
     * Needs a non-null mStarListView. The first call wraps obj in a new adapter; later calls clear
     * the adapter and add each item, so the list keeps the same adapter and observer location.
     */
    private void setupListContents(ArrayList<StarObjInfo> obj) {

    	StarObjInfoAdapater adapter = (StarObjInfoAdapater)mStarListView.getAdapter();
		if(null == adapter) {
		
			adapter = new StarObjInfoAdapater(
							mContext, 
							R.layout.search_obj_list,
							obj);
			adapter.setLocation(mLatitudeDeg, mLongitudeDeg);
			mStarListView.setAdapter(adapter);
		
		} else {
			//リストアイテムの更新
			adapter.clear();
			for(StarObjInfo info : obj) {
				adapter.add(info);
			}
		}
    }
    /**
     * Does nothing unless the dialog is showing. On a parse error it dismisses the dialog and
     * rebuilds it with the stored arguments; that parses again and shows the error form if it
     * still fails.
     */
    public void updateSearchList() {
    	if((null == mSearchListDialog) || (false == mSearchListDialog.isShowing())) {
    		//表示されていないので何もしない
    	} else {
    		try {
				ArrayList<StarObjInfo> obj 
					= ParseStarmapCSV.parseCSV(mContext, mCSVFile, mLoadFromAsset);
				setupListContents(obj);
				mStarListView.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
				mSearchListDialog.dismiss();
				showSearchListDlg(mCSVFile, mLoadFromAsset, mErrorTitle, mErrorMsg);
			}
    	}
    }
    /**
     * Parses the stored CSV and hands the list to SearchAllTask, using the site chosen in
     * settings. When the task finishes, it parses the file again and refills the list. Any parse
     * error shows a toast with the exception message and stops there.
     */
    private View.OnClickListener loadAllItemInfo = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ArrayList<StarObjInfo> obj = null;
			try {
				obj = ParseStarmapCSV.parseCSV(mContext, mCSVFile, mLoadFromAsset);
			} catch (Exception e) {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
				return;
			}
			SearchAllTask cl = new SearchAllTask(
					mContext, 
					(EditSettingsActivity.useSkyMapOrg(mContext)) ? StarInfoSite.SKY_MAP : StarInfoSite.NED, 
					new SearchAllTask.ActionPostExecute(){

						@Override
						public void onPostExecute(int requestedNumber,
								int downloadedNumber, boolean notCanceled) {
							// The counts and the cancel flag are not read; the list is refreshed
							// whenever the task reports back.
							ArrayList<StarObjInfo> obj = null;
							try {
								obj = ParseStarmapCSV.parseCSV(mContext, mCSVFile, mLoadFromAsset);
							} catch (Exception e) {
								Toast.makeText(mContext, e.getMessage(), 
										Toast.LENGTH_SHORT).show();
								return;
							}
							setupListContents(obj);							
						}

			});
			cl.execute(obj);
		}

    };
    /**
     * The most recently created dialog, or null before the first showSearchListDlg call.
     */
    private AlertDialog mSearchListDialog = null;
    public boolean showSearchListDlg(
    								String csvFile, 
    								boolean loadFromAsset,
    								String errorTitle,
    								String errorMsg) {
    	AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mContext);
        dlgBuilder.setCancelable(true);
        dlgBuilder.setNegativeButton(mContext.getString(android.R.string.cancel), null);
        
        // Stored before parsing so later refreshes reuse them; on failure the catch block resets
        // the file and asset flag but keeps the error texts.
        mCSVFile = csvFile;
        mLoadFromAsset = loadFromAsset;
        mErrorTitle = errorTitle;
        mErrorMsg = errorMsg;
    	
    	try {
			
			
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService
								    (Context.LAYOUT_INFLATER_SERVICE);
			final View view = inflater.inflate(
                       R.layout.choose_star,
                       null,
                       false);
			mStarListView = (ListView) view.findViewById(R.id.list_starts);
			// Converts 4 dp of padding to pixels with rounding; for example, a density of 2.0
			// gives (int)8.5 = 8 px.
			float scale = mContext.getResources().getDisplayMetrics().density;
			
			mStarListView.setPadding(
					(int) (4 * scale + 0.5), 0, (int) (4 * scale + 0.5), 0);
			
			ArrayList<StarObjInfo> obj 
				= ParseStarmapCSV.parseCSV(mContext, mCSVFile, mLoadFromAsset);
			setupListContents(obj);
			
			mStarListView.setScrollingCacheEnabled(false);
			
			final View titleView = inflater.inflate(
                    R.layout.star_obj_selector_title,
                    null,
                    false);
			Button button = (Button) titleView.findViewById(R.id.button_dl_all_item);
			button.setOnClickListener(loadAllItemInfo);
			
			dlgBuilder.setCustomTitle(titleView);			
			dlgBuilder.setView(view);
            mStarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                /**
                 * リストの選択
                 */
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					StarObjInfoAdapater adapter 
						= (StarObjInfoAdapater)mStarListView.getAdapter();
					StarObjInfo selected = adapter.getItem(position);
					Log.i(LOG_TAG, "selected name = " + selected.getName());

					if(null != mOnItemClickListener)
						mOnItemClickListener.onItemClickListener(selected, view, mSearchListDialog);
				}
            	
            });
            mStarListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                /**
                 * リストの選択
                 */
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					StarObjInfoAdapater adapter 
						= (StarObjInfoAdapater)mStarListView.getAdapter();
					StarObjInfo selected = adapter.getItem(position);
					Log.i(LOG_TAG, "selected name = " + selected.getName());

					if(null != mOnItemClickListener)
						mOnItemClickListener.onItemLongClickListener(selected, view);
					// Returning true consumes the long press, so no ordinary click fires after it.
					return true;
				}
            	
            });
		} catch (Exception e) {
			//データが見つからなかった場合の処理
			e.printStackTrace();
			
			// The stored title wins over the default. The message is the stored message, else the
			// exception message, else the default title text.
			String title = mContext.getString(R.string.title_no_data);
			String msg = null;
			
			dlgBuilder.setTitle((null == mErrorTitle) ? title : mErrorTitle);
			if(null == mErrorMsg) {				
				msg = (null != e.getMessage()) ? e.getMessage() : title;
			} else {
				msg = mErrorMsg;
			}
			dlgBuilder.setMessage(msg);
			// Clearing the list view makes this method return false.
			mStarListView = null;
			mCSVFile = null;
			mLoadFromAsset = false;
		}
    	mSearchListDialog = dlgBuilder.create();
    	// A cancel reports null item, view and dialog to the listener.
    	mSearchListDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(null != mOnItemClickListener)
					mOnItemClickListener.onItemClickListener(null, null, null);
			}
    		
    	});
    	mSearchListDialog.show();
		return (mStarListView != null) ? true : false;
    	
    }
}
