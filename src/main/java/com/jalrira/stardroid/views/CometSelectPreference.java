/*
 * Stores the comets the user picked as one semicolon-joined string under this preference's key.
 * When the dialog opens, the comet elements are loaded and the saved string is split back into
 * names. Both go to a CometListAdapter, which is shown in an ExpandableListView. OK joins the
 * adapter's checked keys and commits them, while Cancel leaves the stored value untouched.
 */
package com.jalrira.stardroid.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.jalrira.skymap.orbitalelements.CometElements;
import com.jalrira.skymap.orbitalelements.CometListAdapter;
import com.jalrira.stardroid.layers.CometsLayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

public class CometSelectPreference extends DialogPreference{
    private static final String LOG_TAG= CometSelectPreference.class.getSimpleName();

    private static final String KEY_SEPARATOR = ";";
    private CometListAdapter mAdapter;
    public CometSelectPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CometSelectPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateDialogView() {
        Context context = getContext();
        
        TreeMap<String,CometElements.Elements> elms 
            = CometsLayer.loadMPCCometElements(context);

        ExpandableListView view = new ExpandableListView(context);
        
        SharedPreferences pref 
            = PreferenceManager.getDefaultSharedPreferences(getContext());
        String keys = pref.getString(getKey(), "");
        
        // mAdapter is kept in a field so that the OK handler, which runs after this view is built,
        // can read the ticked keys.
        mAdapter = new CometListAdapter(context, elms, false, convertCometKeys2list(keys));
        view.setAdapter(mAdapter);
        
        return view;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setSelectedComets(mAdapter.getCheckedKeys());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
    }

    /**
     * Comet名をセットして保存する
     * @param comets Comet名のArrayList
     */
    private void setSelectedComets(ArrayList<String> comets){
        // Joins the names with ';' and adds no trailing separator: [A, B] gives "A;B". An empty
        // list gives "", which convertCometKeys2list reads back as an empty list. A name
        // containing ';' would be read back as two names.
        String cometString = "";
        for(String c : comets){
            if(cometString.length() > 0){
                cometString += KEY_SEPARATOR;
            }
            cometString += c;
        }
        SharedPreferences pref 
                = PreferenceManager.getDefaultSharedPreferences(getContext());
            pref.edit().putString(getKey(), cometString).commit();
        
    }
    
    /**
     * 彗星の文字列をセミコロンで区切ってArrayListへ変換する
     * @param keys セミコロンで区切られた文字列
     * @return 個々のComet名をつめたArrayList
     */
    public static ArrayList<String> convertCometKeys2list(String keys){
        ArrayList<String> list;
        // Null or empty input yields an empty, modifiable list rather than a list holding one
        // empty string.
        if((keys == null)||(keys.length() == 0)){
            list = new ArrayList<String>();
        }else{
            // String.split drops trailing empty pieces, so "A;B;" gives [A, B], while "A;;B" keeps
            // an empty middle entry.
            String k[] = keys.split(KEY_SEPARATOR);
            list 
                = new ArrayList<String>(Arrays.asList(k));
        }
        return list;
    }
}
