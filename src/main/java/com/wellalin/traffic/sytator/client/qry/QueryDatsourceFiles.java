/*
 * Empty class in the query package, with no members or behavior.
 */
package com.wellalin.traffic.sytator.client.qry;

public class QueryDatsourceFiles
{
  
}
