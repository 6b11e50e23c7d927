/*
 * Wraps one dialog that shows a waiting message with a custom layout and blocks the HOME and
 * SEARCH keys. close dismisses whichever dialog was last shown.
 */
package com.valtetor.flow.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class MyProcessDialog {
    private Dialog mDialog;

    public void showRoundProcessDialog(Context mContext, int layout){
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes these two keys; every other key is passed on.
                if(keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH){
                    return true;//拦截HOME和SEARCH
                }
                return false;
            }
        };
        mDialog = new AlertDialog.Builder(mContext).setMessage("请稍等...").create();
        mDialog.setOnKeyListener(keyListener);
        mDialog.show();
        // Called after show, so the given layout replaces the AlertDialog's own content.
        mDialog.setContentView(layout);
    }

    //关闭对话框
    public void close(){
        // Does nothing if no dialog was shown yet or it is already dismissed.
        if(null != mDialog && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }
}
