/*
 * Reads comet orbital elements written in fixed columns, one comet per line, into a TreeMap keyed
 * by each element's getKey(). Both public readers open a stream and delegate to readCometElements,
 * which decodes it as SJIS and parses each line. Lines that fail to parse are dropped. An
 * IOException makes a reader return an empty map instead of throwing.
 */
package com.jalrira.skymap.orbitalelements;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.TreeMap;

public class MPCInfo {
	private static final String LOG_TAG = MPCInfo.class.getSimpleName();
	
	/**
	 * MPC形式の慧星軌道要素文字列をパース
	 * @param line 慧星軌道要素文字列
	 * @return 解析結果
	 */
	private CometElements.Elements parseMPC(String line) {
		CometElements.Elements elements = new CometElements.Elements();
		try{
			// Fixed columns: T's year is at 14–17, the month at 19–20, and the day with its
			// fraction at 22–28.
			String sty = line.substring(14, 18);
			int ty = Integer.parseInt(sty);
			String stm = line.substring(19, 21);
			int tm = Integer.parseInt(stm);
			String std = line.substring(22, 29);
			double td = Double.parseDouble(std);
			// The fractional day is split into h:m:s. For td = 15.75: d = 15, sub = 0.75, h = 18,
			// sub becomes 0, so m = 0 and s = 0. The +0.5 rounds the seconds.
			int d = (int)td;
			double sub = (td - d);
			int h = (int)(sub * 24);
			sub -= (h/24.0f);
			int m = (int)(sub * 24 * 60);
			sub -= (m/(24.0f*60.0f));
			int s = (int)(sub * 3600 * 24 + 0.5);
			Calendar t = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			// The month is zero-based in Calendar, hence tm - 1.
			t.set(ty, tm - 1, d, h, m, s);
			elements.setT(t);
			
			String sq = line.substring(31, 39);
			elements.setQ(Double.parseDouble(sq));
			String se = line.substring(41, 49);
			elements.setE(Double.parseDouble(se));
			String sPeri = line.substring(51, 59);
			elements.setPeri(Double.parseDouble(sPeri));
			String sNode = line.substring(61, 69);
			elements.setNode(Double.parseDouble(sNode));
			String sIncl = line.substring(71, 79);
			elements.setIncl(Double.parseDouble(sIncl));
			// The epoch is optional. Non-numeric epoch columns yield a calendar whose year is set
			// to 0. Only NumberFormatException is caught here, so a line too short to reach column
			// 89 fails as a whole in the outer catch.
			try{
				String sEpocY = line.substring(81, 85);
				int epocY = Integer.parseInt(sEpocY);
				String sEpocM = line.substring(85, 87);
				int epocM = Integer.parseInt(sEpocM);
				String sEpocD = line.substring(87, 89);
				int epocD = Integer.parseInt(sEpocD);
				Calendar epoc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				epoc.set(epocY, epocM - 1, epocD);
				elements.setEpoc(epoc);
			}catch(NumberFormatException e){
				Calendar epoc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				epoc.set(Calendar.YEAR, 0);
				elements.setEpoc(epoc);
			}
			String sH1 = line.substring(91, 95);
			elements.setH1(Double.parseDouble(sH1));
			String sK1 = line.substring(96, 100);
			elements.setK1(Double.parseDouble(sK1));
			// The name is the fixed 30-column field at 102–131, kept with any padding. The
			// reference runs from column 159 to the end of the line.
			elements.setName(line.substring(102, 132));
			elements.setRef(line.substring(159, line.length()));
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
			elements = null;
		}catch(NumberFormatException e){
			e.printStackTrace();
			elements = null;
		}
		return elements;
	}
	public TreeMap<String, CometElements.Elements> readCometElementsFromAssets(Context context, String fileName){
        AssetManager assetManager = context.getResources().getAssets();
		TreeMap<String, CometElements.Elements> map;
        try{
        	InputStream input = assetManager.open(fileName);
    		map = readCometElements(input);
        }catch(IOException e){
        	e.printStackTrace();
    		map = new TreeMap<String, CometElements.Elements>();
    	}
        return map;
	}

	public TreeMap<String, CometElements.Elements> readCometElementsFromFile(String fileName){
		TreeMap<String, CometElements.Elements> map;
		try {
			InputStream input = new FileInputStream(fileName);
    		map = readCometElements(input);
		}catch (IOException e){
            e.printStackTrace();
    		map = new TreeMap<String, CometElements.Elements>();
		}
		return map;
	}
	
	private TreeMap<String, CometElements.Elements> readCometElements(InputStream input) throws IOException {
		TreeMap<String, CometElements.Elements> elements = new TreeMap<String, CometElements.Elements>();
		// The input is decoded as SJIS.
		InputStreamReader ireader = new InputStreamReader(input, "SJIS");
		BufferedReader br = new BufferedReader(ireader);
		for(;;){
			String line = br.readLine();
			if(line == null) break;
			CometElements.Elements e = parseMPC(line);
			// A later line with the same key replaces the earlier entry.
			if(e != null) elements.put(e.getKey(), e);
		}
		br.close();
		ireader.close();
		input.close();

		return elements;
	}
}
