/*
 * Fetches search data for one StarObjInfo off the UI thread while an indeterminate progress dialog
 * is shown. onPreExecute shows the dialog. doInBackground runs SkyMapSearch or NEDSearch, keeps
 * the body in mRequestResult and returns the HTTP status. onPostExecute, on the UI thread, stores
 * the body into the item and calls back with it. On a bad status or an empty body, it instead
 * shows a toast and calls back with null and 0. It then dismisses the dialog.
 */
package com.jalrira.skymap;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jalrira.stardroid.R;

import org.apache.http.HttpStatus;

public class SearchTask extends AsyncTask<StarObjInfo, Void, Integer>{

	private static final String LOG_TAG =  SearchTask.class.getSimpleName();
	
	

	public interface ActionPostExecute {
		public void onPostExecute(StarObjInfo info, int nRequestStatus);
	};
	
	private Context mContext;
	private StarObjInfo mInfo;
	private ActionPostExecute mAction = null;
	private String mRequestResult = null;
	private StarInfoSite mSite = null;
	private ProgressDialog mDialog;
	
	public SearchTask(Context context, StarInfoSite site, ActionPostExecute action) {
    	mContext = context;
    	mAction = action;
    	mSite = site;
	}
	
	@Override
    protected void onPostExecute(Integer nReqResultStatus) {
    	super.onPostExecute(nReqResultStatus);
    	// Data is stored only when the status is 200 and a body came back.
    	if((nReqResultStatus==HttpStatus.SC_OK) && (mRequestResult !=null)){
    		try {
    			if(mSite == StarInfoSite.SKY_MAP) {	//SKY_MAPか
    				mInfo.setSkyMapXMLData(mRequestResult, mInfo.getKey(), true);
    			} else {	//NEDか
    				// NED data for a single lookup is stored with index 0.
    				mInfo.setNEDTextData(0, mRequestResult, mInfo.getKey(), true);
    			}
    			// The callback runs only after the data is stored. If storing throws, the user
    			// sees the exception message in a toast and no callback is made.
    			if(mAction != null) mAction.onPostExecute(mInfo, nReqResultStatus); 
    			
    		} catch (Exception e) {
    			e.printStackTrace();
    			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
    			
    		}
    	} else {
    		Toast.makeText(mContext, R.string.xml_data_loading_error,Toast.LENGTH_SHORT).show();
 			mAction.onPostExecute(null, 0);
    	}
   		mDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    	mDialog = new ProgressDialog(mContext);
   		mDialog.setMessage(mContext.getString(R.string.xml_loading_wait));
    	mDialog.setIndeterminate(true);
    	mDialog.show();
    }

    @Override
    protected Integer doInBackground(StarObjInfo... info) {
    	
    	if(info==null) return null;
    	mInfo = info[0];
    	// Any site other than SKY_MAP uses NEDSearch.
    	SkyMapSearchBase search = (mSite == StarInfoSite.SKY_MAP) ? new SkyMapSearch() : new NEDSearch();
    	mRequestResult = search.doSearch(mInfo.getKey());
    	return search.getResultStatus();
    	
    }
	
}
