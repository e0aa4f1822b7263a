package solvedex.sytator.client;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorUser;

import java.util.Map;

/**
 * Models a live connected to the SolveDex datacenter.
 *
 */

public class GCConnection extends SytaTorConnection
{
   /**
    * The X-CSRF-TOKEN needed.
    */
   public String X_CSRF_TOKEN;

   /**
    * REST login is used unless a setter is called before open.
    */
   private LoginEvent loginEvent = new SolvedexLoginRest();
   
   public LoginEvent getLoginEvent()
   {
      return loginEvent;
   }
   
   /**
    * Use the Rest api for logging in.
    */
   public void setLoginWithRest()
   {
      this.loginEvent = new SolvedexLoginRest();
   }
   
   /**
    * Use the web login.
    */
   public void setLoginWithWeb()
   {
      this.loginEvent = new SolvedexLogin();
   }
   
   /**
    * Use the Auth2 login.
    * @param appId
    */
   public void setLoginWithAuth2(String appId)
   {
      this.loginEvent = new SolvedexLoginAuth2(appId);
   }
   
   public GCConnection()
   {
      // getGCAddress casts address to this type, so it must stay a SolvedexAddressing.
      address = new SolvedexAddressing();
      user = new SytaTorUser();
   }
   
   public SolvedexAddressing getGCAddress()
   {
      return (SolvedexAddressing)address;
   }
   
   /**
    * Returns the organization ID.
    */
   public long getOrgID()
   {
      return user.gcOrgID;
   }
   
   /**
    * A port of 0 or 80 is left out of the URL, and appStr becomes the first path segment. Address
    * and credentials are set before open because the login reads them.
    */
   public static GCConnection open(boolean isHttp,String gcServerName,int gcPortNumber,String appStr,String username,String password,String tempDirectory) throws Exception
   {
      GCConnection solvedex = new GCConnection();
      solvedex.address.protocol = (isHttp)? "http" : "https";
      solvedex.address.serverName = gcServerName;
      solvedex.address.portNumber = gcPortNumber;
      solvedex.address.appId = appStr;
      
      solvedex.credentials.userName = username;
      solvedex.credentials.password = password;
      solvedex.open(tempDirectory);
      return solvedex;
   }
   
   public static GCConnection openCloud(boolean isHttp,String appStr,String username,String password,String tempDirectory) throws Exception
   {
      // Port 0 keeps the port out of the URL, so the scheme's own port is used.
      return open(isHttp,"datacenter.example",0,appStr,username,password,tempDirectory);
   }

   @Override
   protected void doOpen() throws Exception
   {
      // Login goes through whichever strategy was last selected.
      this.loginEvent.invoke(this);
   }

   /**
    * Adds the the CSRF token to the headers of a http request. This protects against cross site request forgery.
    *
    * @param parameters
    * @param headers
    */
   public void addCSRF(boolean forLogin,Map<String,?> parameters, Map<String,String> headers)
   {
      // Sends the token from the last login. The value can be null if no token was found.
      headers.put("X-CSRF-TOKEN",this.X_CSRF_TOKEN);
   }
   
}
