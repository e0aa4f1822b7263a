/*
 * Stand-in for the outside utility library com.vaultagemedia, which no registry serves: JSON text
 * to maps and lists, handed on to json-simple.
 */
package com.vaultagemedia.io.json;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.JSONParser;

public class SimpleJSONParser
{
	/**
	 * A null charset reads UTF-8.
	 */
	private static Object parse(InputStream in, String charset) throws Exception
	{
		return new JSONParser().parse(new InputStreamReader(in, charset == null ? StandardCharsets.UTF_8.name() : charset));
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> parseObject(InputStream in, String charset) throws Exception
	{
		return (Map<String, Object>) parse(in, charset);
	}

	public static Map<String, Object> parseObject(File file, String charset) throws Exception
	{
		try (InputStream in = new FileInputStream(file))
		{
			return parseObject(in, charset);
		}
	}

	@SuppressWarnings("rawtypes")
	public static List parseArray(InputStream in, String charset) throws Exception
	{
		return (List) parse(in, charset);
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> parseStringAsObject(String json) throws Exception
	{
		return (Map<String, Object>) new JSONParser().parse(json);
	}
}
