/*
 * Loads the user's profile from the userprofile endpoint as XML and copies it into a SytaTorUser,
 * waiting up to 30 seconds. The boolean getUser fills an object the caller already holds; the
 * no-argument getUser makes one through the factory and, when no user element turns up, records a
 * not-found error and returns null. doOpen hands that result to the filter.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;
import sytator.client.SytaTorUser;
import sytator.domod.UnitsOfMeasurement;

import org.w3c.dom.Node;

public class QueryUserProfile extends WellalinXMLQueryImpl
{
	public QueryUserProfile(SytaTorConnection cxn) { super((WellalinConnection)cxn); TIMEOUT_SEC = 30;}
	
	public String userName;

	protected void assertParams() throws SytaTorException { super.assertNotNull("user name", userName); }

	protected void doOpen(WellalinResultFilter xmlFilter) throws Exception
	{ 
		xmlFilter.consumeOther(getUser());
	}
	
	public SytaTorUser getUser() throws Exception
	{
		SytaTorUser  u = factory.newSytaTorUser();
		
		if(getUser(u))
			return u;

		super.recordNotFoundException("userprofile");
		
		return null;
	}

	/**
	 * Fills u from the first user element under a wellalin element and returns true, or false
	 * when there is none. No request parameters are sent.
	 */
	public boolean getUser(SytaTorUser u) throws Exception
	{
		Node doc = openXML("userprofile", null, TIMEOUT_SEC).getFirstChild();

		while(doc != null)
		{
			if(doc.getNodeName().equalsIgnoreCase("wellalin"))
			{
				Node r = doc.getFirstChild();
					
				while(r != null)
				{
					// Every child, text nodes included, passes through assertOk before the name
					// test, so anything ahead of the user element is checked as well.
					assertOk(r);
		
					if(r.getNodeName().equalsIgnoreCase("user"))
					{
						this.readUser(r, u);
						// Only the first user element is read; any later ones are ignored.
						return true;
					}
					
					r = r.getNextSibling();
				}
			}
			
			doc = doc.getNextSibling();
		}
		
		return false;
	}
	
	private void readUser(Node n, SytaTorUser u) throws Exception
	{
		n = n.getFirstChild();
		
		while(n != null)
		{
			final String nn = n.getNodeName();
			
			// Whitespace text between elements is skipped and unknown names are ignored; ids fall
			// back to -1, username and vehicleID to null, other text fields to empty.
			if(nn.equals("#text"))
			{}
			else if(nn.equalsIgnoreCase("id"))
				u.id = super.getLongFromChild(n, -1L);
			else if(nn.equalsIgnoreCase("gcid"))
				u.gcid = super.getLongFromChild(n, -1L);
			else if(nn.equalsIgnoreCase("gcorgid"))
				u.gcOrgID = super.getLongFromChild(n, -1L);
			else if(nn.equalsIgnoreCase("username"))
				u.username = super.getTextFromChild(n, null);
			else if(nn.equalsIgnoreCase("email"))
				u.email = super.getTextFromChild(n, "");
			else if(nn.equalsIgnoreCase("firstname"))
				u.givenName = super.getTextFromChild(n, "");
			else if(nn.equalsIgnoreCase("lastname"))
				u.surName = super.getTextFromChild(n, "");
			else if(nn.equalsIgnoreCase("language"))
				u.language = super.getTextFromChild(n, "");
			else if(nn.equalsIgnoreCase("vehicleid"))
				u.vehicleID = super.getTextFromChild(n, null);
			else if(nn.equalsIgnoreCase("units"))
				u.units = UnitsOfMeasurement.fromString(super.getTextFromChild(n, ""));		

			n = n.getNextSibling();
		}
	}
}
