/*
 * Stand-in for the outside utility library com.vaultagemedia, which no registry serves: byte
 * copies between streams and files.
 */
package com.vaultagemedia.apputils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CopyUtils
{
	public static byte[] loadBytes(File file) throws IOException
	{
		return Files.readAllBytes(file.toPath());
	}

	public static byte[] loadBytes(InputStream in) throws IOException
	{
		return in.readAllBytes();
	}

	public static void copy(InputStream in, File file) throws IOException
	{
		Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
