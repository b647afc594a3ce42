/*
 * Holds one shake record: a cv value as a double and its date as text.
 */
package p.cn.shake;

/**
 * 摇一摇记录
 */
public class ShakeHistoryInfo {

	private double cv;
	private String date;

	public double getCv() {
		return cv;
	}

	public void setCv(double cv) {
		this.cv = cv;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
