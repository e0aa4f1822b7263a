/*
 * Asks the version endpoint for service details, with a 10-second timeout, and maps them into a
 * ServiceInfo. getServiceInfo walks the children of the wellalin element, checks each one with
 * assertOk, and hands the apiservice element to readServiceInfo. doOpen passes the result to the
 * result filter. readServiceInfo fills the release, build, license, server, data-year and map
 * fields and collects feature packs, each read by getFeaturePack into a ServiceModuleInfo.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;
import com.wellalin.traffic.sytator.domod.ServiceInfo;
import com.wellalin.traffic.sytator.domod.ServiceModuleInfo;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;

/**
 * Queries remotely the system for the service (versions and details and module versions + anything else)
 */
public class QueryServiceInfo extends WellalinXMLQueryImpl
{

  public QueryServiceInfo(SytaTorConnection conn)
  {
    super((WellalinConnection)conn);
    super.TIMEOUT_SEC = 10;
  }
  
  @Override
  protected void doOpen(WellalinResultFilter filter) throws Exception
  {
    // The filter receives null when the response has no apiservice element.
    filter.consumeOther(getServiceInfo());
  }
  
  @Override
  protected void assertParams() throws SytaTorException
  {
    //no params
  }
  
  
  /**
   * Returns the first apiservice element found under wellalin, or null when there is none.
   * Every child passes through assertOk before its name is checked, including any child that comes
   * before apiservice.
   */
  public ServiceInfo getServiceInfo() throws Exception
  {
    // No request parameters are sent; null is passed in place of a map.
    org.w3c.dom.Node node = super.openXML("version", null, TIMEOUT_SEC).getFirstChild();
    while (node != null)
    {
      if (node.getNodeName().equalsIgnoreCase("wellalin"))
      {
        org.w3c.dom.Node c = node.getFirstChild();
        while (c != null)
        {
          super.assertOk(c);
          if (c.getNodeName().equalsIgnoreCase("apiservice"))
          {
            // Returning here means any later sibling, including another apiservice, is neither
            // read nor passed to assertOk.
            return readServiceInfo(c);
          }
          c = c.getNextSibling();
        }
      }
      node = node.getNextSibling();
    }
    return null;
  }
  
  /**
   * Child elements are matched by exact name, and unknown ones are ignored. Text fields fall back
   * to an empty string and numeric fields to -1, so -1 in build, a data year or a map coordinate
   * is that fallback.
   */
  private ServiceInfo readServiceInfo(org.w3c.dom.Node n)
  {
    final ServiceInfo si = factory.newServiceInfo();
    
    org.w3c.dom.Node cc = n.getFirstChild();
    while (cc != null)
    {
      String nodeName = cc.getNodeName();
      // starttime has its own branch so that it matches no other branch, and its value is not
      // kept.
      if (nodeName.equals("starttime")) {} //ignored
      else if (nodeName.equals("release")) si.release =  super.getTextFromChild(cc, "");
      else if (nodeName.equals("build")) si.build =  super.getIntFromChild(cc, -1);
      else if (nodeName.equals("serviceversion")) si.XMLServiceDownloadVersion =  super.getTextFromChild(cc, "");
      else if (nodeName.equals("helpurl")) si.helpurl =  super.getTextFromChild(cc, "");
      else if (nodeName.equals("license_name")) si.license_name =  super.getTextFromChild(cc, "");
      else if (nodeName.equals("license_companyid")) si.license_companyid =  super.getTextFromChild(cc, "");
      else if (nodeName.equals("serverid")) si.serverid =  super.getTextFromChild(cc, "");
      else if (nodeName.equals("lockeddatayear")) si.lockeddatayear =  super.getIntFromChild(cc, -1);
      else if (nodeName.equals("provisionaldatayear")) si.provisionaldatayear =  super.getIntFromChild(cc, -1);
      else if (nodeName.equals("map_default_lat")) si.map_default_lat =  super.getDoubleFromChild(cc, -1);
      else if (nodeName.equals("map_default_lng")) si.map_default_lng =  super.getDoubleFromChild(cc, -1);
      else if (nodeName.equals("featurepacks"))
      {
        // Only featurepack children are read, matched in any case, and each one adds a
        // ServiceModuleInfo in document order.
        org.w3c.dom.Node cc2 = cc.getFirstChild();
        while (cc2 != null)
        {
          if (cc2.getNodeName().equalsIgnoreCase("featurepack")) si.addFeaturePack(getFeaturePack(cc2));
          cc2 = cc2.getNextSibling();
        }
      }

      cc = cc.getNextSibling();
    }
    return si;
  }
  
  
  /**
   * Reads one featurepack element. Text fields fall back to an empty string, and mintsbuild,
   * stored in minTrafficServerBuild, falls back to 0.
   */
  private ServiceModuleInfo getFeaturePack(org.w3c.dom.Node n)
  {
    final ServiceModuleInfo fi = factory.newServiceModuleInfo();
    
    org.w3c.dom.Node cc = n.getFirstChild();
    while (cc != null)
    {
      String nodeName = cc.getNodeName();
      if (nodeName.equals("id")) fi.id =   super.getTextFromChild(cc, "");
      else if (nodeName.equals("name")) fi.name =   super.getTextFromChild(cc, "");
      else if (nodeName.equals("version")) fi.version =   super.getTextFromChild(cc, "");
      else if (nodeName.equals("description")) fi.description =   super.getTextFromChild(cc, "");
      else if (nodeName.equals("mintsbuild")) fi.minTrafficServerBuild =   super.getIntFromChild(cc, 0);

      cc = cc.getNextSibling();
    }
    return fi;
  }
  
}
