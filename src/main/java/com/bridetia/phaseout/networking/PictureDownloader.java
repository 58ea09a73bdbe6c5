/*
 * Downloads pictures on its own looper thread and hands each one to the friend scroller with its
 * URL, cropped and shrunk to 64 by 64 pixels. Work arrives as GET_IMG messages carrying a URL. The
 * handler that receives them exists only after the thread has started and run has prepared its
 * looper. kill posts a quit to the same looper.
 */
package com.bridetia.phaseout.networking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bridetia.phaseout.online.ui.FriendScroller;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PictureDownloader extends Thread {
	public static final int GET_IMG = 15;
	public
	List<String> queue;
	FriendScroller scroller;
	public Handler handler;
	DefaultHttpClient client;
	public boolean stayAlive;
	public PictureDownloader(FriendScroller f) {
		scroller = f;
		queue = new ArrayList<String>();
		client = new DefaultHttpClient();
	}
	@Override
	public void run() {
		Looper.prepare();
		handler = new PicHandler(this);
		Looper.loop();
	}
	public void kill() {
		// Quitting from a posted runnable lets messages already queued ahead of it finish first.
		handler.post(new Runnable() {
			public void run() {
				Looper.myLooper().quit();
			}
		});
	}
	public void getImage(String url) {
		HttpGet request = new HttpGet(url);
		HttpResponse response = null;
		try {
			response = client.execute(request);
			Bitmap bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());

			if (bitmap != null) {
				// crop to a centered square, then scale to 64x64
				int l = Math.min(bitmap.getWidth(), bitmap.getHeight());
				// For a 300×200 image l is 200 and the square starts at x 50, y 0; a tall 200×300
				// image gets its top 200 rows, since y is always 0.
				bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2
						- l / 2, 0, l, l);
				bitmap = Bitmap.createScaledBitmap(bitmap, 64, 64, true);
				if (bitmap != null) {
					scroller.queueBitmap(bitmap, url);
				}

			} else {
				Log.d("error", "failed: " + url);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if(response != null) {
				// Consumes any remaining body so the client's connection is released for the next
				// download.
				response.getEntity().consumeContent();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		queue.remove(url);
	}

	static class PicHandler extends Handler {
		/**
		 * Held weakly so the handler does not keep the downloader reachable.
		 */
		WeakReference<PictureDownloader> dlRef;

		PicHandler(PictureDownloader dl) {
			dlRef = new WeakReference<PictureDownloader>(dl);
		}

		@Override
		public void handleMessage(Message msg) {
			PictureDownloader dl = dlRef.get();
			switch (msg.what) {
			case GET_IMG:
				String url = (String) msg.obj;
				if (url != null) {
					dl.getImage(url);
				}
				break;
			}
		}
		
		
	}
}
