/*
 * Lists the traffic surveys of one project by asking the surveysinproject endpoint for XML and
 * turning each trafficsurvey element into a TrafficSurvey. getSurveyProject walks the reply and
 * hands each element's first child to toSurvey, which reads the sibling elements into local values
 * and only then builds the survey through the factory. doOpen passes the finished list to the
 * result filter's consumeOther, so the same parsing serves both direct calls and filtered opens.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;
import com.wellalin.traffic.sytator.domod.TrafficSurvey;
import com.wellalin.traffic.sytator.domod.TrafficSurveyStatus;

import sytator.client.SytaTorException;
import sytator.utils.TimeAndDateUtils;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Node;

public class QueryTrafficServerSurveyProject extends WellalinXMLQueryImpl
{
	/**
	 * Takes a WellalinConnection directly, so no cast is needed; the timeout stays at the base
	 * class default.
	 */
	public QueryTrafficServerSurveyProject(WellalinConnection cxn)
	{
		super(cxn);
	}

	protected void doOpen(WellalinResultFilter xmlFilter) throws Exception
	{
		xmlFilter.consumeOther(getSurveyProject());
	}
	
	protected void assertParams() throws SytaTorException { super.assertNotNull("projectID", projectID); }

	/**
	 * Returns one TrafficSurvey per trafficsurvey element under any wellalin element, or an
	 * empty list when there are none.
	 */
	public  List<TrafficSurvey> getSurveyProject() throws Exception
	{
		/*<trafficsurvey>
		<id>2225292</id>
		<year>2018</year>
		<month>5</month>
		<day>17</day>
		<hour>11</hour>
		<duration>48</duration>
		<source>SURVEYTABLE</source>
		<status>COLLECTED</status>
		<comment></comment>
		<type>TC</type>
		<projectid>5972</projectid>
		<deviceid></deviceid>
		<stationid>376504</stationid>
		<click>
			<longname>MitchellAve</longname>
			<nearparcl></nearparcl>
			<pintg>OM.368-372.VENTIM</pintg>
			<pinld>OM.368-372.VENTIM</pinld>
		</click>
		<trafficsurveyfield>
			<screennumber>4</screennumber>
			<qanomap></qanomap>
			<qacomment></qacomment>
		</trafficsurveyfield>
		</trafficsurvey>
		</wellalin>
		</wellalin>*/
		
		List<TrafficSurvey> l = new ArrayList<TrafficSurvey>();

		HashMap<String,String> vars = new HashMap<String,String>();
		vars.put("projectid", projectID);
		// Stations are always requested along with the surveys.
		vars.put("printstations", Boolean.toString(true));

		// Only top-level wellalin elements are searched, matched case-insensitively; other
		// siblings and their contents are ignored.
		Node n = super.openXML("surveysinproject", vars, TIMEOUT_SEC).getFirstChild();
		
		while(n != null)
		{
			if(n.getNodeName().equalsIgnoreCase("wellalin"))
			{
				Node c = n.getFirstChild();
				
				while(c != null)
				{
					if(c.getNodeName().equalsIgnoreCase("trafficsurvey"))
					{
						// toSurvey receives the first child, not the element itself, so it walks
						// the survey's fields as a sibling chain.
						l.add(toSurvey(c.getFirstChild()));
					}
					
					c = c.getNextSibling();
				}
			}
			
			n = n.getNextSibling();
		}
		
		return l;
	}
	
	private TrafficSurvey toSurvey(Node fc)
	{
		// These defaults hold for any element that is absent; an element that is present but
		// yields no value gets the fallback passed to the helper instead, such as -1 for year.
		long surveyID = 0L;
		String surveyProjectID = "";
		int year = 0, month = 0, day = 0, hour = 0;
		double durationHrs = 0;
		TrafficSurveyStatus officeStatus = TrafficSurveyStatus.STATUS_UNKNOWN;
		String fieldTech = "", officeNotes = "";
		String surDesc = "";
		double[] latLng = new double[2];
		String ownSiteID = "";
		String roadNo = "";
		double dfo = 0;
		String cityName = "";
		String regionName = "";
		
		Node n = fc;

		while(n != null)
		{
			// Field names are matched case-sensitively here, while the wrapper names above were
			// matched ignoring case; unlisted names, text nodes included, fall through with no
			// effect.
			final String nn = n.getNodeName();
			
			if(nn.equals("id"))
				surveyID = super.getLongFromChild(n, 0L);
			else if(nn.equals("deviceid"))
			{}
			else if(nn.equals("stationid"))
				super.getTextFromChild(n, "");
			else if(nn.equals("projectid"))
				surveyProjectID = super.getTextFromChild(n, "");
			else if(nn.equals("year"))
				year = super.getIntFromChild(n, -1);
			else if(nn.equals("month"))
				month = super.getIntFromChild(n, -1);
			else if(nn.equals("day"))
				day = super.getIntFromChild(n, -1);
			else if(nn.equals("hour"))
				hour = super.getIntFromChild(n, -1);
			else if(nn.equals("duration"))
				durationHrs = super.getDoubleFromChild(n, -1d);
			else if(nn.equals("status"))
			{
				// valueOf needs the exact constant name, as in COLLECTED; text that names no
				// constant throws IllegalArgumentException and becomes STATUS_UNKNOWN.
				try{officeStatus = TrafficSurveyStatus.valueOf(super.getTextFromChild(n, ""));
				}catch(IllegalArgumentException iae){officeStatus = TrafficSurveyStatus.STATUS_UNKNOWN;}
			}
			else if(nn.equals("comment"))
				{}
			else if(nn.equals("type"))
				{}
			else if(nn.equals("trafficsurveyfield"))
				{}
			else if(nn.equals("tech_install"))
				fieldTech = super.getTextFromChild(n, "");
			else if(nn.equals("site"))
			{
				// Station details come from the nested site element; latitude goes to latLng[0]
				// and longitude to latLng[1].
				Node nc = n.getFirstChild();
				while(nc != null)
				{
					final String ncc = nc.getNodeName();
					
					if(ncc.equals("key"))
						super.getIntFromChild(nc, 0);
					else if(ncc.equals("ownersiteid"))
						ownSiteID = super.getTextFromChild(nc, "");
					else if(ncc.equals("latitude"))
						latLng[0] = super.getDoubleFromChild(nc, 0d);
					else if(ncc.equals("longitude"))
						latLng[1] = super.getDoubleFromChild(nc, 0d);
					else if(ncc.equals("roadno"))
						roadNo = super.getTextFromChild(nc, "");
					else if(ncc.equals("description"))
						surDesc = super.getTextFromChild(nc, "");
					else if(ncc.equals("tmg_26"))
						dfo = super.getDoubleFromChild(nc, 0d);
					else if(ncc.equals("city"))
						cityName = super.getTextFromChild(nc, "");
					else if(ncc.equals("region"))
						regionName = super.getTextFromChild(nc, "");
					
					nc = nc.getNextSibling();
				}
			}
			
			n = n.getNextSibling();
		} //for each node under trafficsurvey

		// The survey is created only after every field has been read, so the id is known when the
		// factory builds it.
		TrafficSurvey sur = factory.newTrafficSurvey(surveyID);
		sur.projectid = surveyProjectID;
		sur.officeStatus = officeStatus;
		// The cast truncates toward zero, so a duration of 48.9 hours becomes 48.
		sur.hours = (int)durationHrs;
		// The calendar is built in the project time zone from the four read values, passed through
		// unchanged, as with the sample's 2018, 5, 17 and 11.
		GregorianCalendar g = TimeAndDateUtils.newCalendar(TimeAndDateUtils.TimeZoneSelection.project, year, month, day, hour);
		sur.place.earliestTime = g.getTimeInMillis();
		sur.officeNotes = officeNotes;
		// The station id comes from the site's ownersiteid, not from the survey's stationid
		// element.
		sur.getStationInfo().stationid = ownSiteID;
		sur.getStationInfo().latitude = latLng[0];
		sur.getStationInfo().longitude = latLng[1];
		sur.getStationInfo().description = surDesc;
		sur.getStationInfo().route = roadNo;
		sur.getStationInfo().dfo = dfo;
		sur.getStationInfo().city = cityName;
		sur.getStationInfo().primaryRegion = regionName;
		// fieldtech comes from tech_install, which sits beside the site element rather than inside
		// it.
		sur.place.fieldtech = fieldTech;
		
		return sur;
	}

	public String projectID;
}
