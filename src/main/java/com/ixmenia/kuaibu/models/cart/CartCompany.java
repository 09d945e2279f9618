/*
 * Holds a list of cart products together with the seller fields they share and a state flag, and
 * is Parcelable so the group can be written into a Parcel and rebuilt. writeToParcel and the
 * private Parcel constructor must write and read the same fields in the same order. CREATOR is
 * what Android calls to rebuild instances and arrays.
 */
package com.ixmenia.kuaibu.models.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CartCompany implements Parcelable {
	public int userid;
	public String sellname;
	public String sellcom;
	/**
	 * 0 是默认状态 1 全选
	 */
	public int state = 0;
	public ArrayList<CartProduct> cartlist;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(userid);
		dest.writeString(sellname);
		dest.writeString(sellcom);
		dest.writeInt(state);
		dest.writeList(cartlist);
	}

	private CartCompany(Parcel in) {
		userid = in.readInt();
		sellname = in.readString();
		sellcom = in.readString();
		state = in.readInt();
		// Passing CartProduct's class loader lets readArrayList rebuild each nested Parcelable
		// product.
		cartlist = in.readArrayList(CartProduct.class.getClassLoader());
	}

	public CartCompany() {
	}

	public static final Parcelable.Creator<CartCompany> CREATOR = new Parcelable.Creator<CartCompany>() {
		public CartCompany createFromParcel(Parcel in) {
			return new CartCompany(in);
		}

		public CartCompany[] newArray(int size) {
			return new CartCompany[size];
		}
	};
}
