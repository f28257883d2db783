/*
 * Builds the chain of Android dialogs through which a user picks a sky object and hands the chosen
 * StarObjInfo to an OnItemSelectedListener. An entry method stores the observer latitude,
 * longitude and listener in fields. A category menu then leads to one of three things: a
 * StarObjSelector list read from a CSV file, a planet list computed from asset orbital elements,
 * or a comet tree. Objects not yet downloaded are fetched through a SearchTask before the listener
 * fires. Long presses add entries to a memo CSV file or remove them from it. Every dialog reads
 * the fields when it fires, so a later entry call replaces the listener and location used by any
 * dialog still open.
 */
package com.jalrira.skymap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVReader;

import com.jalrira.skymap.orbitalelements.CometElements;
import com.jalrira.skymap.orbitalelements.CometListAdapter;
import com.jalrira.skymap.orbitalelements.PlanetElements;
import com.jalrira.skymap.tools.ParseStarmapCSV;
import com.jalrira.stardroid.R;
import com.jalrira.stardroid.activities.EditSettingsActivity;
import com.jalrira.stardroid.layers.CometsLayer;
import com.jalrira.stardroid.views.CometSelectPreference;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.TreeMap;

import yanzm.products.quickaction.lib.ActionItem;
import yanzm.products.quickaction.lib.QuickAction;

public class SkyMapItemChooser {
		
	/**
	 * Categories offered by the menu; MEMO has no label or click action there and only marks the
	 * list opened by showMemoListDlg.
	 */
	public enum SkyMapItems{
		ASTERISM,
		MAGNITUDE_1ST,
		MESSIER,
		NGC,
		PLANET,
		COMET,
		MEMO
	}
	/**
	 * Receives the final chosen object, or onCancelled when Cancel is pressed in the category
	 * menu, NGC range, comet or planet dialog.
	 */
	public interface OnItemSelectedListener{
		public void onItemSelected(StarObjInfo info);
		public void onCancelled();
	}

	private static final String LOG_TAG = SkyMapItemChooser.class.getSimpleName();
	
    /**
     * Observer position in degrees, saved by the entry methods and passed to StarObjSelector and
     * to StarObjInfoAdapater.setLocation.
     */
    private float mLatDeg;
    private float mLongDeg;
    private Context mContext;
    
    /**
     * Listener of the latest entry call; callbacks read this field when they fire, not a copy
     * taken when their dialog opened.
     */
    private OnItemSelectedListener mOnItemSelected = null;
    private static final String MEMO_FILE_NAME = "memo.csv";
    
    /**
     * Shared Cancel handler for the menu, NGC, comet and planet dialogs, forwarding to onCancelled
     * of whichever listener is current.
     */
    private DialogInterface.OnClickListener mOnCancelClicked = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(mOnItemSelected != null) mOnItemSelected.onCancelled();
		}
    };
	public SkyMapItemChooser(Context context) {
		mContext = context;
	} 
	
	/**
	 * Resolves the title resource to a string and delegates to the String-titled overload.
	 */
	public void selectSkyMapItem(final SkyMapItems[] items,
								 final int titleID,
								 final float latitudeDeg,
								 final float longitudeDeg,
								 final OnItemSelectedListener OnItemSelected) {
		selectSkyMapItem(items,
			 mContext.getString(titleID),
			 latitudeDeg,
			 longitudeDeg,
			 OnItemSelected);
	}
	/**
	 * Shows the category menu. Labels are added in the same order as items, so a clicked position
	 * indexes items directly; e.g. items {PLANET, COMET} with a click on position 1 opens the
	 * comet dialog.
	 */
	public void selectSkyMapItem(final SkyMapItems[] items,
								 final String dlgTitle,
								 final float latitudeDeg,
								 final float longitudeDeg,
								 final OnItemSelectedListener onItemSelected) {
		mOnItemSelected =  onItemSelected;
		mLatDeg = latitudeDeg;
		mLongDeg = longitudeDeg;
		final ListView lv = new ListView(mContext);
		
    	ArrayList<String> list = new ArrayList<String>();
    	
    	// Items without their own case, such as MEMO, still get a placeholder label so positions
    	// stay aligned with the items array.
    	for(SkyMapItems item : items){
    		switch(item){
	    		case ASTERISM:
	    			list.add(mContext.getString(R.string.menu_search_asterism));
	    			break;
	    		case MAGNITUDE_1ST:
	    			list.add(mContext.getString(R.string.menu_search_1st_magnitude));
	    			break;
	    		case MESSIER:
	    			list.add(mContext.getString(R.string.menu_search_messier));
	    			break;
	    		case NGC:
	    			list.add(mContext.getString(R.string.menu_search_ngc));
	    			break;
	    		case PLANET:
	    			list.add(mContext.getString(R.string.menu_search_planet));
	    			break;
	    		case COMET:
	    			list.add(mContext.getString(R.string.menu_search_comet));
	    			break;
	    		default:
	    			list.add("Unknown Item");
    		}
    	}
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mContext)
    		.setTitle(dlgTitle)
    		.setIcon(android.R.drawable.ic_menu_search)
    		.setNegativeButton(android.R.string.cancel, mOnCancelClicked)
    		.setView(lv);
		// The dialog is created before the click listener is attached so the listener can capture
		// and dismiss it.
		final AlertDialog dlg = dlgBuilder.create();
		lv.setAdapter(new ArrayAdapter<String>(mContext, 
				android.R.layout.simple_list_item_1,
				list));
		lv.setScrollingCacheEnabled(false);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed before the follow-up dialog opens, so only the follow-up stays
				// visible.
				dlg.dismiss();
		    	// Catalogue lists are read from bundled assets (loadFromAsset true); NGC first
		    	// asks for a number range, while planets and comets use their own dialogs; MEMO
		    	// falls to the empty default.
		    	switch(items[position]){
		    		case ASTERISM:
		    			showSearchListDlg("asterism.csv", true, items[position], null, null);
		    			break;
		    		case MAGNITUDE_1ST:
		    			showSearchListDlg("1st_magnitude.csv", true, items[position], null, null);
		    			break;
		    		case MESSIER:
		    			showSearchListDlg("messier.csv", true, items[position], null, null);
		    			break;
		    		case NGC:
		    		    showNGCListDialog();
		    			break;
		    		case PLANET:
		    			showPlanetDialog("planet.csv");
		    			break;
		    		case COMET:
		    			showCometDialog();
		    			break;
		    		default:
		    	}				
		    }
	    });
		dlg.show();
	}
	/**
	 * Opens the memo list, read from the app's memo file rather than from assets, with a dedicated
	 * title and message passed as the texts for a CSV error.
	 */
	public void showMemoListDlg(final float latitudeDeg,
								final float longitudeDeg,
								final OnItemSelectedListener onItemSelected){
		mOnItemSelected = onItemSelected;
		mLatDeg = latitudeDeg;
		mLongDeg = longitudeDeg;
		
		showSearchListDlg(MEMO_FILE_NAME, false, SkyMapItems.MEMO,
						  mContext.getString(R.string.title_no_data_in_memo), 
						  mContext.getString(R.string.message_longtap_on_m_and_ngc));
	}
	/**
	 * Shows a StarObjSelector for one CSV file and wires its click and long-click callbacks;
	 * skymapItem decides which memo action a long press offers. Asset lists pass null error texts.
	 */
	private void showSearchListDlg(String csvFile, 
								   boolean loadFromAsset,
								   SkyMapItems skymapItem,
								   String titleOnCSVError,
								   String messageOnCSVError){
		final SkyMapItems item = skymapItem;
		final StarObjSelector selector =  new StarObjSelector(mContext, mLatDeg, mLongDeg);
		selector.setListener(new StarObjSelector.OnItemClickListener() {
			@Override
			public void onItemClickListener(StarObjInfo info, View clickedView, AlertDialog dialog) {
				// The list is dismissed before any lookup, so a network search proceeds with no
				// list on screen.
				if(dialog != null) dialog.dismiss();
				if(info != null){
					// Already downloaded objects go straight to the listener; the others are
					// looked up online first.
					if(info.isDownloaded()){
						if(mOnItemSelected != null){
							mOnItemSelected.onItemSelected(info);
						}
					}else{
						// Asterism and first-magnitude entries are searched only when the SkyMap
						// site setting is on; otherwise a toast for the star info server setting
						// is shown and nothing is searched.
						if((item == SkyMapItems.ASTERISM || item == SkyMapItems.MAGNITUDE_1ST) && 
						   (!EditSettingsActivity.useSkyMapOrg(mContext))){
							Toast.makeText(mContext, R.string.star_info_server_summary, Toast.LENGTH_SHORT).show();
							return;
						}
						// The site follows the same setting: SKY_MAP when it is on, NED when off.
						SearchTask searchTask = new SearchTask(mContext, 
									EditSettingsActivity.useSkyMapOrg(mContext) ? StarInfoSite.SKY_MAP : StarInfoSite.NED,
									new SearchTask.ActionPostExecute() {
										@Override
										public void onPostExecute(StarObjInfo info,int requestResult) {
											// Only HTTP 200 reaches the listener; the listed
											// redirect and error codes show a connection toast,
											// and any other code ends silently.
											switch(requestResult){
											case HttpURLConnection.HTTP_OK:
												if(mOnItemSelected != null){
													mOnItemSelected.onItemSelected(info);
												}
												break;
											case HttpURLConnection.HTTP_MOVED_PERM:
											case HttpURLConnection.HTTP_MOVED_TEMP:
											case HttpURLConnection.HTTP_NOT_FOUND:
											case HttpURLConnection.HTTP_INTERNAL_ERROR:
											case HttpURLConnection.HTTP_UNAVAILABLE:
												Toast.makeText(mContext, R.string.error_site_connect, Toast.LENGTH_SHORT).show();
												break;
											}
										}
						});
						searchTask.execute(info);
					}
				}
			}
			@Override
			public void onItemLongClickListener(final StarObjInfo objInfo,
												View clickedView) {
				
				// Long press adds MESSIER and NGC entries to the memo, removes MEMO entries, and
				// does nothing for other categories. The memo file is checked first, so a key
				// already saved only gets a toast.
				if(item == SkyMapItems.MESSIER || item == SkyMapItems.NGC) {
					if(isKeyExist(objInfo.getKey())){
						Toast.makeText(mContext, 
									   String.format(mContext.getString(R.string.exist_in_memo), objInfo.getKey()),
									   Toast.LENGTH_SHORT).show();
					}else{
						final QuickAction quickAction = new QuickAction(clickedView, R.layout.popup, 2);
						ActionItem addMemoAction = new ActionItem();
						addMemoAction.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ArrayList<StarObjInfo> memoList;
								try {
									// The memo is re-read on click rather than reused from the
									// check above; if reading fails the list starts empty, so the
									// write then holds only this entry.
									memoList = ParseStarmapCSV.parseCSV(mContext, MEMO_FILE_NAME, false);
								} catch (Exception e) {
									e.printStackTrace();
									memoList = new ArrayList<StarObjInfo>();
								}
								memoList.add(objInfo);
								String msg;
								
								// writeCSV rewrites the whole file from the updated list; its
								// boolean result picks the success or failure toast.
								if(ParseStarmapCSV.writeCSV(mContext, MEMO_FILE_NAME, memoList)){
									msg = String.format(mContext.getString(R.string.added_to_memo), objInfo.getKey());
								}else{
									msg = String.format(mContext.getString(R.string.cant_add_to_memo), objInfo.getKey());
								}
								Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
								quickAction.dismiss();
							}
						});
						addMemoAction.setTitle(String.format(
								mContext.getString(R.string.add_to_memo), objInfo.getKey()));
						// Context.getDrawable(int) exists only from Lollipop (API 21), so older
						// devices go through Resources.
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
							addMemoAction.setIcon(mContext.getResources().getDrawable(android.R.drawable.ic_menu_edit));
						}else{
							addMemoAction.setIcon(mContext.getDrawable(android.R.drawable.ic_menu_edit));			
						}
						quickAction.addActionItem(addMemoAction);
						quickAction.show();
					}
				}else if(item == SkyMapItems.MEMO){
					// A key no longer present in the memo file only gets a toast and no popup.
					if(!isKeyExist(objInfo.getKey())){
						Toast.makeText(mContext, 
									   String.format(mContext.getString(R.string.not_exist_in_memo), objInfo.getKey()),
									   Toast.LENGTH_SHORT).show();

					}else{
						final QuickAction quickAction = new QuickAction(clickedView, R.layout.popup, 2);
						ActionItem removeMemoAction = new ActionItem();
						removeMemoAction.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
									ArrayList<StarObjInfo> memoList = ParseStarmapCSV.parseCSV(mContext, MEMO_FILE_NAME, false);
									// i tracks the index of the current element so remove(int)
									// drops exactly the matched entry.
									int i = 0;
									for(StarObjInfo info : memoList){
										if(info.getKey().equals(objInfo.getKey())){
											// Returning right after the removal is required,
											// because the for-each iterator would throw
											// ConcurrentModificationException if the loop went on
											// after the list changed.
											memoList.remove(i);
											String msg;
											if(ParseStarmapCSV.writeCSV(mContext, MEMO_FILE_NAME, memoList)){
												// After a successful write the open list is
												// refreshed so the removed entry disappears from it.
												selector.updateSearchList();
												msg = String.format(
														mContext.getString(R.string.removed_from_memo), objInfo.getKey());
											}else{
												msg = String.format(
														mContext.getString(R.string.cant_remove_from_memo), objInfo.getKey());
											}
											Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
											return;
										}
										i++;
									}
									// Reached only when no entry matched the key.
									Toast.makeText(mContext,
												   String.format(mContext.getString(R.string.cant_remove_from_memo), 
										objInfo.getKey()), Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(mContext,
											   String.format(mContext.getString(R.string.cant_remove_from_memo), 
									objInfo.getKey()), Toast.LENGTH_SHORT).show();
								}finally{
									// The popup closes on every outcome, including exceptions and
									// the early return.
									quickAction.dismiss();
								}
								}
							});
						
						removeMemoAction.setTitle(String.format(
								mContext.getString(R.string.remove_from_memo), objInfo.getKey()));
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
							removeMemoAction.setIcon(mContext.getResources().getDrawable(android.R.drawable.ic_menu_delete));
						}else{
							removeMemoAction.setIcon(mContext.getDrawable(android.R.drawable.ic_menu_delete));			
						}
						quickAction.addActionItem(removeMemoAction);
						quickAction.show();
					}
				}
			}
		});
		selector.showSearchListDlg(csvFile, loadFromAsset, titleOnCSVError, messageOnCSVError);
	}
	/**
	 * Reads the memo file afresh on each call and scans for an equal key. Any read or parse
	 * failure is logged and reported as absent, so an unreadable memo makes every key look new.
	 */
	private boolean isKeyExist(final String key){
		boolean result = false;
		
		try {
			ArrayList<StarObjInfo> memoList = ParseStarmapCSV.parseCSV(mContext, MEMO_FILE_NAME, false);
			for(StarObjInfo info : memoList){
				if(info.getKey().equals(key)){
					result = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Offers NGC numbers in blocks of 100 before opening the catalogue list for the chosen block.
	 */
	protected void showNGCListDialog(){
	    ArrayList<String> ngc = new ArrayList<String>();
	    
	    int i;
	    String s;
	    
	    // 78 blocks cover NGC 1-100 through 7701-7800; after the loop i is 78, so the final entry
	    // reads NGC 7801 - 7840.
	    for(i = 0;i < 78; i++){
	    	s = String.format("NGC %d - %d", i*100 + 1, (i+1) * 100);
		    ngc.add(s);
	    }
	    s = String.format("NGC %d - %d", i*100 + 1, i*100 + 40);
	    ngc.add(s);
    	
    	ListView lv = new ListView(mContext);
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
											.setTitle(R.string.choose_ngc_number)
											.setNegativeButton(android.R.string.cancel, mOnCancelClicked)
											.setView(lv);
    	final AlertDialog dlg = builder.create();
    	

    	lv.setAdapter(new ArrayAdapter<String>(mContext, 
											   android.R.layout.simple_list_item_1,
											   ngc));
    	lv.setScrollingCacheEnabled(false);
    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	dlg.dismiss();
	        	// The asset file name follows the block position: position 0 gives ngc1-100.csv,
	        	// position 12 gives ngc1201-1300.csv.
	        	String fn = String.format("ngc%d-%d.csv", position*100+1, (position+1)*100);
	        	showSearchListDlg(fn, true, SkyMapItems.NGC, null, null);
	        }
	    });
    	dlg.show();
	}
	/**
	 * Lists comets from loadMPCCometElements in an expandable tree and turns the tapped comet's
	 * elements into a sky position. The saved comet-selection preference, an empty string when
	 * unset, is converted to a key list for the adapter.
	 */
	protected void showCometDialog(){
	    TreeMap<String,CometElements.Elements> elms = CometsLayer.loadMPCCometElements(mContext);
	    
	    ExpandableListView view = new ExpandableListView(mContext);
	    
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
	    String keys = pref.getString(mContext.getString(R.string.pref_comet_select),"");
	    
	    final CometListAdapter adapter = new CometListAdapter(mContext, elms, true, 
	    													  CometSelectPreference.convertCometKeys2list(keys));
    	view.setAdapter(adapter);
    	
    	AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mContext)
		.setCancelable(true)
		.setTitle(R.string.title_search)
		.setIcon(android.R.drawable.ic_menu_search)
		.setNegativeButton(android.R.string.cancel, mOnCancelClicked)
		.setView(view);
    	    	                    	
    	final AlertDialog dlg = dlgBuilder.create();
    	
    	view.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
               
               
               CometListAdapter.CometInfo info = (CometListAdapter.CometInfo)adapter.getChild(groupPosition, childPosition);
               dlg.dismiss();

               // getPlanetPos yields right ascension and declination in radians; RA is scaled to
               // hours and wrapped into 0-24, e.g. -pi/2 gives -6 h, which becomes 18 h.
               CometElements e = new CometElements(info.cometsInfo);
               double[] pos = CalcStarPos.getPlanetPos(e);
               pos[0] *= 24.0/(2.0 * Math.PI); //radian -> 時
               while(pos[0] < 0) pos[0] += 24;
               while(pos[0] > 24) pos[0] -= 24;
               // For example, pi/4 radians becomes 45 degrees of declination.
               pos[1] *= 360.0/(2.0 * Math.PI); //radian -> 度
               StarObjInfo obj = new StarObjInfo(mContext, info.cometsInfo.getKey(), info.cometsInfo.getName(),
            		   							 info.cometsInfo.getName(), null, null);
               obj.setObjectInfo(pos[0], pos[1], 1);
           		
           		mOnItemSelected.onItemSelected(obj);
               // Returning true marks the child click as handled.
               return true;
            }
        });
    	dlg.show();
	}
	/**
	 * Reads planet orbital elements from an asset CSV, computes a position for each planet and
	 * lists them with the observer location. Each row must have exactly 17 columns: 0-2 and 15-16
	 * go to StarObjInfo, and 3-14 are the twelve numbers for PlanetElements.
	 */
	protected void showPlanetDialog(String csvFile){
		try {
			ArrayList<StarObjInfo> obj = new ArrayList<StarObjInfo>();
			AssetManager assetManager = mContext.getResources().getAssets();
			InputStream input = assetManager.open(csvFile);
			InputStreamReader ireader = new InputStreamReader(input,"UTF-8");
			CSVReader reader = new CSVReader(ireader, ',', '"', 0);
			String[] csv;
			while((csv = reader.readNext()) != null){
				// One malformed row or unparsable number aborts the whole dialog with a toast, so
				// a partly parsed list is never shown.
				if(17 != csv.length){
					Toast.makeText(mContext, R.string.csv_file_broken, Toast.LENGTH_SHORT).show();
					reader.close();
					return;
				}
				StarObjInfo planet = new StarObjInfo(mContext, csv[0], csv[1], csv[2], csv[15], csv[16]);
				double[] tmp = new double[12];
				for(int j = 0;j < 12;j++){
					try{
						tmp[j] = Double.parseDouble(csv[j+3]);
					}catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, R.string.csv_file_broken, Toast.LENGTH_SHORT).show();
						reader.close();
						return;
					}
				}
				// Positions are computed once here while the dialog is built, not when an entry is
				// tapped.
				double[] pos = CalcStarPos.getPlanetPos(new PlanetElements(tmp[0],tmp[1],tmp[2],tmp[3],tmp[4],tmp[5],tmp[6],tmp[7],tmp[8],tmp[9],tmp[10],tmp[11]));
				// A full turn maps to 24 h, e.g. pi radians becomes 12 h.
				pos[0] *= 24.0/(2.0 * Math.PI); //radian -> 時
				// 0h~24hの範囲に丸めこむ
				while(pos[0] < 0) pos[0] += 24;
				while(pos[0] > 24) pos[0] -= 24;
				pos[1] *= 360.0/(2.0 * Math.PI); //radian -> 度
				planet.setObjectInfo(pos[0], pos[1], 1);
				
				obj.add(planet);
			}
			reader.close();
			ireader.close();
			input.close();
			
			ListView lv = new ListView(mContext);
			
			final StarObjInfoAdapater searchListAdapter = new StarObjInfoAdapater(mContext, R.layout.search_obj_list, obj);
			searchListAdapter.setLocation(mLatDeg, mLongDeg);
			lv.setAdapter(searchListAdapter);
	    	lv.setScrollingCacheEnabled(false);
	    	
	    	AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mContext)
				.setCancelable(true)
				.setTitle(R.string.title_search)
				.setIcon(android.R.drawable.ic_menu_search)
				.setNegativeButton(android.R.string.cancel, mOnCancelClicked)
				.setView(lv);
	    	    	                    	
	    	final AlertDialog dlg = dlgBuilder.create();
	    	
	    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        	dlg.dismiss();
		        	StarObjInfo info = searchListAdapter.getItem(position);
		        	if(mOnItemSelected != null){
		        		mOnItemSelected.onItemSelected(info);
		        	}
		       }
		    });
	    	dlg.show();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Toast.makeText(mContext, R.string.csv_file_not_found, Toast.LENGTH_SHORT).show();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			Toast.makeText(mContext, R.string.csv_file_encode_invalid, Toast.LENGTH_SHORT).show();
		} catch (IOException e1) {
			e1.printStackTrace();
			Toast.makeText(mContext, R.string.csv_file_broken, Toast.LENGTH_SHORT).show();
		}
	}
}
