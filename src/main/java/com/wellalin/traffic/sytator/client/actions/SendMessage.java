/*
 * Sends a text message tied to a position to the server through the tsmobsurv_sendmessage action
 * inherited from PAUAction.
 */
package com.wellalin.traffic.sytator.client.actions;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import sytator.client.SytaTorActionResult;
import sytator.client.SytaTorConnection;
import sytator.domod.SendMessageType;

import java.io.File;

public class SendMessage extends PAUAction
{
	public SendMessage(SytaTorConnection c)
	{
		super((WellalinConnection)c, "tsmobsurv_sendmessage");
	}
 
	/**
	 * Arguments go in a fixed order: the enum name of the type, geoPos[0], geoPos[1], then
	 * geoPos[2] or 0.0 when only two entries exist, then the text; fewer than two entries throws
	 * on indexing.
	 */
	public SytaTorActionResult sendMessage(double[] geoPos, SendMessageType messageType, String message, File file) throws Exception
	{
		return super.exec(new Object[] {
			messageType.name(),
			geoPos[0],
			geoPos[1],
			geoPos.length > 2 ? geoPos[2] : 0.0,
			message
		}
		);
	}

}
