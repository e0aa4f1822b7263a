/*
 * Fixes the order every query runs in: open calls beforeOpen, then the subclass's assertParams,
 * then doOpen with the caller's filter, then afterClose. A parameter check that throws stops open
 * before doOpen runs, and afterClose is reached only when doOpen returns normally.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.vaultagemedia.io.HttpUtils;
import com.wellalin.traffic.sytator.client.WellalinConnection;
import com.wellalin.traffic.sytator.domod.DomainModelFactory;

import sytator.client.SytaTorException;
import sytator.client.SytaTorQuery;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the Traffic Server queries: open(filter) checks the params and hands the result to the
 * caller's filter.
 */
public abstract class WellalinQueryImpl extends SytaTorQuery
{
	protected final WellalinConnection conn;
	/**
	 * Not final, so each query starts with its own DomainModelFactoryImpl, which may be replaced.
	 */
	protected DomainModelFactory factory = new DomainModelFactoryImpl();

	protected WellalinQueryImpl(WellalinConnection conn)
	{
		this.conn = conn;
	}

	protected abstract void assertParams() throws SytaTorException;

	protected abstract void doOpen(WellalinResultFilter filter) throws Exception;

	public void open(WellalinResultFilter filter) throws Exception
	{
		beforeOpen();
		assertParams();
		doOpen(filter);
		afterClose();
	}

	protected void streamToFile(InputStream in, File f) throws IOException
	{
		HttpUtils.streamToFile(in, f);
	}
}
