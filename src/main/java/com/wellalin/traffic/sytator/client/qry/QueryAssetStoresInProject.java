/*
 * Lists the asset stores of one project. getAssetStores requires projectID, requests a GeoJSON
 * feature collection from the widget chosen by normalOrMobile, and turns each feature into a
 * CountAssetStore with its position, description and per-class asset counts. save sends the same
 * widget and projectid parameter but writes the response to a file unparsed.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;
import com.wellalin.traffic.sytator.domod.CountAssetStore;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;
import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QueryAssetStoresInProject extends WellalinJSONQueryImpl
{
	/**
	 * true requests assetstoresinproject, and false, the default, requests
	 * assetstoresinprojectmobile.
	 */
	public boolean normalOrMobile = false;
	
	public String projectID;		// the ID we wish to restrict to
	
	public QueryAssetStoresInProject(SytaTorConnection conn)
	{
		super((WellalinConnection)conn);
		// Replaces the inherited timeout for both getAssetStores and save.
		super.TIMEOUT_SEC = 30;
	}

	@Override
	protected void assertParams() throws SytaTorException
	{
		super.assertNotNull("projectID", projectID);
	}
	
	public List<CountAssetStore> getAssetStores() throws Exception
	{
		assertParams();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("projectid", this.projectID);

		String qres = this.getJSONString(this.getWidgetID(), params, this.TIMEOUT_SEC);
		
		GeoJSONParser gp = new GeoJSONParser();
		GeoJSONFeatureCollection coll = gp.parse(super.toObject(qres));
		
		ArrayList<CountAssetStore> list = new ArrayList<CountAssetStore>();
		this.toAssetStores(coll, list);
		return list;
	}

	
	@Override
	public void save(File file) throws Exception
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("projectid", this.projectID);
		this.saveJSON(this.getWidgetID(), params, this.TIMEOUT_SEC, file);
	}
	
	private String getWidgetID()
	{
		return normalOrMobile ? "assetstoresinproject" : "assetstoresinprojectmobile";
	}



	private void toAssetStores(GeoJSONFeatureCollection coll, List<CountAssetStore> list) throws Exception
	{
		Iterator<GeoJSONFeature> iter = coll.iterator();
		while(iter.hasNext()) {
			GeoJSONFeature feature = iter.next();
			list.add(this.toCountAssetStore(feature));
		}
	}

	private CountAssetStore toCountAssetStore(GeoJSONFeature feature)
	{
		String idAsString = feature.getID_AsString();
		CountAssetStore asset = this.factory.newCountAssetStore(idAsString);
		this.setLatLong(feature, asset);
		// The feature ID string is passed as the default for description.
		asset.description = feature.properties.getString("description", idAsString);
		
		JSONArrayFacade a = feature.properties.getArray("assetcounts");
		// Each entry of assetcounts adds one summary pairing its assetclass with its number, in
		// array order.
		for(int i=0; i<a.size(); i++) {
			JSONObjectFacade o = a.getObject(i);
			asset.addSummary(o.getString("assetclass"), o.getInt("number"));
			
		}
		return asset;
	}
}
