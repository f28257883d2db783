/*
 * Records a crash report to a private file when an OutOfMemoryError is uncaught, then lets the
 * previous default handler run. A later call to isAbnormalEndOccured checks for that file and can
 * delete it. Both methods use the context stored by the constructor, so an instance must be
 * created before either runs.
 */
package com.jalrira.stardroid;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class CsUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String BUG_FILE = "BugReport";
	private static final String LOG_TAG = "CsUncaughtExceptionHandler"; 
	private static Context sContext = null;
	/**
	 * Captured once, when the class initializes, so it holds whichever default handler was
	 * installed before this one.
	 */
	private static final Thread.UncaughtExceptionHandler sDefaultHandler
        = Thread.getDefaultUncaughtExceptionHandler(); 
    //コンストラクタ
    public CsUncaughtExceptionHandler(Context context) {
    	sContext = context;
    }
 
    @Override
    public void uncaughtException(Thread th, Throwable ex) {
    	PrintWriter pw = null;

    	System.gc();  
    	try {
    		// Only OutOfMemoryError leaves a report; other crashes just print and forward.
    		if(ex instanceof OutOfMemoryError) {
    			pw = new PrintWriter(
    					sContext.openFileOutput(BUG_FILE, Context.MODE_WORLD_READABLE));
    			ex.printStackTrace(pw);
    		}
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} finally {
    		if(pw != null) pw.close();
    	}

    	ex.printStackTrace();
    	// Forwarding keeps the platform's normal crash behavior after logging.
    	sDefaultHandler.uncaughtException(th, ex);
    }
    public static boolean isAbnormalEndOccured(boolean delete) {
        // openFileOutput writes under getFilesDir, so this path points to the file the handler
        // creates.
        final String file = sContext.getFilesDir().getAbsolutePath() + "/" + BUG_FILE; 
        File bugfile = new File(file);
        if(!bugfile.exists()) return false;
        if(delete) {
        	if(bugfile.delete()) Log.d(LOG_TAG, "Bug file deleted.");
        	else Log.d(LOG_TAG, "Can't delete Buf file.");
        }
        return true;
    }
}
