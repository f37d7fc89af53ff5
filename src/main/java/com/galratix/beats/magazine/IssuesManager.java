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
		
		Looper.getMainLooper();
		
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.v("DMM", "HANDLE MESSAGE:>" + msg.toString());
			};
		};
		
		Looper.loop();
	}
	
	/**
	 * Calls run() directly, so the body executes on the caller's thread, not on a new thread.
	 */
	public void load() {
		run();
	}
	
	public static Thread getCurrentThread() {
		return Thread.currentThread();
	}
}
