/*
 * Builds a Volley request queue on top of an Apache HttpClient that uses a thread-safe connection
 * manager. When a stored login exists, it adds basic credentials scoped to the configured server's
 * host and port. getInstance constructs a new object on every call, so the stored login is read
 * again each time. Callers take the queue through getmRequestQueue and call release when done,
 * which stops the queue's dispatch threads and clears both references.
 */
package com.hk515.common;

import android.content.Context;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.Volley;
import com.hk515.activity.R;
import com.hk515.entity.UserLogin;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * Volley管理类
 * 
 */
public class VolleyTool {
	
	/**
	 * 请求队列
	 */
	private RequestQueue mRequestQueue;   //请求队列
	/**
	 * Set by getInstance to the object it just built, and set to null by release.
	 */
	private static VolleyTool mInstance = null;  //静态实例
    private DefaultHttpClient mHttpClient;	//HttpClient对象
    
    /**
     * Leaves both fields null, so getmRequestQueue returns null and release only clears the static
     * field.
     */
    public VolleyTool() {
    }
	
	private VolleyTool(Context context) {
		DefaultHttpClient defaultClient = new DefaultHttpClient();
		// The thread-safe manager reuses the default client's params and scheme registry, which
		// lets the queue's worker threads share one client.
		mHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(defaultClient.getParams(),
				defaultClient.getConnectionManager().getSchemeRegistry()), defaultClient.getParams());
		//如果用户的登录信息不为空，设置认证信息
		PropertiesManage PM = new PropertiesManage();
		UserLogin infoLogin = PM.GetUser();
		if(infoLogin != null) {
	    	CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
			// The credentials apply only to the host and port parsed from request_url. If that URL
			// has no explicit port, getPort returns -1, which AuthScope treats as any port.
			Uri server = Uri.parse(context.getString(R.string.request_url));
			credentialsProvider.setCredentials(new AuthScope(server.getHost(), server.getPort()),  
			        new UsernamePasswordCredentials(infoLogin.getLoginName(), infoLogin.getPassword()));  
			mHttpClient.setCredentialsProvider(credentialsProvider);
		}
		
		// Volley starts the queue's threads here, which is why release must stop them.
		mRequestQueue = Volley.newRequestQueue(context, new HttpClientStack(mHttpClient));
	}
	
	/**
	 * 获取实例（每次调用都新建）
	 * 
	 * @return
	 */
	public static VolleyTool getInstance(Context context) {
		mInstance = new VolleyTool(context);
		return mInstance;
	}
	
	public RequestQueue getmRequestQueue(){
		return mRequestQueue;
	}
	
	public void release(){
		if (mRequestQueue != null) {
			// Stopping first ends the dispatch threads before the reference is dropped.
			mRequestQueue.stop();  //停止请求队列的分发线程
		}
		mRequestQueue = null;
		mInstance = null;
	}
}
