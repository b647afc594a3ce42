/*
 * One filter value, filled by Gson and carried in Parcels. The Parcel constructor reads Value and
 * then Vid, in the same order that writeToParcel writes them. CREATOR is what Android uses to
 * rebuild an instance from a Parcel.
 */
package cn.com.n2013.classification.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 筛选条件的一个值 (Gson)
 */
public class SearchParamsValue implements Parcelable {

	public String Value;
	public int Vid;

	public SearchParamsValue() {
	}

	private SearchParamsValue(Parcel in) {
		Value = in.readString();
		Vid = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Value);
		dest.writeInt(Vid);
	}

	public static final Parcelable.Creator<SearchParamsValue> CREATOR = new Parcelable.Creator<SearchParamsValue>() {
		@Override
		public SearchParamsValue createFromParcel(Parcel in) {
			return new SearchParamsValue(in);
		}

		@Override
		public SearchParamsValue[] newArray(int size) {
			return new SearchParamsValue[size];
		}
	};
}
