package solvedex.sytator.client.actions;

import com.vaultagemedia.io.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.function.Function;

/**
 * Maps an HttpURLConnection to an Exception, or to null when the response code is 200.
 */
class GCErrorReport implements Function<Object, Exception>
{
	@Override
	public Exception apply(Object t) {
		HttpURLConnection conn = (HttpURLConnection) t ;	
		try
		{
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) 
				return new Exception(getMessage(conn));
		}
		catch(Exception ex) {
			return ex ;
		}
		return null;
	}
	
	public String getMessage(HttpURLConnection conn) throws IOException
	{
		// The error body is read fully and always closed before parsing. Without a body, the
		// HTTP status is the message.
		InputStream stream = conn.getErrorStream() ;
		if (stream == null)
			return conn.getResponseCode() + " " + conn.getResponseMessage();
		List<String> response = null;
		try {
			response = HttpUtils.toStringList(stream, false);
		} finally {
			stream.close(); 
		}
		return getErrorStackTrace (response) ;
	}

	 // Extracts the server message from the error page, falling back to its first line
	 private String getErrorStackTrace(List<String> stacktrace) throws IOException {
		 for (String line : stacktrace) {
				int pos = line.indexOf("<b>message</b> <u>") ;
				if (pos > -1) {
					int endpos = line.indexOf("</u>",pos + "<b>message</b> <u>".length() ) ;
					// A message whose closing tag is on a later line runs to the end of this line.
					return endpos > -1 ? line.substring(pos + "<b>message</b> <u>".length(), endpos) : line.substring(pos + "<b>message</b> <u>".length()) ;
				}
		 }
		 // Returns null when the error body has no lines.
		 if (stacktrace.size() > 0)
			 return stacktrace.get(0) ;
		 else
			 return null ;
	 }
}
