package solvedex.sytator.client;

import com.vaultagemedia.io.HttpUtils;
import com.vaultagemedia.io.json.SimpleJSONParser;

import sytator.utils.HttpUtilsFactory;

import java.io.InputStream;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Login to the GC server using a user id, password and private unique identification.
 * @see {@link SolvedexLoginRest} and {@link SolvedexLogin} other ways of signing in.
 *
 */
public class SolvedexLoginAuth2 extends SolvedexLoginRest
{
   public final String appID;
   
   //Server data is returned when a user signs into the system.
   public long userID;
   /**
    * These fields are filled only by a successful exec; before that they are 0 or null.
    */
   public String fullName;
   public long orgID;
   public String country;
   public String occupation;
   
   public SolvedexLoginAuth2(String appID)
   {
      this.appID = appID;
   }
   
   
   /**
    * Adds appid and f=json and reads a JSON reply instead of checking for the success text. A
    * reply without numeric userid and orgid throws, which fails the login.
    */
   @Override
   protected void exec(GCConnection gcapi,List<HttpCookie> intoCookies) throws Exception
   {
      Map<String,String> headers = null;
      Map<String,Object> parameters = new HashMap<String,Object>();
      
      parameters.put("_username",gcapi.getUsername());
      parameters.put("_password",gcapi.getPassword());
      parameters.put("appid",appID);
      parameters.put("f","json");
      
      SolvedexAddressing addr = gcapi.getGCAddress();
      {
         HttpUtils http = HttpUtilsFactory.createHttpUtils();//Get the servlet page
         String endpoint = addr.getAuth2LoginServiceEndpoint();
         // No cookie is sent, since no session exists before login.
         InputStream stream = http.post(endpoint,parameters,headers,gcapi.userAgentApp,null,10, intoCookies);
         try
         {
            parseUserInfo(stream);
         }
         finally
         {
            // Closed even when parsing fails.
            stream.close();
         }
      }
   }
   
   /**
    * Reads the user info once the authorization completed.
    * @param response
    * @throws Exception
    */
   private void parseUserInfo(InputStream response) throws Exception
   {
      //Interpret the response. JSON for now.
      Map<String,Object> obj = SimpleJSONParser.parseObject(response,null);
      {
         this.fullName = (String)obj.get("fullname");
         // userid and orgid must be present as numbers. The text fields become null when absent.
         this.userID = ((Number)obj.get("userid")).longValue();
         this.orgID = ((Number)obj.get("orgid")).longValue();
         this.country = (String)obj.get("country");
         this.occupation = (String)obj.get("occupation");
      }
   }
}
