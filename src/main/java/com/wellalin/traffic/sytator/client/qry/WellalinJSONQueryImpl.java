/*
 * Serves queries answered in JSON by the export service. getJSON sends a GET with the caller's
 * parameters plus source and wid, using the connection's login cookie and timeout, and returns the
 * open reply stream. getJSONString reads that stream to text and saveJSON copies it to a file, and
 * both close it in finally. toObject and toArray then parse the text. The empty assertParams and
 * doOpen let a subclass that only offers getters be opened without any work of its own.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.vaultagemedia.io.HttpUtils;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.SimpleJSONParser;
import com.wellalin.traffic.sytator.client.WellalinConnection;

import sytator.client.SytaTorException;
import sytator.domod.PointObject;
import sytator.utils.HttpUtilsFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the queries answered by the JSON widgets of the export service.
 */
public abstract class WellalinJSONQueryImpl extends WellalinQueryImpl
{
	protected WellalinJSONQueryImpl(WellalinConnection conn)
	{
		super(conn);
	}

	@Override
	protected void assertParams() throws SytaTorException
	{
	}

	@Override
	protected void doOpen(WellalinResultFilter filter) throws Exception
	{
	}

	/**
	 * Writes the widget's reply to a file; queries with a savable result override it.
	 */
	public void save(File f) throws Exception
	{
		// Example message: a subclass named QueryX fails with QueryX has no save.
		throw new UnsupportedOperationException(getClass().getSimpleName() + " has no save");
	}

	private InputStream getJSON(String wid, Map<String, String> params, int timeoutSec) throws Exception
	{
		// params must not be null here; copying leaves the caller's map as it was, and source and
		// wid replace any entries of the same name.
		Map<String, String> p = new HashMap<String, String>(params);
		p.put("source", "json");
		p.put("wid", wid);
		return HttpUtilsFactory.createHttpUtils().get(conn.getTSAddress().getExportServiceEndpoint(), p, conn.getLoginCookie(), timeoutSec);
	}

	protected String getJSONString(String wid, Map<String, String> params, int timeoutSec) throws Exception
	{
		InputStream in = getJSON(wid, params, timeoutSec);
		try
		{
			return HttpUtils.toString(in);
		}
		finally
		{
			in.close();
		}
	}

	protected void saveJSON(String wid, Map<String, String> params, int timeoutSec, File f) throws Exception
	{
		InputStream in = getJSON(wid, params, timeoutSec);
		try
		{
			streamToFile(in, f);
		}
		finally
		{
			in.close();
		}
	}

	protected Map<String, Object> toObject(String json) throws Exception
	{
		return SimpleJSONParser.parseStringAsObject(json);
	}

	@SuppressWarnings("rawtypes")
	protected List toArray(String json) throws Exception
	{
		// The string is encoded as UTF-8 bytes because this parser reads a stream.
		return SimpleJSONParser.parseArray(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), null);
	}

	/**
	 * The object takes the centre of the feature's geometry.
	 */
	protected void setLatLong(GeoJSONFeature f, PointObject po)
	{
		po.setFrom(f.geometry.getCenter());
	}
}
