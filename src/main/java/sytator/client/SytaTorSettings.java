package sytator.client;

import java.io.Serializable;

public class SytaTorSettings implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long serverTimeAtLogin; // server time at login, used for the time offset
	/**
	 * In bytes: 200,000,000 bytes is about 200 MB.
	 */
	public long maxFileUploadSize = 200000000; // max filesize bytes for upload
}
