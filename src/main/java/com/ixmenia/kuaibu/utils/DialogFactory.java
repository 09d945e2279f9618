/*
 * Builds an edit dialog from an inflated layout with a title and an editable field preset to
 * content. One listener receives clicks from cancel, confirm, the field and the background, so it
 * must tell them apart by view id. The dialog is returned unshown.
 */
package com.ixmenia.kuaibu.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;

public class DialogFactory {
    public static Dialog getModifyDialog(Context context, String title, String content, View.OnClickListener onClickListener){
        View mDialogView= LayoutInflater.from(context).inflate(R.layout.dialog_modify_shopinfo, null);

        TextView mTitleView= (TextView) mDialogView.findViewById(R.id.dialog_title);
        mTitleView.setText(title);
        Button mButtonCancel= (Button) mDialogView.findViewById(R.id.dialog_modify_cancel);
        mButtonCancel.setOnClickListener(onClickListener);
        Button mButtonConfirm= (Button) mDialogView.findViewById(R.id.dialog_modify_confrim);
        mButtonConfirm.setOnClickListener(onClickListener);
        EditText editText= (EditText) mDialogView.findViewById(R.id.edt_modify_name);
        editText.setText(content);
        editText.setOnClickListener(onClickListener);
        // Background taps reach the same listener as the buttons.
        mDialogView.findViewById(R.id.dialog_bg).setOnClickListener(onClickListener);
        // A translucent, title-less theme lets the layout's own background cover the window.
        Dialog mDialog=new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setContentView(mDialogView);

        return mDialog;
    }

}
