/*
 * Reads and writes star-object tables as UTF-8 CSV, converting between rows and StarObjInfo
 * objects. writeCSV always emits five columns per object: key, English name, Japanese name,
 * English wiki and Japanese wiki, with nulls written as empty strings. parseCSV reads from either
 * an app asset or the app's private file. It accepts five-column rows, or three-column rows that
 * have no wiki fields. It turns every I/O failure, and an empty result, into an Exception carrying
 * a localized message.
 */
package com.jalrira.skymap.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.jalrira.skymap.StarObjInfo;
import com.jalrira.stardroid.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

public class ParseStarmapCSV {
	private static final String LOG_TAG = ParseStarmapCSV.class.getSimpleName();
	
	public static boolean writeCSV(Context context, String csvFile, ArrayList<StarObjInfo> infoList) {
		// Never changes: every failure path returns false directly, so reaching the end means all
		// rows were written.
		final boolean result = true;
		try {

			OutputStream out = context.openFileOutput(csvFile, Context.MODE_PRIVATE);
			PrintWriter pWriter = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));   
			CSVWriter writer = new CSVWriter(pWriter, ',', '"');

			for(StarObjInfo info: infoList) {
				// Column order here must match the constructor arguments parseCSV uses, so a
				// written file reads back through the five-column case.
				String[] array = new String[5];
				
				array[0] = info.getKey();
				// Null names become empty strings, so a reloaded object gets "" rather than null
				// for these fields.
				array[1] = (info.getName(Locale.ENGLISH) == null) ? "" : info.getName(Locale.ENGLISH);
				array[2] = (info.getName(Locale.JAPAN) == null) ? "" : info.getName(Locale.JAPAN);
				array[3] = (info.getWiki(Locale.ENGLISH) == null) ? "" : info.getWiki(Locale.ENGLISH);
				array[4] = (info.getWiki(Locale.JAPAN) == null) ? "" : info.getWiki(Locale.JAPAN);
				
				writer.writeNext(array);
			}
			
			writer.close();
			pWriter.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return result;
	}
	
	public static ArrayList<StarObjInfo> parseCSV(Context context, String csvFile,
			boolean readFromAsset) throws Exception {
		ArrayList<StarObjInfo> obj = new ArrayList<StarObjInfo>();
		
		try {
			
			InputStream input;

			if(readFromAsset) {
			    AssetManager assetManager = context.getResources().getAssets();
				input = assetManager.open(csvFile);
			} else {
				input = context.openFileInput(csvFile);
			}
			InputStreamReader ireader = new InputStreamReader(input, "UTF-8");
			// The final 0 means no header lines are skipped: every row is treated as data.
			CSVReader reader = new CSVReader(ireader, ',', '"', 0);
			
	        //１行ずつ読み出す
	        String[] csv;
	        while ((csv = reader.readNext()) != null)
	        {
	        	int length = csv.length;
	        	switch(length) {
	        	case 5:
	        		obj.add(new StarObjInfo(context, csv[0], csv[1], csv[2], csv[3], csv[4]));
	        		break;
	        	// Three-column rows carry only key and names; the wiki fields are passed as null.
	        	case 3:
	        		obj.add(new StarObjInfo(context, csv[0], csv[1], csv[2], null, null));
	        		break;
	        	// Rows of any other width, such as a blank line or a row with four fields, are
	        	// logged and dropped rather than aborting the parse.
	        	default:
	        		Log.w(LOG_TAG, "csv file is broken:" + csvFile + " length = " + length + ((length > 0)? csv[0]: "null")) ;
	        		break;
	        	}
	        }
			reader.close();
			ireader.close();
			input.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new Exception(context.getString(R.string.csv_file_not_found));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new Exception(context.getString(R.string.csv_file_encode_invalid));
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception(context.getString(R.string.csv_file_broken));
		}
		// A file in which every row was skipped counts as a failure, just like a missing file.
		if(obj.size() == 0) throw new Exception(context.getString(R.string.csv_file_empty));
		return obj;
	}
}
