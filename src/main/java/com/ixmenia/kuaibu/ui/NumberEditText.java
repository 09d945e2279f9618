/*
 * Number field with plus and minus buttons. Once inflated from XML, it inflates its inner layout
 * and sets the text to 1 through init_widget. The buttons only react after addListener, and each
 * tap parses the text, adds or subtracts one and writes the result back.
 */
package com.ixmenia.kuaibu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmenia.kuaibu.R;

/*
 * 携带有“+、-”按钮
 * */

public class NumberEditText extends LinearLayout{
    public EditText mEditText;
    public TextView addBtn;
    public TextView delBtn;

    public NumberEditText(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
    }
   
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.yhaddreduceedittext_item, this);
        init_widget("1");
    }
	// 初始化控件
	public void init_widget(String initEdit) {
		mEditText = (EditText) findViewById(R.id.number_edit);
		addBtn = (TextView) findViewById(R.id.number_add);
		delBtn = (TextView) findViewById(R.id.number_del);
		// 设置初始值
		mEditText.setText(initEdit);
	}
	
	// 设置初始值
	public void setEditValue(String initEdit) {
		mEditText.setText(initEdit);
	}
	
	/**
	 * Call only after inflation, because the buttons are null until init_widget runs; calling
	 * again replaces the earlier listeners.
	 */
	public void addListener()
	{
		addBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int num;
				try {
					num=Integer.valueOf(mEditText.getText().toString());
				} catch (NumberFormatException e) {
					// Non-numeric text such as "abc" leaves the field as it is.
					return;
				}
				// There is no upper bound: 2147483647 wraps to -2147483648.
				num++;
				mEditText.setText(Integer.toString(num));
			}
		});
		
		delBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int num;
				try {
					num=Integer.valueOf(mEditText.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				// There is no lower bound: 0 becomes -1.
				num--;
				mEditText.setText(Integer.toString(num));
			}
		});
	}
}
