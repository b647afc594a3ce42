/*
 * Search-result product type, filled by Gson and carried in Parcels. The Parcel constructor must
 * read TypeId and then TypeName, the same order that writeToParcel writes them.
 */
package cn.com.n2013.classification.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 搜索结果里的商品类型 (Gson)
 */
public class ProductType implements Parcelable {

	/**
	 * A String here, unlike the int TypeId in Classification.
	 */
	public String TypeId;
	public String TypeName;

	public ProductType() {
	}

	private ProductType(Parcel in) {
		TypeId = in.readString();
		TypeName = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(TypeId);
		dest.writeString(TypeName);
	}

	public static final Parcelable.Creator<ProductType> CREATOR = new Parcelable.Creator<ProductType>() {
		@Override
		public ProductType createFromParcel(Parcel in) {
			return new ProductType(in);
		}

		@Override
		public ProductType[] newArray(int size) {
			return new ProductType[size];
		}
	};
}
