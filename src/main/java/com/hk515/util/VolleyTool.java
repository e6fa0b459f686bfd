/*
 * Builds a Volley RequestQueue with a disk cache in the app cache directory's "volley" folder.
 * When a user is stored, its HTTP client also sends that user's login name and password as
 * credentials for the host and port of the request_url resource. getInstance makes a new instance,
 * and so a new queue, on each call and keeps the latest one in a static field; release stops that
 * queue and clears both references. The queue starts its dispatch threads when a request arrives
 * while nothing is pending and stops them once every tracked request has finished.
 */
package com.hk515.util;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.hk515.activity.R;
import com.hk515.entity.UserLogin;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class VolleyTool {
	private static VolleyTool mInstance = null;
	private RequestQueue mRequestQueue;
	 private DefaultHttpClient mHttpClient;

	 private VolleyTool(Context context)
	    {
	        mHttpClient = new DefaultHttpClient();
	        // PropertiesManage takes its context from the current activity here, not from the
	        // context argument; with no saved user the client gets no credentials.
	        PropertiesManage p=new PropertiesManage();
	        UserLogin u=p.GetUser();
	        if(u!=null){
	        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
	        Uri server = Uri.parse(context.getString(R.string.request_url));
	        credentialsProvider.setCredentials(new AuthScope(server.getHost(), server.getPort()),
	        new UsernamePasswordCredentials(u.getLoginName(), u.getPassword())
	     );
	      mHttpClient.setCredentialsProvider(credentialsProvider);
	        }
	        // 每次调用都新建队列：分发线程在第一个请求加入时才启动，最后一个请求结束时停止
	        mRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
	                new BasicNetwork(new HttpClientStack(mHttpClient))) {
	            // Requests added but not yet finished. It is locked on itself because add and the
	            // finished listener may run on different threads. Example: A added to an empty set
	            // starts the queue, giving {A}; adding B gives {A, B}; A finishing leaves {B}; B
	            // finishing empties it and stops the queue.
	            private final Set<Request<?>> pending = new HashSet<Request<?>>();
	            {
	                addRequestFinishedListener(new RequestFinishedListener<Object>() {
	                    @Override
	                    public void onRequestFinished(Request<Object> request) {
	                        synchronized (pending) {
	                            // Only a successful removal can stop the queue, so a finish for a
	                            // request never added through this add has no effect.
	                            if (pending.remove(request) && pending.isEmpty()) {
	                                stop();
	                            }
	                        }
	                    }
	                });
	            }

	            @Override
	            public <T> Request<T> add(Request<T> request) {
	                synchronized (pending) {
	                    if (pending.isEmpty()) {
	                        start();
	                    }
	                    pending.add(request);
	                }
	                return super.add(request);
	            }
	        };
	    }

	public static VolleyTool getInstance(Context context) {
		mInstance = new VolleyTool(context);
		return mInstance;
	}

	public RequestQueue getmRequestQueue() {
		return mRequestQueue;
	}

	/**
	 * Leaves the queue null, so getmRequestQueue returns null on such an instance.
	 */
	public VolleyTool() {
	}

	public void release() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		mRequestQueue = null;
		mInstance = null;
	}

}
