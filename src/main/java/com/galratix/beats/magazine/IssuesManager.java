package com.galratix.beats.magazine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class IssuesManager extends Thread {

	private static IssueDownloadTask mIssueDownloadTask;
	
	public IssuesManager() {
    }
	
	@Override
	public void run() {
		
		Looper.prepare();
		
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.v("DMM", "HANDLE MESSAGE:>" + msg.toString());
			};
		};
		
		Looper.loop();
	}
	
	/**
	 * Starts the thread, so the body runs on its own looper thread, not on the caller's.
	 */
	public void load() {
		start();
	}
	
	public static Thread getCurrentThread() {
		return Thread.currentThread();
	}
}
