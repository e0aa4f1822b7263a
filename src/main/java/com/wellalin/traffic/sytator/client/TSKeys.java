/*
 * String constants for the request parameter names that the login and upload code send to the
 * Traffic Server, so each name is written in one place. TSLogin uses the user name and password
 * keys, and the upload actions use the source, survey, purpose, description and datasource keys.
 */
package com.wellalin.traffic.sytator.client;

public class TSKeys {
	
	public static final String KEY_SOURCE						= "source";
	public static final String KEY_DSSUBDIR						= "datasource_subdir";
	public static final String KEY_DSNAME						= "datasource_name";
	public static final String KEY_DATEFROM						= "_datefrom";
	public static final String KEY_DATETO						= "_dateto";
	public static final String KEY_FORMAT						= "_format";
	public static final String KEY_SITEID						= "siteid";
	public static final String KEY_SURVEYID						= "surveyid";
	public static final String KEY_PURPOSE						= "_purpose";
	public static final String KEY_DESCRIPTION					= "_description";
	public static final String KEY_YEARFROM						= "_yearfrom";
	public static final String KEY_YEARTO						= "_yearto";
	public static final String KEY_QUERYTYPE					= "_querytype";
	public static final String KEY_LOCID						= "_locid";
	public static final String KEY_SITEGROUP					= "_sitegroup";
	public static final String KEY_VEHID						= "vehid";
	public static final String KEY_VEHIMGID						= "imgid";
	public static final String KEY_GETMONTHS					= "getmonths";
	/**
	 * The old-API login sends this key together with actionid=login, while the 1.0 login sends
	 * j_username instead.
	 */
	public static final String KEY_USERNAME						= "_username";
	public static final String KEY_PASSWORD						= "_password";

}
