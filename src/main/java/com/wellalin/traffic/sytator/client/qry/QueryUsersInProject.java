/*
 * Fetches the users of one project as a GeoJSON feature collection and maps each feature to a
 * SytaTorUser. projectID must be set before getUsers, which checks it, builds the request, parses
 * the reply and converts the features in order. save writes the raw reply to a file instead.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;
import sytator.client.SytaTorUser;
import sytator.utils.TimeAndDateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QueryUsersInProject extends WellalinJSONQueryImpl {
	
	public String projectID;
	/**
	 * True selects the "usersinproject" widget; the default false selects "usersinprojectmobile".
	 */
	public boolean normalOrMobile = false;
	/**
	 * Sent as "excludenogps" by getUsers.
	 */
	public boolean excludenolatlong = true;
	
	public QueryUsersInProject(SytaTorConnection c) {
		super((WellalinConnection)c);
		this.TIMEOUT_SEC = 30;

	}
	@Override
	protected void assertParams() throws SytaTorException {
		super.assertNotNull("projectID", this.projectID);
	}

	public List<SytaTorUser> getUsers() throws Exception {
		// Fails before any request when projectID is null.
		assertParams();
		
		Map<String,String> queryParams = new HashMap<String, String>();
		queryParams.put("projectid", this.projectID);
		queryParams.put("excludenogps", Boolean.toString(excludenolatlong));
		
		String JSONString = getJSONString(
				this.getWidgetID(), 
				queryParams, 
				this.TIMEOUT_SEC);

		GeoJSONParser p  = new GeoJSONParser();
		GeoJSONFeatureCollection fc = p.parse(super.toObject(JSONString));
		List<SytaTorUser> m = new ArrayList<SytaTorUser>();
		this.toUsers(fc, m);
		return m;
	}
	@Override
	public void save(File f) throws Exception {
		Map<String, String> arguments = new HashMap<String, String>();
		arguments.put("projectid", this.projectID);

		saveJSON(
				getWidgetID(), 
				arguments, 
				TIMEOUT_SEC, 
				f);
	}
	
	private String getWidgetID() {
		if (this.normalOrMobile) {
			return "usersinproject";
		} else {
			return "usersinprojectmobile";
		}
	}

	private void toUsers(GeoJSONFeatureCollection fc, List<SytaTorUser> m) throws Exception {
		for (Iterator<GeoJSONFeature> it = fc.iterator(); it.hasNext();) {
			GeoJSONFeature f = it.next();
			m.add(toUser(f));
		}
	}
	private SytaTorUser toUser(
			GeoJSONFeature f) {
		
		// The username comes from the feature id and the position from the feature's geometry.
		// mtime is read in the project time zone and is 0 when missing.
		SytaTorUser m = this.factory.newSytaTorUser();
		
		this.setLatLong(f, m);
		m.username = f.getID_AsString();
		m.givenName = f.properties.getString("firstname");
		m.surName = f.properties.getString("lastname");
		m.coordinateTime = TimeAndDateUtils.TimeZoneSelection.project.getISODate(
				f.properties, "mtime", 0L);
		m.phone =  f.properties.getString("phone");
		m.email =  f.properties.getString("email");
		return m;
	}

}
