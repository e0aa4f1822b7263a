/*
 * Fetches an XML widget reply from the XML service endpoint, parses it into a DOM document and
 * offers typed readers of node text that fall back to a caller default. Subclasses call openXML,
 * check nodes with assertOk and read values with the get...FromChild helpers.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import sytator.client.SytaTorException;
import sytator.utils.HttpUtilsFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

/**
 * Base of the queries answered by the XML widgets of xml.jsp. The readers take the text of a
 * node's first child, so they read element and attribute nodes alike.
 */
public abstract class WellalinXMLQueryImpl extends WellalinQueryImpl
{
	protected WellalinXMLQueryImpl(WellalinConnection conn)
	{
		super(conn);
	}

	/**
	 * Returns the parsed document; its first child is the wellalin element.
	 */
	protected Node openXML(String wid, Map<String, String> params, int timeoutSec) throws Exception
	{
		Map<String, String> p = new HashMap<String, String>();
		// A null params map is allowed here, and wid always overrides a caller entry of the same
		// name.
		if (params != null)
			p.putAll(params);
		p.put("wid", wid);
		InputStream in = HttpUtilsFactory.createHttpUtils().get(conn.getTSAddress().getXMLServiceEndPoint(), p, conn.getLoginCookie(), timeoutSec);
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * An error element is the server's refusal.
	 */
	protected void assertOk(Node n) throws SytaTorException
	{
		// The name match ignores case; an error element with no text gives the message Error.
		if (n.getNodeName().equalsIgnoreCase("error"))
			throw new SytaTorException(getTextFromChild(n, "Error"));
	}

	protected String getTextFromChild(Node n, String dflt)
	{
		Node c = n.getFirstChild();
		return c == null || c.getNodeValue() == null ? dflt : c.getNodeValue();
	}

	protected int getIntFromChild(Node n, int dflt)
	{
		// The long is narrowed, so values beyond the int range wrap: 4294967297 becomes 1.
		return (int) getLongFromChild(n, dflt);
	}

	protected long getLongFromChild(Node n, long dflt)
	{
		try
		{
			// Missing text makes trim throw NullPointerException and bad text throws
			// NumberFormatException; both are RuntimeExceptions, so either yields dflt, while " 42
			// " yields 42.
			return Long.parseLong(getTextFromChild(n, null).trim());
		}
		catch (RuntimeException e)
		{
			return dflt;
		}
	}

	protected double getDoubleFromChild(Node n, double dflt)
	{
		try
		{
			return Double.parseDouble(getTextFromChild(n, null).trim());
		}
		catch (RuntimeException e)
		{
			return dflt;
		}
	}

	protected boolean getBooleanFromChild(Node n, boolean dflt)
	{
		String s = getTextFromChild(n, null);
		// Only text equal to true, ignoring case, gives true; text that is present, such as 1 or
		// yes, gives false, not dflt.
		return s == null ? dflt : Boolean.parseBoolean(s.trim());
	}
}
