package sytator.utils;

import com.vaultagemedia.io.CompletionCallback_SubtaskTracking;

import sytator.client.SytaTorActionResult;

/**
 * A callback providing feedback from a long running task.
 */

public interface CompletionCallback
{
   /**
    * Triggered when a task starts, makes progress or ends.
    * @param data information on the task.
    * @throws Exception
    */
   public void receiveEvent(TaskCompletionData data) throws Exception;
   
   /**
    * Receive the result of a subtask.
    * @param subtaskID the ID of the subtask.
    * @param result associated result of the subtask.
    */
   public void onSubtaskCompletion(int subtaskID,SytaTorActionResult result);
   
   /**
    * Describe completion of a particular task. Tasks are broken up into subtasks. There is a sequencing of these subtasks
    * and an anticipated over all size, so as to enable accurate reporting on downloads, etc.
    *
    */
   public final static class TaskCompletionData 
   {
      /**
       * When null, every event is skipped and the tracker only keeps counts.
       */
      private final CompletionCallback callback;
      /**
       * An estimate used only for the time-remaining figure; the percent figures come from subtask
       * counts instead.
       */
      private final long totalBatchSize;
      
      private int currentSubtaskID;
      private int numberOfSubtasks;
      private double fractionSubtask;
      
      private long subtaskTimeStarted;
      /**
       * Taken when this object is built, so elapsed time and throughput include any setup before
       * the first subtask.
       */
      private final long batchStartTime = System.currentTimeMillis();
      private long currentTotalBatch;
      
      
      /**
       * Create a listener for a particular task.
       * @param callback the mechanism receiving events, if NULL this is no-operation.
       * @param numberOfSubtasks
       * @param totalBatchSize provide a good estimate of the bytes to be transferred, in order to properly convey the percent complete and time required.
       */
      public TaskCompletionData(CompletionCallback callback,int numberOfSubtasks,long totalBatchSize)
      {
         this.totalBatchSize = totalBatchSize;
         this.callback = callback;
         this.numberOfSubtasks = numberOfSubtasks;
         // A count of zero or less becomes 1, so getFractionTotal never divides by zero.
         if (this.numberOfSubtasks<1)
            this.numberOfSubtasks = 1;
      }
      
      /**
       * Create a tracker that forwards events to the parent.
       * @param subtaskId 1 to n representing the number of subtasks
       * @param size provides the number of bytes in this subtask.
       * @return a class that provides state back to this item.
       * @throws Exception
       */
      public SubtaskTracking createSubtaskTracking(int subtaskId,long size) throws Exception
      {
         // The new subtask's ID, start time and zero fraction are set before the event fires, so
         // the callback sees the subtask that is starting. An exception from the callback reaches
         // the caller and no tracker is returned.
         this.currentSubtaskID = subtaskId;
         this.subtaskTimeStarted = System.currentTimeMillis();
         this.fractionSubtask = 0;
         
         if (callback!=null)
            callback.receiveEvent(this);
         
         return new SubtaskTracking(this,subtaskId,size);
      }
      
      /**
       * Triggered when everything is completed.
       */
      public void ended()
      {
         // Exceptions from the callback are dropped here, so reporting the end of a task cannot
         // make it fail.
         if (callback!=null)
            try {
               callback.receiveEvent(this);
            } catch (Exception e) {}
      }
      
      /**
       * Fires an event for a particular progress event.
       * @param fractionSubtask equals 1 if task is complete.
       * @throws Exception is thrown to the caller. Can be used as a mechanism to stop a task (ignore errors in the console).
       */
      private void fireSubtaskProgressEvent(double fractionSubtask) throws Exception
      {
         // Only values above 1 are capped. progress() already keeps the subtask count from going
         // below zero.
         this.fractionSubtask = fractionSubtask;
         if (this.fractionSubtask>=1.0)
            this.fractionSubtask = 1.0;
         // An exception thrown by the callback goes back through progress() to the code doing the
         // transfer, which is how a task can be stopped.
         if (callback!=null)
            callback.receiveEvent(this);
      }
      
      //For current subtask.
      /**
       * @return a number of represented the subtask currently active between (inclusive) 1 and N.
       */
      public int getSubtaskID()
      {
         return currentSubtaskID;
      }
      
      /**
       * @return the number of subtasks.
       */
      public int getNumberOfSubtasks()
      {
         return numberOfSubtasks;
      }
      
      /**
       * @return the fraction complete of the current subtask between 0 to 1.0.
       */
      public double getFractionCurrentSubtask()
      {
         return fractionSubtask;
      }
      
      /**
       * @return the percent complete of the current subtask in the range of 0 to 100.
       */
      public int getPercentCurrentSubtask()
      {
         // Math.rint rounds half to even, so a fraction of 0.125 gives 12, not 13.
         return (int)Math.rint(getFractionCurrentSubtask()*100);
      }
      
      /**
       * @return the number of millis remaining in the current subtask, at the rate so far; 0 while
       * nothing is done.
       */
      public long getSubtaskTimeRemaining()
      {
         if (fractionSubtask<=0)
            return 0;
         return (long)((1-fractionSubtask)/fractionSubtask*(System.currentTimeMillis()-subtaskTimeStarted));
      }
      
      /**
       * @return the number of millis that the current subtask has been active.
       */
      public long getSubtaskTimeActive()
      {
         return (System.currentTimeMillis()-subtaskTimeStarted);
      }
      
      
      //In terms of the total now.
      /**
       * @return the total percent completed of all tasks between 0 to 1.0.
       */
      public double getFractionTotal()
      {
         // Each subtask counts as an equal share, whatever its byte size. With 4 subtasks, subtask
         // 3 at 0.5 gives (2 + 0.5) * 0.25 = 0.625.
         double percentOfWholeTask = 1.0/numberOfSubtasks;
         return (currentSubtaskID-1+fractionSubtask)*percentOfWholeTask; 
      }
      
      /**
       * @return the total percent completed of all subtasks in the range of 0 to 100.
       */
      public int getPercentTotal()
      {
         return (int)Math.rint(getFractionTotal()*100);
      }
      
      /**
       * @return the approximate millis remaining to complete of all subtasks.
       */
      public long getTotalTimeRemaining()
      {
         // Whole-second arithmetic: 2500 bytes left at 1000 bytes/s gives 2 * 1000 = 2000 ms. The
         // result is 0 while the throughput is still 0.
         long totalSizeRemaining = totalBatchSize-currentTotalBatch;
         if (getBytesPerSecond()>0)
            return (totalSizeRemaining/getBytesPerSecond())*1000;
         return 0;
      }
      
      /**
       * @return the number of millis that all subtasks have been active.
       */
      public long getTimeActiveMillis()
      {
         return (System.currentTimeMillis()-this.batchStartTime);
      }
      
      /**
       * @return the approximate throughput of all subtasks.
       */
      public int getBytesPerSecond()
      {
         // Partial seconds are dropped, so throughput stays 0 during the first second. 5000 bytes
         // after 2.9 s gives 5000 / 2 = 2500.
         int seconds = (int)(getTimeActiveMillis()/1000);
         return (int)((seconds==0)? 0 : (currentTotalBatch/seconds));
      }
   }//end of class.
   
   /**
    * The class referenced from a parent. This enables updating the progress of a single subtask.
    *
    */
   public static class SubtaskTracking implements CompletionCallback_SubtaskTracking
   {
      private final TaskCompletionData parent;
      private final long totalSize;
      private long currentTotal;
      
      public final int ID;
      
      /**
       * A size below 1 becomes 1, so the fraction in progress() never divides by zero. For a
       * zero-size subtask any progress shows as complete.
       */
      private SubtaskTracking(TaskCompletionData parent,int subtaskId,long size) throws Exception
      {
         this.parent = parent;
         this.ID = subtaskId;
         this.totalSize = (size<1)?1 : size;
      }

      /**
       * Resets the shared subtask fraction and this subtask's count, but not the batch byte total.
       */
      public void started()
      {
         parent.fractionSubtask = 0;
         this.currentTotal = 0;
      }
      
      public void progress(long amount) throws Exception
      {
         // The batch total takes the raw amount before the clamp below. A negative amount lowers
         // the batch total by its full value, while the subtask count stops at 0.
         this.currentTotal +=amount;
         parent.currentTotalBatch +=amount;
         if (currentTotal<0)
            currentTotal = 0;
         // For example, 300 of 1200 bytes gives 0.25.
         parent.fireSubtaskProgressEvent((double)currentTotal/totalSize);
      }
      
      /**
       * Marks the subtask complete without firing receiveEvent. Only onSubtaskCompletion is
       * called, and only when a callback exists.
       */
      public void ended(SytaTorActionResult result)
      {
         this.currentTotal = this.totalSize;
         parent.fractionSubtask = 1.0;
         
         if (parent.callback!=null)
            parent.callback.onSubtaskCompletion(ID,result);
      }
   }
   
   
}
