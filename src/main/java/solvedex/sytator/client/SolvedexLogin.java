package solvedex.sytator.client;

import com.vaultagemedia.io.HttpUtils;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;
import sytator.utils.SytaTorAddressing;
import sytator.utils.HttpUtilsFactory;

import java.io.InputStream;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logs into the solvedex platform using a web login.
 *
 */
public class SolvedexLogin implements SytaTorConnection.LoginEvent
{
   /**
    * When true, invoke returns at once, leaving the token and cookies unset.
    */
   public boolean DEBUG = false;




   public void invoke(SytaTorConnection _gcapi) throws Exception
   {
      if (DEBUG)
         return;
      GCConnection gcapi = (GCConnection)_gcapi;
      ArrayList<HttpCookie> generatedCookies = new ArrayList<HttpCookie>();

      //Set the X_CSRF_TOKEN before starting a new connection.
      gcapi.X_CSRF_TOKEN = getCSRF(gcapi.address, gcapi.userAgentApp, null, generatedCookies);

      // The first cookie from the CSRF page request is sent with the login post. With no cookie
      // set, get(0) throws.
      HttpCookie firstCookie = generatedCookies.get(0);

      Map<String,Object> parameters = new HashMap<String,Object>();
      parameters.put("username",gcapi.getUsername());
      parameters.put("password",gcapi.getPassword());
      Map<String,String> headers = new HashMap<String,String>();//Setup an empty set of headers.
      // The token header must be present for the login post.
      gcapi.addCSRF(false, parameters, headers);
      
      {
         // Cleared so that only cookies from the login response are stored on the connection.
         generatedCookies.clear();
         HttpUtils http = HttpUtilsFactory.createHttpUtils();

         InputStream stream = http.post(gcapi.address.getLoginServiceEndPoint(), parameters, headers, gcapi.userAgentApp,firstCookie,10, generatedCookies);
         try
         {
            List<String> lines = HttpUtils.toStringList(stream, false);
            //Verify sign in was successful.
            verifySignin(lines);
         }finally
         {
            // Closed even when verifySignin throws.
            stream.close();
         }
         // Reached only after verifySignin passes, so a failed login stores no cookies.
         gcapi.setCookies(generatedCookies);
      }
   }

   /**
    * Returns the content of the first _csrf meta tag on the app root page, or null if there is
    * none. Cookies from that request are added to intoCookies.
    */
   static public String getCSRF(SytaTorAddressing address,String agent,HttpCookie existingJSESSION,List<HttpCookie> intoCookies) throws Exception
   {
      //Force a connection to the server to determine what the X_CSRF token should be.
      //html page is returned in the body. Search for the crsf.
      Map<String,Object> parameters = null;
      Map<String,String> headers = null;

      String X_CSRFTokenID = "<meta name=\"_csrf\" content=\"";

      {
         HttpUtils http = HttpUtilsFactory.createHttpUtils();//Get the servlet page
         InputStream stream = http.get(address.getUrl()+ "/", parameters, headers,agent, existingJSESSION,10, intoCookies,false);
         try
         {
            List<String> strList = HttpUtils.toStringList(stream, false);
            for (String line : strList)
            {
               int index = line.indexOf(X_CSRFTokenID);
               if (index>-1)
               {
                  int index1 = index+X_CSRFTokenID.length();
                  // The token and its closing quote must be on the same line as the tag.
                  int index2 = line.indexOf('\"', index1+1);
                  return line.substring(index1,index2);
               }
            }
            return null;//Was not found for some reason.
         }finally
         {
            stream.close();
         }
      }
   }

   /**
    * Looks inside the returned HTML page to determine if the sign in failed.
    * @param response
    * @throws SytaTorException
    */
   private void verifySignin(Iterable<String> response) throws SytaTorException
   {
      // A failed login is detected by the login page title coming back. Any other page counts as
      // success.
      for (String str : response)
         //the title is returned with an HTML page and will show up if the credentials are not found
         if (str.contains("<title>Login"))
            throw SytaTorException.createServerError(0, "Login failed","Credentials not found","Try again");
   }



}
