package com.wellalin.traffic.sytator.client.qry;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorUser;

/**
 * Example for Authentication Event - call get user profile using the new connection.
 */
public class QueryUserProfileAfterLogin implements SytaTorConnection.LoginEvent
{
	@Override
	public void invoke(SytaTorConnection cxn) throws Exception
	{
		QueryUserProfile q = new QueryUserProfile(cxn);
		// If the lookup throws, cxn.user is set back to null before rethrowing, so no partly
		// filled user stays on the connection.
		cxn.user = new SytaTorUser();
		
		try {
			q.getUser(cxn.user); }
		catch(Exception ex)
		{
			cxn.user = null;
			throw ex;
		}
	}
}
