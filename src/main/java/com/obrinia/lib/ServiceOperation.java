/*
 * Runs one HTTP request off the UI thread and brings its outcome back to it. A caller creates the
 * operation with a URL, sets listener and optionally ac and entity, then calls beforeExcute with a
 * tag. The worker thread builds a GET or a POST and reads the body. A Handler on the main looper
 * then dismisses the dialog and calls the listener with the same tag. Each beforeExcute call
 * starts its own thread.
 */
package com.obrinia.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.obrinia.singhasamran.CheckinCurrent_Image;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * One call to the server: a GET of url, or a POST of entity (a JSON body) when it is set. The
 * reply reaches the listener on the UI thread, always after beforeExcute has returned.
 */
public class ServiceOperation {

	public ServiceOperationListener listener;
	/** The screen that waits; while it is set a progress dialog shows on it. */
	public Activity ac;
	/**
	 * Read on the worker thread when the request is built, so it must be set before beforeExcute;
	 * null means a GET.
	 */
	public String entity;

	private String url;
	private ProgressDialog dialog;
	private Handler handler = new Handler(Looper.getMainLooper());

	public ServiceOperation(String url) {
		this.url = url;
	}

	/**
	 * The dialog is assigned before the thread starts, so the posted callback always sees it.
	 */
	public void beforeExcute(final String tag) {
		if (ac != null)
			dialog = CheckinCurrent_Image.drawProgressDialogs(ac);
		new Thread(new Runnable() {
			public void run() {
				String reply = null;
				try {
					// Screens join their values into the URL as they are; spaces and Thai text are
					// quoted here. A URL that is already valid, such as one with encoded values, goes
					// as it is.
					URI uri;
					try {
						// A URL that already parses as a URI is used unchanged, so values that are
						// already encoded are not encoded a second time.
						uri = new URI(url);
					} catch (URISyntaxException e) {
						URL u = new URL(url);
						// The multi-argument constructor quotes characters that are illegal in
						// each part, so a query "q=a b" becomes "q=a%20b". User info and fragment
						// are dropped, and a port of -1 (none) stays absent.
						uri = new URI(u.getProtocol(), null, u.getHost(), u.getPort(), u.getPath(), u.getQuery(), null);
					}
					HttpUriRequest request;
					if (entity != null) {
						// toASCIIString also percent-encodes non-ASCII characters as UTF-8 bytes,
						// so Thai text is sent as escapes.
						HttpPost post = new HttpPost(uri.toASCIIString());
						post.setEntity(new StringEntity(entity, ContentType.APPLICATION_JSON));
						request = post;
					} else {
						request = new HttpGet(uri.toASCIIString());
					}
					HttpResponse response = HttpSSLSocket.NewHttpClient().execute(request);
					// Any status below 400 counts as a reply, redirects included. A 4xx or 5xx
					// status, or an exception, leaves reply null and leads to
					// ServiceconnectionFail.
					if (response.getStatusLine().getStatusCode() < 400)
						reply = EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String result = reply;
				handler.post(new Runnable() {
					public void run() {
						try {
							// Dismissing can throw when the dialog's window has gone; the catch
							// keeps that from skipping the listener call.
							if (dialog != null)
								dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// With no listener the reply is dropped after the dialog closes.
						if (listener == null)
							return;
						if (result == null)
							listener.ServiceconnectionFail(tag);
						else
							listener.ServiceconnectionFinish(result, tag);
					}
				});
			}
		}).start();
	}
}
