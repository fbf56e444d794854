/*
 * Carries the data of one constraint violation: a type code, the transaction ID and URL, the
 * referring URL, response code, page size, search string and throttle. Numbers start at -1 except
 * throttle, which starts at 0, and strings start empty; clear restores exactly these values. copy
 * overwrites every field from a source, and getClone runs clear and then copy on a new instance.
 */
package com.syrerio.xtela.crawler.common.models;

import java.io.Serializable;

public class ConstraintViolation implements Serializable
{
	public final static int PAGE_SIZE = 1;
	public final static int RESPONSE_CODE = 2;
	public final static int CONTENT_VALIDATION = 3;
	public static final int CONTENT_VIOLATION = 4;
	private String searchString;
	private int pageSize;
	private int responseCode;
	private int transactionID;
	private String transactionURL;
	/**
	 * Starts at -1 and takes any int setType is given; nothing here checks it against the four
	 * type constants.
	 */
	private int type;
	private int throttle;
	private String referringURL;

	public ConstraintViolation()
	{
		searchString = "";
		pageSize = -1;
		responseCode = -1;
		transactionID = -1;
		transactionURL = "";
		referringURL = "";
		type = -1;
		throttle = 0;
	}

	/** Clear all members */
	public void clear()
	{
		searchString = "";
		pageSize = -1;
		responseCode = -1;
		transactionID = -1;
		transactionURL = "";
		referringURL = "";
		type = -1;
		throttle = 0;
	}

	/**
	 * copy does not reset first, but it assigns all eight fields, so nothing from the earlier
	 * state survives; a null source throws NullPointerException.
	 */
	public void copy(ConstraintViolation source)
	{
		this.type = source.getType();
		this.transactionID = source.getTransactionID();
		this.transactionURL = source.getTransactionURL();
		this.responseCode = source.getResponseCode();
		this.pageSize = source.getPageSize();
		this.searchString = source.getSearchString();
		this.throttle = source.getThrottle();
		this.referringURL = source.getReferringURL();
	}

	/** Get a copy of this object */
	public ConstraintViolation getClone()
	{
		ConstraintViolation cv = new ConstraintViolation();
		// These are the same values the constructor just set, so this step changes nothing before
		// copy overwrites every field.
		cv.clear();
		cv.copy(this);
		return cv;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public String getReferringURL()
	{
		return referringURL;
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	public String getSearchString()
	{
		return searchString;
	}

	public int getThrottle()
	{
		return throttle;
	}

	public int getTransactionID()
	{
		return transactionID;
	}

	public String getTransactionURL()
	{
		return transactionURL;
	}

	public int getType()
	{
		return type;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public void setReferringURL(String referringURL)
	{
		this.referringURL = referringURL;
	}

	public void setResponseCode(int responseCode)
	{
		this.responseCode = responseCode;
	}

	public void setSearchString(String searchString)
	{
		this.searchString = searchString;
	}

	public void setThrottle(int throttle)
	{
		this.throttle = throttle;
	}

	public void setTransactionID(int transactionID)
	{
		this.transactionID = transactionID;
	}

	public void setTransactionURL(String transactionURL)
	{
		this.transactionURL = transactionURL;
	}

	public void setType(int violationType)
	{
		type = violationType;
	}

}
