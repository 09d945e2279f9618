/*
 * Shows a full-width popup with four choices for an address and passes each tap on to the
 * listener. The constructor inflates the layout, sizes the window and hooks the four rows to
 * onClick. onClick maps each row to one listener method (id1 to onchakanxiugai, id2 to
 * onsetdefault, id3 to ondelete, id4 to onCancel), then always dismisses the popup, even for an id
 * it does not know.
 */
package com.ixmenia.kuaibu.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixmenia.kuaibu.R;

/**地址管理popup
 */
public class AddressPopup extends PopupWindow implements View.OnClickListener {
	private OnDialogListener listener;
	
	public interface OnDialogListener {
		void onchakanxiugai();
		void onsetdefault();
		void ondelete();
		void onCancel();
	}

	private View mPopView;
	
	/**
	 * The listener must not be null, because onClick calls it for every row without a check.
	 */
	public AddressPopup(Context context, OnDialogListener listener,
			boolean isShowMd) {
		super(context);

		this.listener = listener;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopView = inflater.inflate(R.layout.dialog_address_choice, null);
		// 设置弹出窗体的View
		setContentView(mPopView);
		
		
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		LinearLayout id1=(LinearLayout) mPopView.findViewById(R.id.id1);
		LinearLayout id2=(LinearLayout) mPopView.findViewById(R.id.id2);
		LinearLayout id3=(LinearLayout) mPopView.findViewById(R.id.id3);
		LinearLayout id4=(LinearLayout) mPopView.findViewById(R.id.id4);
		id1.setOnClickListener(this);
		id2.setOnClickListener(this);
		id3.setOnClickListener(this);
		id4.setOnClickListener(this);// 取消按钮
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.PopupAnimation);

		// 0xB0000000 is black at alpha 0xB0 (176 of 255), so whatever lies behind the popup stays
		// partly visible.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);

		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id1:
			listener.onchakanxiugai();
			break;
		case R.id.id2:
			listener.onsetdefault();
			break;
		case R.id.id3:
			listener.ondelete();
			break;
		case R.id.id4:
			listener.onCancel();
			break;

		default:
			break;
		}
		dismiss();
	}

}
