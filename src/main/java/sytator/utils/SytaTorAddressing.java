/*
 * Holds the connection fields and combines them into one base URL; subclasses build their service
 * endpoints on top of it.
 */
package sytator.utils;

import java.io.Serializable;

public abstract class SytaTorAddressing implements Serializable
{
   public final static String PROTOCOL_DEFAULT = "https";
   
   public String protocol = PROTOCOL_DEFAULT;
   public String serverName;
   public int portNumber = 80;
   public String appId;
   
   public final String getUrl()
   {
      StringBuilder url = new StringBuilder();
      url.append(this.protocol);
      url.append("://");
      url.append(this.serverName);
      if (portNumber!=80&&portNumber!=0)
      {
         url.append(":");
         url.append(portNumber);
      }
      // A null appId leaves the URL at the server root.
      if (appId!=null)
      {
         url.append("/");
         url.append(appId);
      }
      return url.toString();
   }
   public abstract String getLoginServiceEndPoint();
   
   public abstract String getOperationServiceEndpoint();
   
   public abstract String getExportServiceEndpoint();
   
   public abstract String getImgServiceEndpoint();
   
}
