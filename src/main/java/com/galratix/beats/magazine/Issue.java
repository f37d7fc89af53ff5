/*
 * Holds the fields of one issue entry as plain values set one by one through setters, with no
 * checks or derived state. Some fields are set but have no matching getter, so only cover, free,
 * info, name, page count, title and url can be read back.
 */
package com.galratix.beats.magazine;

/**
 * One issue of the magazine as listed in list.json.
 */
public class Issue {

	private String mCover;
	private String mDate;
	private boolean mFree;
	private String mInfo;
	private String mInternalCoverLocation;
	private String mIssueLocation;
	/**
	 * In the app's tests this name is also the issue's directory under files and its preference
	 * key once bought, as with Paid2 and files/Paid2.
	 */
	private String mName;
	private int mPageCount;
	private String mTitle;
	/**
	 * In the lists the tests serve, url points at name.zip and cover at name.png, both beside
	 * list.json.
	 */
	private String mUrl;

	public String getCover() {
		return mCover;
	}

	public void setCover(String cover) {
		mCover = cover;
	}

	public void setDate(String date) {
		mDate = date;
	}

	public boolean getFree() {
		return mFree;
	}

	public void setFree(boolean free) {
		mFree = free;
	}

	public String getInfo() {
		return mInfo;
	}

	public void setInfo(String info) {
		mInfo = info;
	}

	public void setInternalCoverLocation(String internalCoverLocation) {
		mInternalCoverLocation = internalCoverLocation;
	}

	public void setIssueLocation(String issueLocation) {
		mIssueLocation = issueLocation;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public int getPageCount() {
		return mPageCount;
	}

	public void setPageCount(int pageCount) {
		mPageCount = pageCount;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}
}
