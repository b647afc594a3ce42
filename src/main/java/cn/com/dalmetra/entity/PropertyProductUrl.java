/*
 * Product picture URL, made Parcelable so it can travel in intents. The parcel holds only the Url
 * string: writeToParcel writes it, and the private constructor that CREATOR calls reads it back in
 * the same order. Adding a field means changing both sides in matching order.
 */
package cn.com.dalmetra.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品图片 (Gson)
 */
public class PropertyProductUrl implements Parcelable {

	public String Url;

	public PropertyProductUrl() {
	}

	private PropertyProductUrl(Parcel in) {
		Url = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Url);
	}

	public static final Parcelable.Creator<PropertyProductUrl> CREATOR = new Parcelable.Creator<PropertyProductUrl>() {
		@Override
		public PropertyProductUrl createFromParcel(Parcel in) {
			return new PropertyProductUrl(in);
		}

		@Override
		public PropertyProductUrl[] newArray(int size) {
			return new PropertyProductUrl[size];
		}
	};
}
