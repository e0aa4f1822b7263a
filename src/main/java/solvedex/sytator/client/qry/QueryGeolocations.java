/*
 * Loads count stations as GeoJSON features and turns each feature into a CountStation subclass. A
 * positive projectID queries the export service with projectid, grid and fmt=geojson, and builds
 * FieldTeamCountStation objects. Any other value downloads the grid from the open data address and
 * builds GeoLocTheOpen objects, which also keep the feature's numeric ID. Both paths copy the name
 * into stationid, take the position from the geometry centre and copy the description.
 */
package solvedex.sytator.client.qry;

import com.vaultagemedia.io.HttpUtils;
import com.vaultagemedia.io.json.GeoJSONFeature;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;
import sytator.client.TheOpenDataAddressing;
import sytator.domod.CountStation;
import sytator.utils.HttpUtilsFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QueryGeolocations extends SolvedexJSONQueryImpl{
	public long projectID, grid;

	public QueryGeolocations(SytaTorConnection conn){
		super(conn);
	}

	@Override
	protected String getId() {
		return "getstations";
	}

	@Override
	protected void assertParams() throws SytaTorException {
	}

	public Collection<? extends CountStation> getGeoLocations() throws Exception{

		// Zero or a negative projectID selects the open data source for grid.
		if(projectID>0)
			return getProjectStationData();

		return getOpenData();
	}

	private Collection<? extends CountStation> getProjectStationData()throws Exception{

		final Map<String, String> params = new HashMap<String, String>();
		params.put("projectid", Long.toString(projectID));
		params.put("grid", Long.toString(grid));
		params.put("fmt", "geojson");

		// Stations are added in feature order, so an empty feature collection returns an empty
		// list.
		ArrayList<CountStation> locs = new ArrayList<CountStation>();
		final InputStream json = super.getJSON(params);
		try {
			// toGEOJSON closes the stream itself; the finally block closes it a second time.
			for(Iterator<GeoJSONFeature> it = super.toGEOJSON(json).iterator(); it.hasNext();){
				GeoJSONFeature f = it.next();
				locs.add(toCountStation(f));
			}
		}finally {
			json.close();
		}

		return locs;
	}

	private Collection<CountStation> getOpenData() throws Exception{

		HttpUtils u = HttpUtilsFactory.createHttpUtils();

		String url = TheOpenDataAddressing.JSON().getGRID(grid);

		final InputStream json = u.get(url, null, null, TIMEOUT_SEC);
		ArrayList<CountStation> stations = new ArrayList<CountStation>();
		try {
			for(Iterator<GeoJSONFeature> it = super.toGEOJSON(json).iterator(); it.hasNext();){
				GeoJSONFeature f = it.next();
				stations.add(toGeoLocTheOpen(f));
			}
		}finally {
			json.close();
		}

		return stations;
	}

	/**
	 * stationid holds the feature's name, and geolocID holds the feature ID as a long.
	 */
	class GeoLocTheOpen extends CountStation{
		final public long geolocID;

		public GeoLocTheOpen(long geoloc, String name) {
			this.stationid = name;
			this.geolocID = geoloc;
		}
	}

	/**
	 * Only the name is kept, in stationid; the id parameter is not stored on the object.
	 */
	class FieldTeamCountStation extends CountStation{
		public FieldTeamCountStation(long id, String name) {
			this.stationid = name;
		}
	}

	private GeoLocTheOpen toGeoLocTheOpen(GeoJSONFeature f){
		GeoLocTheOpen r = new GeoLocTheOpen(f.getID_AsLong(), f.properties.getString("name"));
		// The station gets a single point, the centre of the feature's geometry, whatever the
		// geometry's shape.
		r.setFrom(f.geometry.getCenter());
		r.description = f.properties.getString("description");
		return r;
	}

	private FieldTeamCountStation toCountStation(GeoJSONFeature f){
		FieldTeamCountStation r = new FieldTeamCountStation(f.getID_AsLong(), f.properties.getString("name"));
		r.setFrom(f.geometry.getCenter());
		r.description = f.properties.getString("description");
		return r;
	}
}
