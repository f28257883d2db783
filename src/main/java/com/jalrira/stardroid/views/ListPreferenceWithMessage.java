/*
 * Replaces ListPreference's stock dialog with a layout that shows the dialog message, when there
 * is one, above a single-choice list of the entries. Tapping a row saves the matching entry value
 * at once, if the change listener agrees, and closes the dialog, so no OK button is needed. The
 * row checked on opening is found by matching the current entry label against the entries.
 */
package com.jalrira.stardroid.views;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ListPreferenceWithMessage extends ListPreference{
    private static final String LOG_TAG 
        = ListPreferenceWithMessage.class.getSimpleName();

    /**
     * Display scale relative to 160 dpi, for example 2.0 on a 320 dpi screen.
     */
    final float DENSITY ;

    public ListPreferenceWithMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        DENSITY = context.getResources().getDisplayMetrics().densityDpi / 160f;
    }

    private int dip2px(int dip){
        // Adding 0.5 before truncating rounds to the nearest pixel. At a scale of 1.5, 8 dip gives
        // 12.5, which becomes 12; at 2.0 it gives 16.5, which becomes 16.
        return (int)(dip * DENSITY + 0.5f);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        // The message goes into a TextView inside the layout instead of the builder, so it sits
        // above the list with 8 dip margins.
        String msgString = (String)getDialogMessage();
        if((msgString != null)&&(msgString.length() > 0)){
            TextView msg = new TextView(getContext());
            LinearLayout.LayoutParams prm 
                = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    
            prm.setMargins(dip2px(8), dip2px(8), dip2px(8), dip2px(8));
            msg.setLayoutParams(prm);
            msg.setText(msgString);
            layout.addView(msg, prm);
        }

        ListView listView = new ListView(getContext());
        ArrayAdapter<CharSequence> adapter 
            = new ArrayAdapter<CharSequence>(listView.getContext(),
                                             android.R.layout.simple_list_item_single_choice,
                                             getEntries());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entry values and entries are indexed alike, so a row's position picks its value.
                String value = getEntryValues()[position].toString(); 
                // If the change listener refuses, the value stays as it was, but the dialog still
                // closes.
                if(callChangeListener(value)){
                    setValue(value);
                }
                getDialog().dismiss();
            }
        });
        RelativeLayout.LayoutParams prm2 
            = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                                              ViewGroup.LayoutParams.WRAP_CONTENT);

        listView.setAdapter(adapter);
        layout.addView(listView,prm2);

        final int currentPos = getCurrentSelection(); 
        // When no entry matches, the first row is checked.
        listView.setItemChecked(currentPos,true);

        // Clears any message already on the builder, since the message is now part of the layout,
        // and removes the OK button.
        builder.setMessage(null);
        builder.setView(layout);
        builder.setPositiveButton(null, null);
    }
    /**
     * Returns the index whose entry label equals the current entry. It returns 0 with a warning
     * when the current value has no entry or its label is not found. The loop counts entry values
     * but reads entries, so both arrays must be the same length.
     */
    private int getCurrentSelection(){
        CharSequence etry = getEntry();
        if(etry != null){
            String currentEntry = etry.toString();
            for(int i = 0; i < getEntryValues().length; i++){
                if(currentEntry.equals(getEntries()[i].toString())){
                    return i;
                }
            }
            Log.w(LOG_TAG, "Invalid value was chosen : " + currentEntry);
            return 0;
        }
        Log.w(LOG_TAG,"Entry is null");
        return 0;

    }
}
