/*
 * Builds a REST client for the base address in the request_url string resource and, if a saved
 * login exists, gives its HttpClient that login name and password for HTTP authentication.
 */
package com.hk515.http;

import android.net.Uri;

import com.hk515.activity.R;
import com.hk515.common.JSONRestClient;
import com.hk515.common.MyApplication;
import com.hk515.util.PropertiesManage;
import com.hk515.entity.UserLogin;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;

public class HKRestClient extends JSONRestClient {

	public HKRestClient() {
		super(MyApplication.getInstance().getString(R.string.request_url));
		// Read once here, so the credentials reflect the saved user at construction time; a later
		// login needs a new client.
		setCredentials();
	}

	protected void setCredentials() {
		PropertiesManage Propertis = new PropertiesManage();
		UserLogin infologin = Propertis.GetUser();
		if (infologin != null) {
			CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
			Uri server = Uri.parse(serviceUri);
			// Uri.getPort gives -1 when the address names no port, which AuthScope treats as any
			// port on that host.
			credentialsProvider.setCredentials(new AuthScope(
					server.getHost(), server.getPort()),
					new UsernamePasswordCredentials(infologin.getLoginName(),
							infologin.getPassword()));
			httpClient.setCredentialsProvider(credentialsProvider);
		}
	}
}
