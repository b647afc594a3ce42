/*
 * Category record filled by Gson and passed between components as a Parcelable. The private Parcel
 * constructor must read the fields in the same order writeToParcel writes them (int, string, int,
 * int, string, string). Changing one side without the other shifts every later field. CREATOR
 * rebuilds instances from a Parcel.
 */
package cn.com.n2013.classification.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品分类 (Gson)
 */
public class Classification implements Parcelable {

	public int TypeId;
	public String TypeName;
	public int ParentId;	// -10 为分组标题
	public int ClassId;
	public String ChildType;
	public String Picurl;

	public Classification() {
	}

	private Classification(Parcel in) {
		TypeId = in.readInt();
		TypeName = in.readString();
		ParentId = in.readInt();
		ClassId = in.readInt();
		ChildType = in.readString();
		Picurl = in.readString();
	}

	@Override
	public int describeContents() {
		// The contents hold no file descriptors, so this is 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(TypeId);
		dest.writeString(TypeName);
		dest.writeInt(ParentId);
		dest.writeInt(ClassId);
		dest.writeString(ChildType);
		dest.writeString(Picurl);
	}

	public static final Parcelable.Creator<Classification> CREATOR = new Parcelable.Creator<Classification>() {
		@Override
		public Classification createFromParcel(Parcel in) {
			return new Classification(in);
		}

		@Override
		public Classification[] newArray(int size) {
			return new Classification[size];
		}
	};
}
