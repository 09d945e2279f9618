/*
 * One cart line item, made Parcelable so it can travel inside CartCompany's list. Besides the
 * item, sku, price and quantity fields, it keeps local fields for selection, edit origin and an
 * edited quantity. writeToParcel and the private constructor must keep the same field order, so a
 * new field has to be added to both at the same position. Otherwise every value read after it
 * shifts.
 */
package com.ixmenia.kuaibu.models.cart;

import android.os.Parcel;
import android.os.Parcelable;

public class CartProduct implements Parcelable {
	public int id;
	public int itemid, typeid;
	public String typename;
	public String title;
	public int skuid;
	public String skuname;
	public float price;
	public int number;
	public String addtime,adddate;
	public String thumb;

	/** 是否选中 */
	public int state = 0;
	// 0 来自网络 1 来自编辑
	public int is_edit = 0;
	public int edit_number = 0;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(itemid);
		dest.writeInt(typeid);
		dest.writeString(typename);
		dest.writeString(title);
		dest.writeInt(skuid);
		dest.writeString(skuname);
		dest.writeFloat(price);
		dest.writeInt(number);
		dest.writeString(addtime);
		dest.writeString(adddate);
		dest.writeString(thumb);
		// The three local fields are parcelled too, so selection and edit state are not lost when
		// a product is rebuilt from a Parcel.
		dest.writeInt(state);
		dest.writeInt(is_edit);
		dest.writeInt(edit_number);
	}

	private CartProduct(Parcel in) {
		id = in.readInt();
		itemid = in.readInt();
		typeid = in.readInt();
		typename = in.readString();
		title = in.readString();
		skuid = in.readInt();
		skuname = in.readString();
		// price is a float, so it must be read with readFloat to match the writeFloat call.
		price = in.readFloat();
		number = in.readInt();
		addtime = in.readString();
		adddate=in.readString();
		thumb = in.readString();
		state = in.readInt();
		is_edit = in.readInt();
		edit_number = in.readInt();
	}

	public CartProduct() {
	}

	public static final Parcelable.Creator<CartProduct> CREATOR = new Parcelable.Creator<CartProduct>() {
		public CartProduct createFromParcel(Parcel in) {
			return new CartProduct(in);
		}

		public CartProduct[] newArray(int size) {
			return new CartProduct[size];
		}
	};
}
