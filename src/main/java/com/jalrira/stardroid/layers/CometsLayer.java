/*
 * Builds a sky layer of comet sources from orbital elements. initializeAstroSources loads the
 * elements of every known comet, reads the selected comet keys from the default preferences, and
 * adds one CometSource for each selected key that appears in the loaded map. Element loading reads
 * the app data file first and falls back to a bundled asset when that read yields nothing.
 */
package com.jalrira.stardroid.layers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalrira.skymap.orbitalelements.CometElements;
import com.jalrira.skymap.orbitalelements.MPCInfo;
import com.jalrira.stardroid.R;
import com.jalrira.stardroid.control.AstronomerModel;
import com.jalrira.stardroid.provider.ephemeris.CometSource;
import com.jalrira.stardroid.source.AstronomicalSource;
import com.jalrira.stardroid.util.MiscUtil;
import com.jalrira.stardroid.util.SDCard;
import com.jalrira.stardroid.views.CometSelectPreference;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Layer for the comets selected in the preferences, built from MPC orbital elements.
 */
public class CometsLayer extends AbstractSourceLayer {
    private static final String LOG_TAG = MiscUtil.getTag(CometsLayer.class);

    private Context mContext;
    private final SharedPreferences preferences;
    private final AstronomerModel model;

    public CometsLayer(final Context context, final AstronomerModel model,
            final Resources resources, final SharedPreferences preferences) {
        super(resources, true);
        mContext = context;
        this.preferences=preferences;
        this.model = model;
    }
    
    @Override
    public int getLayerId(){
    	return -109;
    }

    @Override
    protected void initializeAstroSources(final ArrayList<AstronomicalSource> sources) {
        // Clearing first makes each re-initialization rebuild the list from the current selection
        // rather than add to the sources already there.
        sources.clear();
        TreeMap<String, CometElements.Elements> elms = loadMPCCometElements(mContext);

        // The selection comes from the context's default preferences. The preferences passed to
        // the constructor are only handed to each CometSource. An unset key reads as an empty
        // string.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String keys = pref.getString(mContext.getString(R.string.pref_comet_select), "");
        ArrayList<String>selectedComets = CometSelectPreference.convertCometKeys2list(keys);
        for(String comet : selectedComets){
            // A key must match a map key exactly. A selected comet missing from the loaded
            // elements is skipped and only logged.
            CometElements.Elements elm = elms.get(comet);
            if(elm != null){
                sources.add(new CometSource(elm, getResources(), model, preferences));
            }else{
                Log.w(LOG_TAG, "unknown comet:" + comet);
            }
        }
    }

    @Override
    protected int getLayerNameId() {
        return R.string.show_comets_pref;
    }

    @Override
    public String getPreferenceId() {
        return resources.getString(R.string.pref_key_source_provider_7);
    }

    /**
     * The path is the app data directory, a slash, then the file name from resources.
     */
    public static String getCometElementFilePath(Context context){
        Resources res = context.getResources();
        return SDCard.getSDAppDataPath(res)
                + "/" + res.getString(R.string.mpc_comet_orbit_data_file_name);
    }

    /**
     * The result maps comet keys to elements. The asset is read only when the file read returns
     * null or an empty map.
     */
    public static  TreeMap<String, CometElements.Elements> loadMPCCometElements(Context context){
        String filename = getCometElementFilePath(context);
        MPCInfo mpcInfo = new MPCInfo();
        TreeMap<String, CometElements.Elements> elms = mpcInfo.readCometElementsFromFile(filename);
        // Fall back to the bundled elements when the downloaded file is missing or empty
        if(elms == null || elms.isEmpty()){
            elms = mpcInfo.readCometElementsFromAssets(context, "comet_els.txt");
            Log.i(LOG_TAG, "Coment elements are read from assets");
        }
        return elms;
    }
}
