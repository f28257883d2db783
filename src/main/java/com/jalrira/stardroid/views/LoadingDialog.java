/*
 * Shows a non-cancelable loading dialog and lets callers change its text and close it. The first
 * load gets a title-less dialog built from the splash_dialog layout; later loads get a
 * ProgressDialog. showLoadingDialog must come before dismissLoadingDialog, which needs a dialog to
 * close.
 */
package com.jalrira.stardroid.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalrira.stardroid.R;

/**
 * ロード中におよばれるダイアログを実装するクラス 
 *
 */
public class LoadingDialog{
    private static final String LOG_TAG 
        = LoadingDialog.class.getSimpleName();

    private static final int DISMISS_TIMER_MS = 10000;
    private Dialog mDlg = null;
    private Context mContext;
    
    public LoadingDialog(Context context){
        mDlg = null;
        mContext = context;
    }
    
    public void showLoadingDialog(boolean isFirstLoad) {
        if(isFirstLoad){
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService
            (Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.splash_dialog, null);
            TextView tv = (TextView)layout.findViewById(R.id.textMessage);
            tv.setText(R.string.now_loading);
            mDlg = new Dialog(mContext);
            mDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDlg.setContentView(layout);
        }else{
            ProgressDialog dlg = new ProgressDialog(mContext);
            dlg.setTitle(R.string.wait_a_minute);
            dlg.setMessage(mContext.getString(R.string.now_loading));
            mDlg = dlg;
        }
        // Both kinds ignore Back, so only dismissLoadingDialog closes them.
        mDlg.setCancelable(false);
        mDlg.show();
    }
    public void setMessage(String msg){
        if(mDlg != null){
            // Only the splash layout has textMessage. When it is not found, the dialog is taken to
            // be the ProgressDialog from the other branch and its message is set instead. Calls
            // made while no dialog is showing are ignored.
            TextView tv = (TextView)mDlg.findViewById(R.id.textMessage);
            if(tv != null){
                tv.setText(msg);
            }else{
                ProgressDialog dlg = (ProgressDialog)mDlg;
                dlg.setMessage(msg);
            }
        }
    }
    public void dismissLoadingDialog(){
        mDlg.dismiss();
        mDlg = null;
    }
}
