package sytator.utils;

import com.vaultagemedia.io.HttpUtils;
import com.vaultagemedia.io.ProxyConfiguration;

public class HttpUtilsFactory
{
   /**
    * A single shared setting: changes apply to every HttpUtils created afterwards.
    */
   public final static ProxyConfiguration proxy = new ProxyConfiguration();
   
   /**
    * Creates a http solution, that uses a proxy if defined.
    * @return
    */
   public static HttpUtils createHttpUtils()
   {
      HttpUtils http = new HttpUtils();
      // Copied once, when the client is created, and only while the proxy is active.
      if (proxy.isActive())
         http.proxy.copyFrom(proxy);
      return http;
   }
}
