package com.hk515.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.Volley;
import com.hk515.entity.UserLogin;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;

public class VolleyTool {
	private static VolleyTool mInstance = null;
	private RequestQueue mRequestQueue;
	 private DefaultHttpClient mHttpClient;

	 private VolleyTool(Context context)
	    {
	        mHttpClient = new DefaultHttpClient();
	        PropertiesManage p=new PropertiesManage();
	        UserLogin u=p.GetUser();
	        if(u!=null){
	        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
	        credentialsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST,AuthScope.ANY_PORT),
	        new UsernamePasswordCredentials(u.getLoginName(), u.getPassword())
	     );
	      mHttpClient.setCredentialsProvider(credentialsProvider);
	        }
	        mRequestQueue = Volley.newRequestQueue(context, new HttpClientStack(mHttpClient));
	    }

	public static VolleyTool getInstance(Context context) {
		mInstance = new VolleyTool(context);
		return mInstance;
	}

	public RequestQueue getmRequestQueue() {
		return mRequestQueue;
	}

	public VolleyTool() {
	}

	public void release() {
		mRequestQueue = null;
		mInstance = null;
	}

}
