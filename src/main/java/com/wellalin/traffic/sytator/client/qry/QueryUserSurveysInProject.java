/*
 * Fetches surveys from the server as one of four query kinds and turns the JSON reply into
 * TrafficSurvey objects. One setParams_ method must be called first; it stores a single params
 * object whose queryTypeKey and addToMap supply the "qt" argument and the kind-specific request
 * arguments, and assertParams checks it before the request goes out. getSurveysInProject picks the
 * reply format from useTrafficServer_or_GeoJSON: either a flat array decoded here field by field,
 * or a GeoJSON feature collection handed to TrafficSurveyJSONParser. save sends the same arguments
 * but writes the raw reply to a file.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;
import com.wellalin.traffic.sytator.domod.DomainModelFactory;
import com.wellalin.traffic.sytator.domod.TrafficSurvey;
import com.wellalin.traffic.sytator.domod.TrafficSurveyFieldAlarm;
import com.wellalin.traffic.sytator.domod.TrafficSurveyStatus;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;
import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;
import sytator.domod.SurveyFieldStatus;
import sytator.utils.TimeAndDateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Query the surveys inside one project.
 * 
 *    The surveys can be selected:
 *       - by projectID - the surveys assigned to a project.
 *       - by coordinate - the active surveys near a given location.
 *       - by counting - the surveys of this year that are placed or due for pick-up.
 *       - by daily workplan - the surveys of one user for today.
 */
public class QueryUserSurveysInProject extends WellalinJSONQueryImpl {

	/**
	 * True selects the "surveysinproject" widget; the default false selects
	 * "surveysinprojectmobile".
	 */
	public boolean normalOrMobile = false;
	private QueryUserSurveys_Params qryParams;
	/**
	 * True requests the "trafficserver" format and decodes it with toSurveys_Crappy; false
	 * requests "geojson" and decodes it with TrafficSurveyJSONParser.
	 */
	public boolean useTrafficServer_or_GeoJSON = true;

	public QueryUserSurveysInProject(SytaTorConnection c) {
		super((WellalinConnection)c);
		// Timeout in seconds passed to every request made by getSurveysInProject and save.
		this.TIMEOUT_SEC = 30;
	}

	/**
	 * userID may be null, and is then left out of the request; addCompleted is always sent, as
	 * "true" or "false".
	 */
	public void setParams_ByProjectID(
			String userID,
			String projectID,
			boolean addCompleted) {

		qryParams = new 
				Params_ByProjectID(
						userID,
						projectID,
						addCompleted);
	}

	/**
	 * latLong holds latitude at index 0 and longitude at index 1. The array reference is stored as
	 * is, so changes made to it before the query runs change the request.
	 */
	public void setParams_ByCoordinate(
			double[] latLong,
			double radiusKm) {

		qryParams = new 
				Params_ByCoordinate(
						latLong,
						radiusKm);
	}

	/**
	 * Only the current year in the local time zone is captured; the field statuses to match are
	 * fixed in Params_ByCounting.
	 */
	public void setParams_ByCounting() {
		GregorianCalendar now = TimeAndDateUtils.TimeZoneSelection.local.newCalendar(null);
		qryParams = new Params_ByCounting(now.get(GregorianCalendar.YEAR));
	}

	/**
	 * GregorianCalendar.MONTH is zero-based, so a workplan for January is sent as month 0 and one
	 * for December as month 11.
	 */
	public void setParams_ByDailyWorkplan( String userID) {
		GregorianCalendar now = TimeAndDateUtils.TimeZoneSelection.local.newCalendar(null);
		qryParams = new 
				Params_ByDailyWorkplan(
						userID,
						now.get(GregorianCalendar.YEAR),
						now.get(GregorianCalendar.MONTH),
						now.get(GregorianCalendar.DAY_OF_MONTH)
						);
	}

	@Override
	protected void assertParams() throws SytaTorException {
		// Rejects the query when no setParams_ method has been called, before the kind-specific
		// check runs.
		super.assertNotNull("params", qryParams);
		qryParams.assertParams(this);
	}

	public Collection<TrafficSurvey> getSurveysInProject() throws Exception {
		
		assertParams();

		// Request arguments are the format, the query type key, and whatever the chosen params
		// object adds.
		Map<String, String> arguments = new HashMap<String, String>();
		arguments.put("fmt", useTrafficServer_or_GeoJSON ? "trafficserver" : "geojson");
		arguments.put("qt", qryParams.queryTypeKey());
		qryParams.addToMap(arguments);

		String JSON = this.getJSONString(getWidgetID(),  arguments, TIMEOUT_SEC);
		
		List<TrafficSurvey> m = new ArrayList<TrafficSurvey>();
		if (useTrafficServer_or_GeoJSON) {
			// The trafficserver reply is a JSON array with one object per survey.
			List<JSONObjectFacade> jsonArray =  super.toArray(JSON);
			toSurveys_Crappy(new JSONArrayFacade(jsonArray), m);
		} else {
			GeoJSONParser p  = new GeoJSONParser();
			GeoJSONFeatureCollection collection = p.parse(super.toObject(JSON));
			// FactoryConnector wraps this query's DomainModelFactory, so GeoJSON surveys are
			// created by the same factory as surveys in the flat format.
			TrafficSurveyJSONParser jparser = new TrafficSurveyJSONParser(new FactoryConnector(this.factory));
			jparser.toSurveys_GeoJSON(collection, m);
		}
		// Surveys are returned in the order the reply lists them.
		return m;
	}
	
	@Override
	public void save(File f) throws Exception {
		// qryParams must already be set here, since save calls its methods before any request is
		// made.
		Map<String, String> arguments = new HashMap<String, String>();
		arguments.put("fmt", useTrafficServer_or_GeoJSON ? "trafficserver" : "geojson");
		arguments.put("qt", qryParams.queryTypeKey());
		qryParams.addToMap(arguments);

		saveJSON(
				getWidgetID(), 
				arguments, 
				TIMEOUT_SEC, 
				f);
	}


	private String getWidgetID() {
		if (normalOrMobile) {
			return "surveysinproject";
		} else {
			return "surveysinprojectmobile";
		}
	}

	/*
	 * Add surveys from one traffic server JSON array into a List.
	 */
	private void toSurveys_Crappy(JSONArrayFacade fc, List<TrafficSurvey> m) throws Exception {
		// Each array element becomes one survey, kept in array order.
		for (int i = 0; i < fc.size(); i++) {
			m.add(toSurvey_Crappy(fc.getObject(i)));
		}
	}

	private TrafficSurvey toSurvey_Crappy(
			JSONObjectFacade trafficServerJSON) throws Exception {

		// A missing surveyid creates the survey with id 0.
		long surveyid = trafficServerJSON.getLong("surveyid", 0L);
		TrafficSurvey m = this.factory.newTrafficSurvey(surveyid);
		m.sequenceId = trafficServerJSON.getInt("sequenceid");
		m.projectid = trafficServerJSON.getString("projectid");
		m.clientSurveyId = trafficServerJSON.getString("surveyidclient");

		m.stationInfo.stationid = trafficServerJSON.getString("stationid");
		m.stationInfo.road = trafficServerJSON.getString("road");
		m.stationInfo.route = trafficServerJSON.getString("route");
		m.stationInfo.description = trafficServerJSON.getString("description");
		m.stationInfo.primaryRegion = trafficServerJSON.getString("primaryregion");
		m.stationInfo.area = trafficServerJSON.getString("area");
		m.stationInfo.lrsid = trafficServerJSON.getString("lrsid");
		m.stationInfo.lrsdfokm = trafficServerJSON.getDouble("lrsdfokm");
		m.stationInfo.exitno = trafficServerJSON.getString("exitno");
		m.stationInfo.city = trafficServerJSON.getString("city");
		// Missing direction or lanes default to 0.
		m.stationInfo.direction = trafficServerJSON.getInt("direction", 0);
		m.stationInfo.lanes = trafficServerJSON.getInt("lanes", 0);

		m.place.speedKph = trafficServerJSON.getDouble("speedkph");
		m.place.lanes = trafficServerJSON.getInt("lanes");

		m.hours = trafficServerJSON.getInt("hours");
		m.officeNotes = trafficServerJSON.getString("notes");

		// The integer is an index into the enum's declaration order. A missing alarm maps to the
		// first constant, and a value outside the enum's range leaves the alarm at none.
		try {
			m.alarmCode = TrafficSurveyFieldAlarm.values()[trafficServerJSON.getInt("alarm", 0)];
		} catch (ArrayIndexOutOfBoundsException e) {}
		m.datatype = trafficServerJSON.getString("datatype");

		m.retrieve.notes = trafficServerJSON.getString("retrievenotes");
		m.place.notes = trafficServerJSON.getString("placenotes");

		// Each time is read through tz, and a missing key gives 0.
		m.place.earliestTime = tz.getISODate(trafficServerJSON, "starttime_sched", 0L);
		m.place.actualTime = tz.getISODate(trafficServerJSON, "starttime_actual", 0L);
		m.retrieve.earliestTime = tz.getISODate(trafficServerJSON, "finishtime_sched", 0L);
		m.retrieve.actualTime = tz.getISODate(trafficServerJSON, "finishtime_actual", 0L);
		// When there is no "starttime_actual", the plain "starttime" key is used instead; when
		// there is no "finishtime_sched", "finishtime" fills the retrieval's earliest time.
		if (m.place.actualTime == 0L) {
			m.place.actualTime = tz.getISODate(trafficServerJSON, "starttime", 0L);
		}
		if (m.retrieve.earliestTime == 0L) {
			m.retrieve.earliestTime = tz.getISODate(trafficServerJSON, "finishtime", 0L);
		}

		m.expectedNumberOfCounters = trafficServerJSON.getInt("countersplanned");
		m.place.actualCountersUsed = trafficServerJSON.getInt("counters");
		m.place.counterconfig = trafficServerJSON.getString("counterconfig");
		m.place.camerafacing = trafficServerJSON.getInt("camerafacing", 0);

		// The four device keys fill counterid slots 0 to 3 in order.
		m.place.counterid[0] = trafficServerJSON.getString("deviceid");
		m.place.counterid[1] = trafficServerJSON.getString("deviceid1");
		m.place.counterid[2] = trafficServerJSON.getString("deviceid2");
		m.place.counterid[3] = trafficServerJSON.getString("deviceid3");

		m.latitude = trafficServerJSON.getDouble("latitude");
		m.longitude = trafficServerJSON.getDouble("longitude");

		m.place.fieldtech = trafficServerJSON.getString("fieldtech");

		// officestatus is a numeric string used as an index into TrafficSurveyStatus declaration
		// order; "2", for example, gives the third constant. There is no catch here, so a
		// non-numeric or out-of-range value propagates as an exception out of getSurveysInProject.
		m.officeStatus = TrafficSurveyStatus.values()[Integer.parseInt(trafficServerJSON.getString("officestatus"))];
		// mobilestatus is decoded by key, and a missing value falls back to the id of
		// SurveyFieldStatus.INVALID.
		m.setFieldStatus(
				SurveyFieldStatus.decodeKey(
						trafficServerJSON.getString(
								"mobilestatus", 
								SurveyFieldStatus.INVALID.getId())));

		return m;
	}

	/**
	 * Each query kind supplies its server type key, its request arguments, and its own parameter
	 * check run from assertParams.
	 */
	abstract class QueryUserSurveys_Params {
		public abstract String queryTypeKey();
		protected abstract void addToMap(Map<String, String> map);
		protected abstract void assertParams(WellalinQueryImpl q)  throws SytaTorException;
	}
	class Params_ByProjectID extends QueryUserSurveys_Params {
		public String projectID;
		public String userID;
		public boolean addCompleted = false;

		private Params_ByProjectID(
				String userID,
				String projectID,
				boolean addCompleted) {

			this.projectID = projectID;
			this.userID = userID;
			this.addCompleted = addCompleted;
		}

		@Override
		public String queryTypeKey() {
			return "byprojectid";
		}

		@Override
		protected void addToMap(Map<String, String> map) {
			// projectID is always put in the map, even though only the null check in assertParams
			// guards it.
			map.put("addcompleted", Boolean.toString(addCompleted));
			map.put("projectid", projectID);
			if (userID != null) {
				map.put("userid", userID);
			}
		}

		@Override
		protected void assertParams(WellalinQueryImpl q)  throws SytaTorException{
			q.assertNotNull("projectID", projectID);
		}
	}

	class Params_ByCounting extends QueryUserSurveys_Params {
		private Params_ByCounting(int year) {
			this.year = year;
		}
		private int year;
		@Override
		public String queryTypeKey() {
			return "byfieldstatus";
		}

		@Override
		protected void addToMap(Map<String, String> map) {
			map.put("year", Integer.toString(year));
			// Both field statuses are sent in one value, joined by "|", so the server matches
			// surveys that are placed or due for pick-up.
			map.put("status", 
					SurveyFieldStatus.PLACED.getId() +
					"|" +
					SurveyFieldStatus.TIME_TO_GET.getId());
		}

		/**
		 * Nothing to check: the year is always set from the calendar.
		 */
		@Override
		protected void assertParams(WellalinQueryImpl q)
				throws SytaTorException {
		}

	}
	

	class Params_ByDailyWorkplan extends QueryUserSurveys_Params {
		private Params_ByDailyWorkplan(
				String userID,
				int year,
				int month,
				int day) {
			this.userID = userID;
			this.y_m_d[0] = year;
			this.y_m_d[1] = month;
			this.y_m_d[2] = day;
		}

		private final String userID;
		/**
		 * Year, zero-based month and day of month, in that order.
		 */
		private final int[] y_m_d = new int[3];

		@Override
		public String queryTypeKey() {
			return "bydailyworkplan";
		}

		@Override
		protected void addToMap(Map<String, String> map) {
			map.put("userid", userID);
			map.put("year", Integer.toString(this.y_m_d[0]));
			map.put("month", Integer.toString(this.y_m_d[1]));
			map.put("day", Integer.toString(this.y_m_d[2]));
		}

		@Override
		protected void assertParams(WellalinQueryImpl q)
				throws SytaTorException {
		}

	}


	class Params_ByCoordinate extends QueryUserSurveys_Params {
		private Params_ByCoordinate(
				double[] latLong,
				double radiusKm) {

			this.latLong = latLong;
			this.radiusKm = radiusKm;
		}

		private final double[] latLong;
		private double radiusKm;

		@Override
		public String queryTypeKey() {
			return "byactivecoordinate";
		}

		@Override
		protected void addToMap(Map<String, String> map) {
			// Latitude is sent as "lat" and longitude as "lng", taken from indexes 0 and 1 of the
			// stored array.
			map.put("lat", Double.toString(latLong[0]));
			map.put("lng", Double.toString(latLong[1]));
			map.put("radiuskm", Double.toString(radiusKm));
		}

		@Override
		protected void assertParams(WellalinQueryImpl q)
				throws SytaTorException {
		}

	}
	/**
	 * Adapts DomainModelFactory to the factory interface that TrafficSurveyJSONParser expects.
	 */
	class FactoryConnector implements TrafficSurveyJSONParser.TrafficSurveyFactory {
		private DomainModelFactory f;
		private FactoryConnector(DomainModelFactory f) {
			this.f = f;
		}
		@Override
		public TrafficSurvey newTrafficSurvey(long id) {
			return f.newTrafficSurvey(id);
		}
	}
}
