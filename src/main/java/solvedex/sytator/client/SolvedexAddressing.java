/*
 * Builds this server's endpoint URLs by appending fixed paths to the base URL from getUrl. Each
 * result therefore follows the protocol, server, port and appId fields set on the inherited
 * addressing, and those fields must be set before any endpoint is asked for.
 */
package solvedex.sytator.client;

import sytator.utils.SytaTorAddressing;

import java.io.Serializable;

public class SolvedexAddressing extends SytaTorAddressing implements Serializable
{
   private static final long serialVersionUID = 1L;

   public String getLoginServiceEndPoint()
   {
      return getUrl()+"/login/authenticate";
   }
   
   public String getRestLoginServiceEndPoint()
   {
      return getUrl()+"/connapilogin";
   }
   
   public String getAuth2LoginServiceEndpoint()
   {
      return getUrl()+"/signin";
   }
   
   public String getExportServiceEndpoint()
   {
      return getUrl()+"/connapi";
   }
   
   @Override
   public String getOperationServiceEndpoint()
   {
      return getUrl()+"/connapipost";
   }
   
   /**
    * isPrivate selects one of two upload paths under the same base URL.
    */
   public String getFilePostEndpoint(boolean isPrivate)
   {
      return getUrl()+((isPrivate)? "/connapipostfile" : "/elements/wbpostfile");
   }

   public String getVideoAnalysisEndpoint(int apiLevel,int videoId,String solvedexProjectID,String initDir)
   {
      //<app-url>/../downloads/fieldteam/video/videoanalyzer.html?f=<videoId>&projectid=<projectId>&initdir=<dir>
      StringBuilder url = new StringBuilder(getUrl());
      // An apiLevel above zero selects a numbered page: apiLevel 2 with videoId 7 gives
      // .../videoanalyzer_2.html?f=7, while zero or a negative level gives videoanalyzer.html.
      url.append("/../downloads/fieldteam/video/videoanalyzer"+((apiLevel>0)? "_"+apiLevel : "")+".html");
      url.append("?f="+videoId);
      // A null project ID or initDir leaves that query parameter out.
      if (solvedexProjectID!=null)
      {
         url.append("&projectid=");
         url.append(solvedexProjectID);
      }
      if (initDir!=null)
      {
         url.append("&initdir=");
         url.append(initDir);
      }
      return url.toString();
   }
   
   public String getVideoProjectFile(long projectId,long resultId)
   {
      //Accessible from the download directory.
      //https://<solvedex-app>/../downloads/survey_results/<projId>/<resultID>/results/videoanalysis.json
      StringBuilder url = new StringBuilder(getUrl());
      url.append("/../downloads/survey_results/");
      // For example, projectId 5 and resultId 9 give
      // <url>/../downloads/survey_results/5/9/results/videoanalysis.json.
      url.append(projectId);
      url.append("/");
      url.append(resultId);
      url.append("/results/videoanalysis.json");
      return url.toString();
   }
   
   public String getImgServiceEndpoint()
   {
      // Unlike the other endpoints, this returns a relative path with no base URL in front.
      return "/../downloads/fieldteam/img";
   }
}
