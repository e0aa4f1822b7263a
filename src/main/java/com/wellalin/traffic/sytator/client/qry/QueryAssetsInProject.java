/*
 * Lists count assets from the server as GeoJSON, optionally narrowed by project and asset class.
 * getAssets adds only the filters that are non-null, requests a feature collection from the widget
 * chosen by normalOrMobile, and converts each feature into a CountAsset with its position, class,
 * label and odometer. save writes the response for the project filter alone to a file.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;
import com.wellalin.traffic.sytator.domod.CountAsset;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QueryAssetsInProject extends WellalinJSONQueryImpl
{
	public boolean normalOrMobile = false;
	
	public String projectID;		// the ID we wish to restrict to
	public String assetClass;
	
	public QueryAssetsInProject(SytaTorConnection conn)
	{
		super((WellalinConnection)conn);
		super.TIMEOUT_SEC = 30;
	}

	/**
	 * Nothing is checked because both filters are optional.
	 */
	@Override
	protected void assertParams() throws SytaTorException
	{
	}
	
	public List<CountAsset> getAssets() throws Exception
	{
		assertParams();
		
		Map<String, String> params = new HashMap<String, String>();
		// A null filter is left out of the request rather than sent as an empty value.
		if(this.projectID != null)
			params.put("projectid", this.projectID);
		
		if(this.assetClass != null)
			params.put("assetclass", this.assetClass);
		

		String qres = this.getJSONString(this.getWidgetID(), params, this.TIMEOUT_SEC);
		
		GeoJSONParser gp = new GeoJSONParser();
		GeoJSONFeatureCollection coll = gp.parse(super.toObject(qres));
		
		ArrayList<CountAsset> list = new ArrayList<CountAsset>();
		this.toAssets(coll, list);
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
		// true selects assetsinproject, and false, the default, selects assetsinprojectmobile.
		return normalOrMobile ? "assetsinproject" : "assetsinprojectmobile";
	}



	private void toAssets(GeoJSONFeatureCollection coll, List<CountAsset> list) throws Exception
	{
		Iterator<GeoJSONFeature> iter = coll.iterator();
		while(iter.hasNext()) {
			GeoJSONFeature feature = iter.next();
			list.add(this.toCountAsset(feature));
		}
	}

	private CountAsset toCountAsset(GeoJSONFeature feature)
	{
		CountAsset asset = this.factory.newCountAsset(feature.getID_AsString());
		this.setLatLong(feature, asset);
		asset.assetClass = feature.properties.getString("assetclass");
		asset.label = feature.properties.getString("label");
		asset.odometerKm = feature.properties.getInt("odometer", 0);
		
		// A missing label is built from the class and getId(), so class "tube" with ID "A7" gives
		// "tube A7".
		if(asset.label == null)
			asset.label = asset.assetClass + " " + asset.getId();
		
		return asset;
	}
}
