/*
 * Stand-in for the outside utility library com.vaultagemedia, which no registry serves: receives
 * the bytes an upload writes.
 */
package com.vaultagemedia.io;

public interface CompletionCallback_SubtaskTracking
{
	void started();

	void progress(long amount) throws Exception;
}
