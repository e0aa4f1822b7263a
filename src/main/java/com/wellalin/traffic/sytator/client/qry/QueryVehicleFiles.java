/*
 * Downloads a number of images of one vehicle at one location from the export service, and hands
 * each non-empty one to the result filter as a temporary file. setParameters must be called first,
 * and assertParams rejects a zero location or missing vehicle ids. doOpen requests image ids one
 * at a time, and an image the server does not have is skipped.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;
import sytator.utils.HttpUtilsFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class QueryVehicleFiles extends WellalinQueryImpl {

	private int numberofImages;
	private int locid;
	/**
	 * Always a one-element array built by setParameters.
	 */
	private long[] vehids;
	
	public QueryVehicleFiles(SytaTorConnection c) {
		super((WellalinConnection)c);
		
		TIMEOUT_SEC = 60;
	}
	
	
	public void setParameters(int locID, long vehicleID, int numberofImages) {
		this.locid = locID;
		this.vehids = new long[] {vehicleID};
		
		this.numberofImages = numberofImages;
	}

	@Override
	protected void assertParams() throws SytaTorException {
		super.assertNotZero(
				"location",
				this.locid);
		super.assertNotNull(
				"vehicle id",
				this.vehids);
	}
	
	private Map<String, String> getParams(int imageID) {
		Map<String, String> queryMap = new HashMap<String, String>();
		queryMap.put("_locid", Integer.toString(this.locid));
		// Only the first vehicle id is sent.
		queryMap.put("vehid", Long.toString(this.vehids[0]));
		queryMap.put("imgid", Integer.toString(imageID));
		return queryMap;
	}
	
	@Override
	protected void doOpen(WellalinResultFilter filter)
			throws Exception {
		
		// Image ids run from 0 to numberofImages - 1; a count of 3 requests ids 0, 1 and 2, and a
		// count of 0 or less makes no request.
		for (int i = 0; i < this.numberofImages; i++) {
			try {
				Map<String, String> queryMap = new HashMap<String, String>();
				queryMap.putAll(this.getParams(i));
				queryMap.put("source", "vehimage");
				InputStream in = HttpUtilsFactory.createHttpUtils().get(
						this.conn.getTSAddress().getExportServiceEndpoint(),
						queryMap, 
						this.conn.getLoginCookie(), 
						this.TIMEOUT_SEC);
				
				try {
					readStream(in, filter);
				} finally {
					// The stream is closed even when reading or the filter throws.
					in.close();
				}
			} catch (FileNotFoundException e) {}
		}
	}

	private void readStream(
			InputStream in,
			WellalinResultFilter filter) throws Exception {
		
		File f = this.conn.createTempFile("wellalin", ".jpg");
		try {
			streamToFile(in, f);
			// Empty downloads are not passed on. The file is deleted as soon as receiveOther
			// returns, so the filter must use it during that call.
			if (f.length() > 0) {
				filter.receiveOther(f);
			}
		} finally {
			f.delete();
		}
	}
	


}
