package cn.com.dalmetra.http;

public interface HttpResponseListener {
	void success(String res);

	void failure(String message);
}
