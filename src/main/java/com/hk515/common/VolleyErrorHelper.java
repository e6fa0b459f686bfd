/*
 * Turns a Volley failure into a message the user can read. Timeouts are checked first, then server
 * and auth failures, then network failures. Anything else gets the generic network message. Server
 * and auth failures go to handleServerError, which reads the HTTP status. For 404, 422 and 401 it
 * tries to show the "error" value from a JSON body. All other text comes from string resources, so
 * every call needs a Context.
 */
package com.hk515.common;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk515.activity.R;

import java.util.Map;

public class VolleyErrorHelper {
	
	/**
     * Determines the type of error and returns the message accordingly
     * @param error 异常结果
     * @param context 上下文对象
     * @return
     */
	public static String getMessage(Object error, Context context) {

        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.timeout);
        }
        else if (isServerProblem(error)) {
            return handleServerError(error, context);
        }
        else if (isNetworkProblem(error)) {
            return context.getResources().getString(R.string.network_error);
        }
        // Any other object, including null or a type that is not a Volley error, gets the same
        // text as the network branch above.
        return context.getResources().getString(R.string.network_error);
    }

	 private static boolean isNetworkProblem(Object error) {
	        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
	    }

    private static boolean isServerProblem(Object error) {
        return  (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    private static String handleServerError(Object err, Context context) {
        // The cast holds because getMessage only calls this after isServerProblem matched a
        // ServerError or AuthFailureError, both of which are Volley errors.
        VolleyError error = (VolleyError) err;

        NetworkResponse response = error.networkResponse;

        String resultMsg = "";
        
        // A failure with no response attached falls through to the generic network message at the
        // else branch.
        if(response != null) {
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    try {
                    	// The body is decoded with the platform default charset and read as a flat
                    	// map of strings; for example, {"error":"Invalid token"} yields "Invalid
                    	// token". A body in any other shape throws, and the exception is only
                    	// printed.
                    	Map<String,String> result = new Gson().fromJson(new String(response.data),
								new TypeToken<Map<String,String>>() {}.getType());
						if(result != null && result.containsKey("error")){
							resultMsg = result.get("error");
							// This break leaves the switch, so the fallback assignment below is
							// skipped.
							break;
						}
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    // Reached when parsing threw, returned null, or found no "error" key.
                    resultMsg = context.getResources().getString(R.string.network_error);
                    break;
                default:
                	// Any other status code, such as 500, gets the request-failed text instead of
                	// the network text.
                	resultMsg = context.getResources().getString(R.string.request_faild);
                	break;
            }
        }else{
        	resultMsg = context.getResources().getString(R.string.network_error);
        }
        
        return resultMsg;
    }
	
}
