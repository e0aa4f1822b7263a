package sytator.utils;

import com.vaultagemedia.io.json.JSONObjectFacade;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeAndDateUtils
{
   public static GregorianCalendar newCalendar(TimeZoneSelection tz,int year, int month, int day,int houroffset)
   {
      // A null zone string means UTC for the project selection.
      GregorianCalendar calendar = tz.newCalendar(null);
      calendar.set(Calendar.YEAR, year);
      calendar.set(Calendar.MONTH, (month));//Java months start at zero (sic).
      calendar.set(Calendar.DAY_OF_MONTH,day);
      calendar.set(Calendar.HOUR_OF_DAY, houroffset);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      return calendar;
   }

   public static GregorianCalendar newCalendar(TimeZoneSelection tz, String strYear, String strMonth, String strDay)
   {
      // The month string is one-based and Calendar months are zero-based, so "03" becomes 2.
      return newCalendar(tz,Integer.parseInt(strYear),Integer.parseInt(strMonth)-1,Integer.parseInt(strDay),0);//Months start with zero (sic).
   }
   
   /**
    * Returns time in Date format according to a particular timezone.
    * @param item
    * @return
    */
   public static long parseISODateTime(TimeZoneSelection tzSelection,String item)
   {
      // Expects fixed offsets as in yyyy-MM-ddTHH:mm:ss; separators are not checked. A short or
      // non-numeric date part throws to the caller. Anything after the seconds, such as a zone
      // offset, is ignored, so the zone comes from tzSelection.
      GregorianCalendar result = newCalendar(tzSelection,item.substring(0,4),item.substring(5,7),item.substring(8,10));
      try
      {
         // A missing or bad time part leaves midnight. Fields parsed before the failure are kept,
         // so a valid hour with a bad minute keeps the hour.
         result.set(Calendar.HOUR_OF_DAY,Integer.parseInt(item.substring(11,13)));
         result.set(Calendar.MINUTE,Integer.parseInt(item.substring(14,16)));
         result.set(Calendar.SECOND,Integer.parseInt(item.substring(17,19)));
      }catch (Exception e)
      {
         
      }
      return result.getTimeInMillis();
   }

   /**
    * Strategy for specifying processing the time zone.
    *
    */
   public static enum TimeZoneSelection
   {
      /**
       * Maintain UTC (in timestamp)
       */
      utc
      {
         private TimeZone utc = TimeZone.getTimeZone("UTC");
         @Override
         public GregorianCalendar newCalendar(String tz)
         {
            return new GregorianCalendar(utc);
         }
      },
      /**
       * Covert to the default local time.
       */
      local
      {
         // Ignores the argument and uses the JVM default zone.
         @Override
         public GregorianCalendar newCalendar(String tz)
         {
            return new GregorianCalendar();
         }
      },
      /**
       * Use the project's time zone.
       */
      project
      {
         @Override
         public GregorianCalendar newCalendar(String tzStr)
         {
            // In this body, utc refers to the enum constant, so a null zone falls back to UTC.
            if (tzStr==null)
               return utc.newCalendar(tzStr);
            else
            {
               // TimeZone.getTimeZone returns GMT for an ID it does not recognise, without an
               // error.
               TimeZone tz = TimeZone.getTimeZone(tzStr);
               return new GregorianCalendar(tz);
            }
         }
      };
      
      /**
       * Creates a calendar for this time zone strategy.
       * @param tz
       * @return
       */
      public abstract GregorianCalendar newCalendar(String tz);
      
      /**
       * Return an ISO Date according to the time zone format.
       * @param root
       * @param attribute
       * @param defaultValue
       * @return
       */
      public long getISODate(JSONObjectFacade root,String attribute,long defaultValue)
      {
         // Any exception while reading the attribute or parsing it gives defaultValue.
         try{
            return TimeAndDateUtils.parseISODateTime(this,root.getString(attribute,null));
         }catch (Exception e)
         {
            return defaultValue;
         }
      }
      
      /**
       * Returns time in Date format according to a particular timezone.
       * @param item
       * @return
       */
      public long parseISODateTime(String item)
      {
         return TimeAndDateUtils.parseISODateTime(this,item);
      }
   }
}
