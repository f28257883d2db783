/*
 * Holds one sky object's names, wiki links, coordinates and catalogue details, and keeps its XML
 * in app-private storage under the key name plus ".xml". setName, run by the constructor, parses
 * that stored file and marks the object downloaded only if the parse found both RA and
 * declination. Fresh data comes either as skymap XML through setSkyMapXMLData, where the request
 * tag must match, or as tab-separated NED text through setNEDTextData, which is rebuilt into the
 * same XML shape first. Both paths end in the private string parser, which updates the fields and
 * can write the XML back to storage.
 */
package com.jalrira.skymap;

import android.content.Context;
import android.util.Xml;
import android.widget.Toast;

import com.jalrira.stardroid.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StarObjInfo {

	private final static int DEFAULT_ZOOM = 3;
	private final static String LOG_TAG = "StarObjInfo";
    private String mEnglishName = null;
    private String mJapaneseName = null;
    private String mKeyName = null;
    private String mXMLFileName = null;
    private String mWikiURL_JA = null;
    private String mWikiURL_EN = null;
    /**
     * Right ascension in hours and declination in degrees; a parse changes both only when it found
     * both.
     */
    private double mRa = 0;
    private double mDec = 0;
    /**
     * Placeholder "-" stays until a parsed XML element of the same kind replaces it.
     */
    private String mType = "-";
    private String mConstellation = "-";
    private String mName = "-";
    private double mMagnitude = 0;
    private double mRadius = 0;
    private boolean mIsDownloaded = false;
    private Context mContext;
    
	public StarObjInfo(Context context, String key, String en, String jp, String wiki_en, String wiki_ja) {
		mContext = context;
		setName(key, en, jp, wiki_en, wiki_ja);
	}
	public void setName(String key, String en, String jp, String wiki_en, String wiki_ja) {
		mKeyName = key;
		mXMLFileName = mKeyName + ".xml";
		mEnglishName = en;
		mJapaneseName = jp;
		// A missing file, or stored XML without ra or de, leaves the object marked not downloaded;
		// no message is shown because the flag is false.
		if(true == parseXML(false)) {
			mIsDownloaded = true;
		} else {
			mIsDownloaded = false;
		}
		mWikiURL_JA = wiki_ja;
		mWikiURL_EN = wiki_en;
	}
	/**
	 * Deletes any earlier file first, so the stored XML is replaced, not appended to; true is
	 * returned only after the write and flush both succeed.
	 */
	private boolean savaXML(String xml) {
		FileOutputStream fos = null;
		BufferedWriter writer = null;
		boolean result = false;
		try {
			mContext.deleteFile(mXMLFileName);
			fos = mContext.openFileOutput(mXMLFileName, Context.MODE_PRIVATE);
			writer = new BufferedWriter(new OutputStreamWriter(fos));
			writer.write(xml);
			writer.flush();
			result = true;
		} catch(FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (writer != null) writer.close();
				if (fos != null) fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	/**
	 * Uses only the first line that starts with "1\t", splits it on tabs and reads columns 1
	 * (name, also used as request and catId), 2 (RA in degrees), 3 (declination), 4 (type) and 7
	 * (magnitude), so the row needs at least eight columns.
	 */
	public void setNEDTextData(int zoom, String txt,String req,  boolean saveXML) throws Exception {


		String [] strs = txt.split("\n");		
		if(0 == strs.length) throw new Exception("no NED info");;
		String line = null;
		for(String s:strs) {
			if(true == s.startsWith("1\t")) {
				line = s;
				break;
			}
		}
		// Text with no row beginning "1\t" has no object to read.
		if(null == line) throw new Exception("no NED info2");;
		String[] nedInfo = line.split("\t");

		
		for(int i = 0;i < nedInfo.length;i++) {
			String data = nedInfo[i];
			if(0 != data.length()) data = data.replaceAll(" ", "");
			if(0 != data.length()) data = data.replaceAll("\t", "");
			// Empty columns become "0" so each one still fills its slot in the XML and can still
			// be read as a number.
			if(0 != data.length()) nedInfo[i] = data;
			else nedInfo[i] = "0";
		}
		String xmlFmt = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		xmlFmt += "<response>\n";
		xmlFmt += "\t<request>%s</request>\n";
		xmlFmt += "\t<status>0</status>\n";
		xmlFmt += "\t<verbiage>OK</verbiage>\n";
		xmlFmt += "\t<object id=\"aa\">\n";
		xmlFmt += "\t\t<type id=\"1\">%s</type>\n";
		xmlFmt += "\t\t<name>%s</name>\n";
		xmlFmt += "\t\t<catId>%s</catId>\n";
		xmlFmt += "\t\t<constellation id=\"78\"> </constellation>\n";
		xmlFmt += "\t\t<ra unit=\"hour\">%s</ra>\n";
		xmlFmt += "\t\t<de unit=\"degree\">%s</de>\n";
		xmlFmt += "\t\t<mag>%s</mag>\n";
		xmlFmt += "\t</object>\n";
		xmlFmt += "</response>\n";
		
		//RA: degrees -> hours
		try {
			// Converts RA from degrees to hours at 15 degrees per hour, e.g. 83.82 becomes 5.588;
			// a non-numeric value is stored as 0.
			Float ra = Float.valueOf(nedInfo[2]);
			nedInfo[2] = String.valueOf(ra / 15.0f);
		} catch (Exception e) {
			e.printStackTrace();
			nedInfo[2] = "0";
		}
		// Arguments follow the placeholder order: request, type, name, catId, ra, de, mag.
		String xml = String.format(xmlFmt, nedInfo[1], nedInfo[4],
				nedInfo[1], nedInfo[1], nedInfo[2], nedInfo[3], nedInfo[7]);
		// The request check is off because the built request holds the NED name, not req.
		parseXML(xml, req, saveXML, false);
	}
	public void setSkyMapXMLData(String xml, String req, boolean saveXML) throws Exception {
		parseXML(xml, req, saveXML, true);
	}
	/**
	 * XMLのパース実行
	 * エラーがある場合、例外を発行します(Toast等によるメッセージ表示はActivity上でお願いします)
	 * @param xml パース実行するxmlデータ
	 * @param req リクエストtag 
	 * @param isReqCheck requestがreqと同じかどうか確かめるか否か。trueノ時リクエストが一致したら取得します。
	 * 　　falseのときrequestをチェックしません。
	 * @throws Exception
	 */
	private void parseXML(String xml, String req, boolean isSaveXML, boolean isReqCheck) throws Exception {

		// Walks the pull events, keeping the most recent text and acting only on end tags;
		// Double.MAX_VALUE marks ra and dec as not yet found.
		XmlPullParser parser=Xml.newPullParser();
		double ra = Double.MAX_VALUE;
		double dec = Double.MAX_VALUE;
		try {

			parser.setInput(new StringReader(xml));
			int status = 0;
			boolean isSearchObj = false;
			String text = null;
			// A negative status, including -1 from a status that is not a number, stops the walk
			// at once, and the ra and dec check below then decides the outcome.
			while(0 <= status){
				int eventType=parser.next();

				if (eventType == XmlPullParser.END_DOCUMENT) {

					break;
				}
				String tagName=parser.getName();
				int depth = parser.getDepth();
				switch(eventType){

				case XmlPullParser.START_DOCUMENT:
					break;         

				case XmlPullParser.START_TAG:
					break;          
				case XmlPullParser.TEXT:
					text = parser.getText();
					break;

				case XmlPullParser.END_TAG:
					if(true == tagName.equals("status")) {
						try {
							status = Integer.valueOf(text);
						} catch (Exception e) {
							e.printStackTrace();
							status = -1;
						}
						break;
					} else if((false == isSearchObj) && (true == tagName.equals("request"))) {
						// With isReqCheck, fields are only read after a request whose text equals
						// req; once matched, the flag stays set for the rest of the document.
						if ((false == isReqCheck) || (true == text.equals(req))) isSearchObj = true;
					}
					try {
						if(true == isSearchObj) {
							if(null == text) break;
							// Depth 3 selects children of object inside response, e.g. response >
							// object > ra.
							if((3 == depth) && (true == tagName.equals("ra"))) {
								ra = Double.valueOf(text);
							} else if((3 == depth) && (true == tagName.equals("de"))) {
								dec = Double.valueOf(text);						
							} else if((3 == depth) && (true == tagName.equals("radius"))) {
								String radius = text;
								mRadius = Double.valueOf(radius);
							} else if((3 == depth) && (true == tagName.equals("mag"))) {
								String mag = text;
								mMagnitude = Double.valueOf(mag);
							} else if((3 == depth) && (true == tagName.equals("type"))){
								mType = text;
							} else if((3 == depth) && (true == tagName.equals("constellation"))){
								mConstellation = text;
							} else if((3 == depth) && (true == tagName.equals("name"))){
								mName = text;					
							}

						}
					} catch (Exception e) {
						//NumberFormat Errorは無視(\nが入っても気にしない);
						e.printStackTrace();
						// A value that is not a number skips just this element; fields read
						// earlier keep their new values.
						break;
					}
					// Clearing the text stops an empty element from reading the text of the
					// element before it.
					text = null;
				}
			} 
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Without both coordinates, mRa and mDec are left as they were, but type, name, magnitude
		// and other fields may already have been overwritten.
		if((Double.MAX_VALUE == ra) || (Double.MAX_VALUE == dec)) {
			throw new Exception(mContext.getString(R.string.xml_data_broken));
		}
		mRa = ra;
		mDec = dec;
		// Saving happens only after a successful parse, so unreadable XML is never written to
		// storage.
		if(true == isSaveXML) {
			if(false == savaXML(xml)) throw new Exception(mContext.getString(R.string.xml_data_save_error));
		}
	}
	/**
	 * Reads the stored file, parses it with no request check and no saving, and returns true only
	 * if both steps succeed; showErrMsg decides whether a failure shows a Toast.
	 */
	private boolean parseXML(boolean showErrMsg) {
		FileInputStream fis = null;
		BufferedReader reader = null;
		boolean result = false;
		String xml = null;
		try {
		    fis = mContext.openFileInput(mXMLFileName);
		    reader = new BufferedReader(new InputStreamReader(fis));
		    String tmp = null;
		    while(null != (tmp = reader.readLine())) {
		    	// Lines are joined with no separator, so line breaks in the file are dropped
		    	// before parsing.
		    	if(null == xml)  xml = tmp;
		    	else xml += tmp;
		    }
		    // An empty file leaves xml null, which fails here and is caught below, returning
		    // false.
		    parseXML(xml, mKeyName, false, false);
		    result = true;
		} catch (IOException e) {
			//Toastでエラー表示
			if(true == showErrMsg) Toast.makeText(mContext, R.string.xml_data_load_error, Toast.LENGTH_SHORT).show();
			return false;
		} catch(Exception e) {
			//XMLのパースエラーの場合、ToastでエラーMsg表示
			e.printStackTrace();
			if(true == showErrMsg) Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
			return false;
		} finally {
			try {
				if (reader != null) reader.close();
				if (fis != null) fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	public String getKey() {
		return mKeyName;
	}

	/**
	 * The Japanese name is used only for a locale equal to Locale.JAPAN; if the chosen name is
	 * null, the parsed name is used, which is "-" until a parse sets it.
	 */
	public String getName(Locale lc) {
		if(Locale.JAPAN.equals(lc)) return mJapaneseName != null ? mJapaneseName : mName;
		else return mEnglishName != null ? mEnglishName : mName;
	}
	public String getName() {
		return getName(Locale.getDefault());
		
	}
	public boolean isDownloaded() {
		
		return mIsDownloaded;
	}
	/**
	 * Sets the position directly and marks the object downloaded without parsing or storing any
	 * XML.
	 */
	public void setObjectInfo(double ra, double dec, double angle) {
		mRa = ra;
		mDec = dec;
		mRadius = angle;
		mIsDownloaded = true;
	}
	public double getRa() {
		return mRa;
	}
	public double getDec() {
		return mDec;
	}
	public String getType() {
		return mType;
	}
	public String getConstellation() {
		return mConstellation;
	}
	public double getMagnitude() {
		return mMagnitude;
	}
	public double getRadius() {
		return mRadius;
	}
	/**
	 * Uses the same locale rule as getName, with no fallback when a link is null.
	 */
	public String getWiki(Locale lc) {
		if(Locale.JAPAN.equals(lc)) return mWikiURL_JA;
		else return mWikiURL_EN;
		
	}
	public String getWiki() {
		return getWiki(Locale.getDefault());
	}
}
