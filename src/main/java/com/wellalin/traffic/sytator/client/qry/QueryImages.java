package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;
import com.vaultagemedia.io.HttpUtils;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;
import sytator.domod.ImageInfo;
import sytator.utils.HttpUtilsFactory;

import java.io.File;
import java.io.InputStream;

public class QueryImages  extends WellalinQueryImpl
{
  private final String imgEndpoint;
  
  public QueryImages(SytaTorConnection conn)
  {
    super((WellalinConnection)conn);
    this.imgEndpoint = "http://imagehost.example/downloads/fieldteam/img/";
  }

  @Override
  protected void doOpen(WellalinResultFilter filter) throws Exception
  {
  }

  @Override
  protected void assertParams() throws SytaTorException
  {
  }
  
  /**
   * Images are cached by purpose, id, device and size. If the file already exists it is returned
   * without a request; a download that fails leaves no file. For id 42 the cache name is
   * PURPOSE_42_DEVICE_SIZE.png, fetched from the PURPOSE/42_DEVICE_SIZE.png path under the
   * endpoint.
   */
  public File getImage(ImageInfo.ImagePurpose typ, Object id, ImageInfo.ImageViewerDevice dev, ImageInfo.ImageSize size, File cacheFolder) throws Exception
  {
    final String filename = id + "_" + dev.name() + "_" + size.name() + ".png";
    String fileSafeName = typ.name() + "_" + filename;
    final File f = new File(cacheFolder, fileSafeName);
    if (f.exists()) return f;
    String endpoint = imgEndpoint + typ.name() + "/" + filename;
    InputStream in = HttpUtilsFactory.createHttpUtils().get(endpoint, null, null, TIMEOUT_SEC);
    try
    {
      HttpUtils.streamToFile(in, f);
    }
    catch (Exception e)
    {
      f.delete();
      throw e;
    }
    finally
    {
      // The stream is closed even when writing the file fails.
      in.close();
    }
    return f;
  }
  
  
}
