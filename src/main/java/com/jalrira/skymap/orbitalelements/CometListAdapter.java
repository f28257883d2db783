/*
 * Feeds an expandable list with comets split into two groups: periodic comets at group 0 and
 * non-periodic comets at group 1. The constructor wraps each map entry in a CometInfo with a
 * selection flag, pre-selects entries whose key appears in defaultKeys, and sorts each group with
 * CometInfoComparator. Child rows show the name and a time text. In single-select mode, selection
 * is shown only by text colour and style. In multi-select mode, a checkbox and a row click write
 * into the shared CometInfo flags, which getCheckedKeys later reads back across both groups.
 */
package com.jalrira.skymap.orbitalelements;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalrira.stardroid.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

public class CometListAdapter extends BaseExpandableListAdapter{
	private static final String LOG_TAG = CometListAdapter.class.getSimpleName();

	/**
	 * The outer index is the group position, and each inner list holds that group's children in
	 * sorted order; the CometInfo objects in it are changed in place by the checkbox listeners.
	 */
	private ArrayList<ArrayList<CometInfo>> mCometsInfo;
    private Context mContext;
    /**
     * Indexed by the same constants as mCometsInfo, because getGroupView looks up titles directly
     * by groupPosition.
     */
    private final String[] GROUP_NAME;
    private LayoutInflater mLayoutInflater;
    /**
     * Chosen once at construction; getChildView reads it for every row.
     */
    private boolean mIsSingleSelect;
    
    private static final int PERIODIC_COMET = 0; 
    private static final int NON_PERIODIC_COMET = 1; 

    /**
     * Pairs one comet's elements with a mutable selection flag; the same instance is referenced by
     * the list and by the listeners of whichever row currently shows it.
     */
    public class CometInfo{
    	public boolean isSelected;
    	public CometElements.Elements cometsInfo;
    }

    /**
     * コンストラクタ
     * @param context　呼び出し元のcontext
     * @param cometsInfo 選択するデータ
     * @param isSingleSelect　単一選択：true/複数選択:false
     * @param defaultKeys 最初に選択されているデータのキーのリスト
     */
    public CometListAdapter(Context context, TreeMap<String, CometElements.Elements> cometsInfo, boolean isSingleSelect, ArrayList<String> defaultKeys){
    	mIsSingleSelect = isSingleSelect;
    	mContext = context;
    	mCometsInfo = new ArrayList<ArrayList<CometInfo>>();
    	ArrayList<CometInfo> periodicCometList = new ArrayList<CometInfo>();
    	ArrayList<CometInfo> nonPeriodicCometList = new ArrayList<CometInfo>();
    	GROUP_NAME = new String[2];
    	GROUP_NAME[PERIODIC_COMET] = context.getString(R.string.comet_periodic);
    	GROUP_NAME[NON_PERIODIC_COMET] = context.getString(R.string.comet_non_periodic);

    	Iterator<String> it = cometsInfo.keySet().iterator();
    	while(it.hasNext()){
    		String key = it.next();
    		CometElements.Elements elm = cometsInfo.get(key);
    		CometInfo info = new CometInfo();
    		info.cometsInfo = elm;
    		info.isSelected = false;
    		// A null defaultKeys list leaves every entry unselected; matching uses elm.getKey(),
    		// not the map key.
    		if(defaultKeys != null){
    			for(String k : defaultKeys){
    				if(elm.getKey().equals(k)){
    					info.isSelected = true;
    					break;
    				}
    			}
    		}
    		if(elm.getIsPeriodic()){
    			periodicCometList.add(info);
    		}else{
				nonPeriodicCometList.add(info);
    		}
    	}
    	// Each list holds only one kind of comet, so the comparator's periodic/non-periodic branch
    	// is consistent within a sort.
    	Collections.sort(periodicCometList, new CometInfoComparator());
    	// The order of these adds fixes the group positions, periodic at 0 and non-periodic at 1,
    	// matching GROUP_NAME.
    	mCometsInfo.add(periodicCometList);
    	Collections.sort(nonPeriodicCometList, new CometInfoComparator());
    	mCometsInfo.add(nonPeriodicCometList);
    	
        mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    }
	@Override
	public int getGroupCount() {
		// Group数を返す。
		return mCometsInfo.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// 指定したグループ内の子アイテムのサイズを返す。
		return mCometsInfo.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// 指定したグループ内のアイテムを返す。
		return mCometsInfo.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// 指定したグループ内の子アイテムを返す。
		return mCometsInfo.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// 指定したグループ内のアイテムIDを返す。
		return groupPosition;
	}

	/**
	 * The id is the position inside the group, so the same id occurs in both groups.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// 指定したグループ内の子アイテムIDを返す。
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// グループを表示するためのビューを生成する。
		if(convertView == null){
			// A new view is inflated only when there is no recycled view; otherwise the recycled
			// one is relabelled.
			convertView = mLayoutInflater.inflate(android.R.layout.simple_expandable_list_item_1, null);
		}
		TextView text = (TextView)convertView.findViewById(android.R.id.text1);
		text.setText(GROUP_NAME[groupPosition]);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// 子アイテムを表示するためのビューを生成する。
		final CometInfo info = mCometsInfo.get(groupPosition).get(childPosition);
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.comet_select, null);
		}
		final TextView cometName = (TextView)convertView.findViewById(R.id.textCometName);
		cometName.setText(info.cometsInfo.getName());
		TextView cometInfo = (TextView)convertView.findViewById(R.id.textCometInfo);
		Calendar t = info.cometsInfo.getT();
		Calendar epoc = info.cometsInfo.getEpoc();
		String timestr;
		// A positive epoch Julian day selects the format that also prints the epoch date;
		// otherwise only T is printed. Calendar.MONTH is zero-based, so March (2) is printed as 3.
		if(info.cometsInfo.getEpocinJuliusDay() > 0){
			String tFormat = mContext.getString(R.string.comet_time_format);
			timestr = String.format(tFormat
					, t.get(Calendar.YEAR), t.get(Calendar.MONTH) + 1, t.get(Calendar.DAY_OF_MONTH) 
					, t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE), t.get(Calendar.SECOND)
					, epoc.get(Calendar.YEAR), epoc.get(Calendar.MONTH) + 1, epoc.get(Calendar.DAY_OF_MONTH) 
					);

		}else{
			String tFormat = mContext.getString(R.string.comet_time_format_no_epoc);
			timestr = String.format(tFormat
					, t.get(Calendar.YEAR), t.get(Calendar.MONTH) + 1, t.get(Calendar.DAY_OF_MONTH) 
					, t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE), t.get(Calendar.SECOND)
					);
		}
		cometInfo.setText(timestr);
		CheckBox checkSelected = (CheckBox)convertView.findViewById(R.id.checkCometSelected);
		// In single-select mode the checkbox is hidden and selection is shown only through the
		// name's colour and style.
		if(mIsSingleSelect){
			if(info.isSelected) {
				cometName.setTextColor(0xffff8080);
				cometName.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
			}else {
				// Both branches set the colour and typeface, because a recycled view may still
				// carry the previous row's highlight.
				cometName.setTextColor(Color.WHITE);
				cometName.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			}
			checkSelected.setVisibility(View.GONE);
		}else{
			// The listener is replaced before setChecked, because the view may be recycled.
			// Otherwise setChecked would fire the old row's listener and copy this row's state
			// into another comet's flag.
			checkSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					info.isSelected = isChecked;
				}});
			checkSelected.setChecked(info.isSelected);
			checkSelected.setVisibility(View.VISIBLE);

			// A click anywhere on the row toggles the checkbox, and the change reaches
			// info.isSelected through the listener set above.
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					CheckBox check = (CheckBox)v.findViewById(R.id.checkCometSelected);
					check.setChecked(!info.isSelected);
				}
				
			});
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// 指定した位置の子アイテムを選択可能か否か
		return true;
	}
    /**
     * Orders periodic comets by the integer at the start of the name, so "2P..." (2) sorts before
     * "12P..." (12). Non-periodic comets are ordered by the name text after its first two
     * characters.
     */
    private class CometInfoComparator implements Comparator<CometInfo>{
    	// 名前の先頭の数字部分を取り出す
    	private int getNumber(String name){
    		int number = 0;
    		// Scans until the first character that does not parse as a digit, then parses the
    		// prefix. For "12P/x", ct=2 fails, so number = 12. A name made only of digits never
    		// breaks out of the loop and returns 0.
    		for(int ct = 0; ct < name.length() ; ct++){
	    		try{
	    			Integer.parseInt(name.substring(ct, ct + 1));
	    		}catch(NumberFormatException e){
	    			if(ct > 0) number = Integer.parseInt(name.substring(0, ct));	//数字で始まらなければ0
	    			break;
	    		}
    		}
    		return number;
    	}
		@Override
		public int compare(CometInfo s1, CometInfo s2) {
			int result = 0;
			// Only s1's flag picks the branch, so both arguments must be of the same kind.
			if(s1.cometsInfo.getIsPeriodic()){
				int n1 = getNumber(s1.cometsInfo.getName());
				int n2 = getNumber(s2.cometsInfo.getName());
				result = n1 - n2;
			}else{
				// Names must be at least two characters long, or substring throws.
				String name1 = s1.cometsInfo.getName().substring(2);
				String name2 = s2.cometsInfo.getName().substring(2);
    			result = (name1.compareTo(name2));
			}
			
			return result;
		}
    	
    }
    /**
     * Returns the keys of the selected entries, periodic comets first, each group in its sorted
     * order; the result is empty when nothing is selected.
     */
    public ArrayList<String> getCheckedKeys(){
    	ArrayList<String> keys = new ArrayList<String>();
    	for(ArrayList<CometInfo> list : mCometsInfo){
    		for(CometInfo info : list){
    			if(info.isSelected)keys.add(info.cometsInfo.getKey());
    		}
    	}
    	return keys;
    }
}
