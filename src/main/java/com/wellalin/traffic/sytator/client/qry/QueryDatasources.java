/*
 * Fetches raw traffic datasource descriptions from the dataloader endpoint as XML and turns them
 * into DatasourceInfo objects. Callers set the public flags, the year range and dsNames, then call
 * getDatsources directly or through doOpen, which hands the list to the result filter.
 * getDatsources builds the request parameters from the fields, walks the response tree, and passes
 * each datasource element to readDatasourceInfo. That method fills the scalar fields itself and
 * hands file, error, image and other-document entries to the three attribute readers. The fields
 * are read when the request is built, so a change made after one call applies to the next call.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;
import com.wellalin.traffic.sytator.domod.DatasourceImage;
import com.wellalin.traffic.sytator.domod.DatasourceInfo;
import com.wellalin.traffic.sytator.domod.EnumLoadStatus;
import com.wellalin.traffic.sytator.domod.TrafficDataFile;
import com.wellalin.traffic.sytator.domod.TrafficDataFileError;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Get a list of all RawTrafficData datasource names + any meta data info
 */
public class QueryDatasources extends WellalinXMLQueryImpl
{
  
  public boolean shortTerm;
  public boolean permanent;
  /**
   * -1 marks a bound as unset; getDatsources sends a bound only when it is zero or greater.
   */
  private int yearFrom = -1;
  private int yearTo = -1;
  /**
   * Each of these flags is sent on every request as "true" or "false", except bustCache, which is
   * sent only when it is true.
   */
  public boolean showArchived = false;
  public boolean showFiles = false;
  public boolean showProjectGroup = false;
  public boolean bustCache = false;
  public boolean showImages = false;
  public boolean showOtherDocs = false;
  
  /**
   * Names that narrow the request; when the list is empty no datasource_name parameter is sent.
   * Callers add to this list, because the reference itself is final.
   */
  public final List<String> dsNames = new ArrayList<>();

  public QueryDatasources(SytaTorConnection conn)
  {
    // The connection must be a WellalinConnection, since any other SytaTorConnection fails this
    // cast.
    super((WellalinConnection)conn);
    // Overrides the inherited timeout; getDatsources passes this value to openXML.
    super.TIMEOUT_SEC = 30;
  }
  
  /**
   * Either bound can be given as a negative number to leave it out of the request, so a range can
   * be open at one end.
   */
  public void setYearFromTo(int from, int to)
  {
    yearFrom = from;
    yearTo = to;
  }
  
  @Override
  public void assertParams() throws SytaTorException
  {
    //no mandatory params
  }
  
  @Override
  protected void doOpen(WellalinResultFilter filter) throws Exception
  {
    // The list from getDatsources goes to the filter as a single value.
    filter.consumeOther(getDatsources());
  }
  
  /**
   * Sends the current flags and filters to the dataloader endpoint. It returns one DatasourceInfo
   * for each rawdatasource element directly under wellalin/dataloader, and ignores elements
   * anywhere else. A response with no matches gives an empty list, never null.
   */
  public List<DatasourceInfo> getDatsources() throws Exception
  {
    final HashMap<String,String> params = new HashMap<>();
    if (yearFrom >= 0) params.put("_yearfrom", Integer.toString(yearFrom));
    if (yearTo >= 0) params.put("_yearto", Integer.toString(yearTo));
    
    params.put("showarchived", Boolean.toString(showArchived));
    params.put("showfiles", Boolean.toString(showFiles));
    params.put("showgroupdesc", Boolean.toString(showProjectGroup));
    if (bustCache) params.put("bc", Boolean.toString(bustCache));
    params.put("showimages", Boolean.toString(showImages));
    params.put("showotherdocs", Boolean.toString(showOtherDocs));
    
    // Names are joined with commas in list order, so the list A, B is sent as datasource_name=A,B.
    // No escaping is applied, so a comma inside a name would split that name.
    if (dsNames.size() > 0)
    {
      StringBuilder sb = new StringBuilder();
      for (int i=0; i<dsNames.size(); i++)
      {
        if (i > 0) sb.append(',');
        sb.append(dsNames.get(i));
      }
      params.put("datasource_name", sb.toString());
    }
    
    final List<DatasourceInfo> ret = new ArrayList<>();
    
    // Each level of this walk moves across siblings, so every wellalin element and every
    // dataloader element in the response adds its datasources to ret.
    org.w3c.dom.Node node = super.openXML("dataloader", params, TIMEOUT_SEC).getFirstChild();
    while (node != null)
    {
      // The element names wellalin, dataloader and rawdatasource match in any case. The fields
      // inside each datasource, read in readDatasourceInfo, must match exactly.
      if (node.getNodeName().equalsIgnoreCase("wellalin"))
      {
        org.w3c.dom.Node c = node.getFirstChild();
        while (c != null)
        {
          if (c.getNodeName().equalsIgnoreCase("dataloader"))
          {
            org.w3c.dom.Node ds = c.getFirstChild();
            while (ds != null)
            {
              // Text and other non-element children fail the name test and are passed over.
              if (ds.getNodeName().equalsIgnoreCase("rawdatasource")) ret.add(readDatasourceInfo(ds));
              ds = ds.getNextSibling();
            }
          }
          c = c.getNextSibling();
        }
      }
      node = node.getNextSibling();
    }
    return ret;
  }
  
  /**
   * Fills one DatasourceInfo from a rawdatasource element. The element must carry an id attribute,
   * because that value is read first and passed to the factory. Child elements are matched by
   * exact name and unknown names are ignored. A repeated scalar element overwrites the earlier
   * value, while each repeated _filename element adds another file.
   */
  private DatasourceInfo readDatasourceInfo(org.w3c.dom.Node n) throws InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    DatasourceInfo di = factory.newDatasourceInfo(n.getAttributes().getNamedItem("id").getNodeValue());
    
    org.w3c.dom.Node cc = n.getFirstChild();
    while (cc != null)
    {
      String nodeName = cc.getNodeName();
      // The second argument to each getter is its fallback value: false for flags, 0 for numbers
      // and null for text.
      if (nodeName.equals("status")) di.status =  super.getBooleanFromChild(cc, false);
      else if (nodeName.equals("year")) di.year =  super.getIntFromChild(cc, 0);
      else if (nodeName.equals("description")) di.description =  super.getTextFromChild(cc, null);
      else if (nodeName.equals("decoder")) di.decoder =  super.getTextFromChild(cc, null);
      else if (nodeName.equals("config")) di.config =  super.getTextFromChild(cc, null);
      else if (nodeName.equals("stationid")) di.stationId =  super.getTextFromChild(cc, null);
      else if (nodeName.equals("surveyprojectid")) di.surveyProjectId =  super.getTextFromChild(cc, null);
      else if (nodeName.equals("shortterm")) di.shortterm =  super.getBooleanFromChild(cc, false);
      else if (nodeName.equals("srcfolder")) di.srcFolder =  super.getTextFromChild(cc, null);
      else if (nodeName.equals("ext")) di.ext =  super.getTextFromChild(cc, null);
      else if (nodeName.equals("appendfront")) di.appendfront =  super.getTextFromChild(cc, null);
      else if (nodeName.equals("isrealtime")) di.isRealTime =  super.getBooleanFromChild(cc, false);
      else if (nodeName.equals("startswith")) di.startsWith =  super.getTextFromChild(cc, null);
      else if (nodeName.equals("ignorenodata")) di.ignorenodata =  super.getBooleanFromChild(cc, false);
      else if (nodeName.equals("ignoreduplicates")) di.ignoreduplicates =  super.getBooleanFromChild(cc, false);
      else if (nodeName.equals("failnotsameyear")) di.failnotsameyear =  super.getBooleanFromChild(cc, false);
      else if (nodeName.equals("fileswaiting")) di.fileswaiting =  super.getIntFromChild(cc, 0);
      else if (nodeName.equals("filesqcfail")) di.filesqcfail =  super.getIntFromChild(cc, 0);
      else if (nodeName.equals("filesloaded")) di.filesloaded =  super.getIntFromChild(cc, 0);
      else if (nodeName.equals("fileslength")) di.fileslength =  super.getLongFromChild(cc, 0);
      else if (nodeName.equals("stations_actual")) di.stations_actual =  super.getIntFromChild(cc, 0);
      else if (nodeName.equals("stations_expected")) di.stations_expected =  super.getIntFromChild(cc, 0);
      else if (nodeName.equals("_filename"))
      {
        //could have datefrom/to, size, status[EnumLoadStatus], ownersiteid, actualhours, pvrs, surveyid, adt, adtt
        TrafficDataFile fil = factory.newTrafficDataFile(super.getTextFromChild(cc, null));
        // The _filename element's text is the file name passed to the factory, and its attributes
        // supply the date range, size, status and the other per-file numbers.
        setTrafficDataFileFromNode(cc, fil);
        di.addFile(fil);
      }
      else if (nodeName.equals("errors"))
      {
        //if it's just a list of _filename with get these errors
        org.w3c.dom.Node cc2 = cc.getFirstChild();
        // Reading stops at the first child whose name is not _filename, so no sibling after such a
        // node is read.
        while (cc2 != null && cc2.getNodeName().equals("_filename"))
        {
          //could have error, size, time
          TrafficDataFileError err = factory.newTrafficDataFileError(super.getTextFromChild(cc2, null));
          setTrafficDataFileErrorFromNode(cc2, err);
          di.addError(err);
          cc2 = cc2.getNextSibling();
        }
      }
      else if (nodeName.equals("images"))
      {
        //if it's just a list of _filename with get these images
        org.w3c.dom.Node cc2 = cc.getFirstChild();
        while (cc2 != null && cc2.getNodeName().equals("_filename"))
        {
          // Images and other documents share the DatasourceImage type and the setContentFromXML
          // reader. Only the factory method and the add call differ between the two.
          DatasourceImage err = factory.newDatasourceImage();
          setContentFromXML(cc2, err);
          di.addImage(err);
          cc2 = cc2.getNextSibling();
        }
      }
      else if (nodeName.equals("otherdocs"))
      {
        //if it's just a list of _filename with get these documents
        org.w3c.dom.Node cc2 = cc.getFirstChild();
        while (cc2 != null && cc2.getNodeName().equals("_filename"))
        {
          DatasourceImage err = factory.newDatasourceOtherDoc();
          setContentFromXML(cc2, err);
          di.addOtherDoc(err);
          cc2 = cc2.getNextSibling();
        }
      }
      cc = cc.getNextSibling();
    }
    return di;
  }
  
  
  /**
   * Copies the known attributes of a _filename element onto the file, matching them by exact name
   * and ignoring all others. Each attribute node is passed to the same child-value getters used
   * for elements.
   */
  private void setTrafficDataFileFromNode(org.w3c.dom.Node n, TrafficDataFile fil)
  {
    for (int i=0; i<n.getAttributes().getLength(); i++)
    {
      org.w3c.dom.Node a = n.getAttributes().item(i);
      String nodeName = a.getNodeName();
      // A status attribute must name an EnumLoadStatus constant exactly, because valueOf throws
      // IllegalArgumentException for any other text.
      if (nodeName.equals("_dateto")) fil.dateTo = super.getLongFromChild(a, 0);
      else if (nodeName.equals("_datefrom")) fil.dateFrom = super.getLongFromChild(a, 0);
      else if (nodeName.equals("size")) fil.size = super.getLongFromChild(a, 0);
      else if (nodeName.equals("status")) fil.status = EnumLoadStatus.valueOf(super.getTextFromChild(a, null));
      else if (nodeName.equals("ownersiteid")) fil.site_ownerid = super.getTextFromChild(a, null);
      else if (nodeName.equals("actualhours")) fil.actualhours = super.getIntFromChild(a, 0);
      else if (nodeName.equals("pvrs")) fil.pvrs = super.getIntFromChild(a, 0);
      else if (nodeName.equals("surveyid")) fil.surveyid = super.getIntFromChild(a, 0);
      else if (nodeName.equals("adt")) fil.adt = super.getIntFromChild(a, 0);
      else if (nodeName.equals("adtt")) fil.adtt = super.getDoubleFromChild(a, 0);
    }
  }
  
  /**
   * Gathers error, size and time from the attributes and applies them in one set call. Any
   * attribute the node lacks therefore arrives as null, 0 or 0.
   */
  private void setTrafficDataFileErrorFromNode(org.w3c.dom.Node n, TrafficDataFileError err)
  {
    String error = null;
    long size = 0;
    long time = 0;
    for (int i=0; i<n.getAttributes().getLength(); i++)
    {
      org.w3c.dom.Node a = n.getAttributes().item(i);
      String nodeName = a.getNodeName();
      if (nodeName.equals("error")) error = super.getTextFromChild(a, null);
      else if (nodeName.equals("size")) size = super.getLongFromChild(a, 0);
      else if (nodeName.equals("time")) time = super.getLongFromChild(a, 0);
    }
    err.set(error, size, time);
  }
  
  /**
   * Unlike the other readers, the file name falls back to an empty string rather than null. The
   * size and _datefrom attributes fill size and date, and any other attribute is ignored.
   */
  private void setContentFromXML(org.w3c.dom.Node n, DatasourceImage img)
  {
    img.fileName = super.getTextFromChild(n, "");
    for (int i=0; i<n.getAttributes().getLength(); i++)
    {
      org.w3c.dom.Node a = n.getAttributes().item(i);
      String nodeName = a.getNodeName();
      if (nodeName.equals("size")) img.size = super.getLongFromChild(a, 0);
      else if (nodeName.equals("_datefrom")) img.date = super.getLongFromChild(a, 0);
    }
  }
  
  

}
