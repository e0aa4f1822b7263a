package solvedex.sytator.client;

import com.vaultagemedia.io.HttpUtils;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;
import sytator.utils.HttpUtilsFactory;

import java.io.InputStream;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses the Solvedex REST api to log in. Very fast, just two function requests. And return the X-CSFR too.
 *
 */
public class SolvedexLoginRest implements SytaTorConnection.LoginEvent
{
   /**
    * Flag indicates whether the result should be verified and will throw as error when false.
    */
   public boolean verifyResult = true;
   
   /**
    * Sends the username and password to the solvedex server sign in function.
    * The received cookies are added to the given list.
    * @param gcapi
    * @param intoCookies
    * @throws Exception
    */
   protected void exec(GCConnection gcapi,List<HttpCookie> intoCookies) throws Exception
   {
      // Field names _username and _password are what the login endpoint reads.
      final Map<String,String> headers = null;
      HashMap<String,Object> parameters = new HashMap<String,Object>();
      parameters.put("_username",gcapi.getUsername());
      parameters.put("_password",gcapi.getPassword());
      
      SolvedexAddressing addr = gcapi.getGCAddress();
      {
         HttpUtils http = HttpUtilsFactory.createHttpUtils();//Get the servlet page
         InputStream stream = null;
         {
            String endpoint = addr.getRestLoginServiceEndPoint();
            // No cookie is sent; the session cookie arrives in intoCookies.
            stream = http.post(endpoint,parameters,headers,gcapi.userAgentApp,null,10,intoCookies);
         }
         List<String> strList;
         try {
            strList = HttpUtils.toStringList(stream, false);
         } finally {
            stream.close();
         }
         // With verifyResult false, any response is accepted as a login.
         if (verifyResult)
            verifySignin(strList);
      }
   }
   
   /**
    * The login cookies are stored before the CSRF request so it can send the session cookie from
    * getLoginCookie.
    */
   @Override
   public void invoke(SytaTorConnection _gcapi) throws Exception
   {
      GCConnection gcapi = (GCConnection)_gcapi;
      ArrayList<HttpCookie> generatedCookies = new ArrayList<HttpCookie>();
      exec(gcapi,generatedCookies);
      gcapi.setCookies(generatedCookies);
      
      {
         // Cookies from the CSRF request are collected separately and not stored on the
         // connection.
         ArrayList<HttpCookie> csrfCookies = new ArrayList<HttpCookie>();
         try
         {
            // If this throws, the token keeps its previous value. If no tag is found, the token
            // becomes null.
            gcapi.X_CSRF_TOKEN =  SolvedexLogin.getCSRF(gcapi.address, gcapi.userAgentApp,gcapi.getLoginCookie(),csrfCookies);
         } catch (Exception ex) { }//Continue without a CSRF token.
      }
   }
   
   /**
    * Checks the response for the text reporting a successful sign in.
    * @param str
    * @throws SytaTorException
    */
   private void verifySignin(Iterable<String> str) throws SytaTorException
   {
      // Success requires "login successful" on some line; otherwise the login throws.
      for (String line : str)
         if (line.contains("login successful"))
            return;
      throw new SytaTorException("Login failed");
   }
}
