/*
 * Downloads an image from the URL given as the first execute argument on a background thread,
 * decodes it to a Bitmap and shows it in an ImageZoomView. The body is read into memory in
 * 128-byte chunks, and after each chunk the fraction read so far is published as progress. Back on
 * the UI thread, the task hides the placeholder ImageView and the progress bar. It then hands the
 * bitmap to the zoom view, or null when the request or decoding failed.
 */
package com.hk515.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class DownloadImgTask extends AsyncTask<String, Float, Bitmap> {
	private ImageZoomView img;
	private ImageView img_show;
	private ProgressBar pb;

	public DownloadImgTask(ImageZoomView img, ImageView img_show, ProgressBar pb) {
		this.img = img;
		this.img_show = img_show;
		this.pb = pb;
	}

	@Override
	protected void onPreExecute() {
		

	}

	@Override
	protected Bitmap doInBackground(String... params) {

		ByteArrayOutputStream baos = null;
		InputStream is = null;
		HttpClient httpClient = new DefaultHttpClient();

		// Only params[0] is read, and each task builds its own HTTP client.
		HttpGet httpGet = new HttpGet(params[0]);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			printHttpResponse(httpResponse);
			HttpEntity httpEntity = httpResponse.getEntity();
			long length = httpEntity.getContentLength();
			is = httpEntity.getContent();
			if (is != null) {
				baos = new ByteArrayOutputStream();
				byte[] buf = new byte[128];
				int ch = -1;
				int count = 0;
				while ((ch = is.read(buf)) != -1) {
					baos.write(buf, 0, ch);
					count += ch;
					// Progress is bytes read so far over the Content-Length header; for example,
					// 512 of 1024 bytes gives 0.5.
					publishProgress(count * 1.0F / length);
				}

				byte[] datas = baos.toByteArray();
				// decodeByteArray returns null for bytes it cannot decode as an image, and that
				// null reaches onPostExecute just as it does after an exception.
				return BitmapFactory.decodeByteArray(datas, 0,datas.length);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit from the try, including the early return, so both streams are
			// closed whether the read succeeded or failed.
			try {
				if (baos != null) {
					baos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return null;
	}

	@Override
	protected void onPostExecute(Bitmap bit) {
		// Both indicator views are hidden even when bit is null, so a failed download leaves the
		// zoom view showing the null image.
		img_show.setVisibility(View.GONE);
		pb.setVisibility(View.GONE);
		img.setImage(bit);   
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	public void onCancell() {
		onCancelled();
	}

	private void printHttpResponse(HttpResponse httpResponse) {

		Header[] headers = httpResponse.getAllHeaders();
		for (int i = 0; i < headers.length; i++) {
			Header header = headers[i];
		}

		HttpParams httpParams = httpResponse.getParams();
	}

}
