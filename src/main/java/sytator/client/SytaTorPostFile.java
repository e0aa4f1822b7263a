/*
 * Posts an array of files under an id and reports through a completion callback.
 */
package sytator.client;

import sytator.utils.CompletionCallback;

public interface SytaTorPostFile
{
	CompletionCallback.TaskCompletionData post(long convid, PostedFile[] posted, CompletionCallback callback) throws Exception;	
}
