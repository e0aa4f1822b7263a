/*
 * Sends a message to the "ftsendmessage" action. The message carries the coordinates, the message
 * type name and the notes.
 */
package solvedex.sytator.client.actions;

import sytator.client.SytaTorActionResult;
import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;
import sytator.domod.SendMessageType;

import solvedex.sytator.client.GCConnection;

import java.io.File;
import java.util.HashMap;

public class SendMessage extends SolvedexPostAction
{
	public SendMessage(SytaTorConnection  conn) {
		super ( (GCConnection) conn, "ftsendmessage") ;
	}
	
	@Override
	protected void assertParams() throws SytaTorException 
	{
		super.throwException("USE com.wellalin.traffic.sytator.client.actions.SendMessage", "INCOMPLETE"); 

	}
		
	/**
	 * xyz must hold at least three values: latitude, longitude and height, in that order. msgType
	 * must not be null, since its name() is read.
	 */
	public SytaTorActionResult sendMessage(double[] xyz, SendMessageType msgType, String notes, File msgAttachment) throws Exception {
		assertParams() ;
		HashMap<String,Object> params = new HashMap<String,Object>() ;
		params.put("coord_lat", xyz[0]) ;
		params.put("coord_lng", xyz[1]) ;
		params.put("coord_hgt", xyz[2]) ;
		params.put("msgtype", msgType.name()) ;
		params.put("notes", notes) ;	
		
		return super.exec(params) ;
	}
}
