/*
 * Reports completion counts for two kinds of task, or a failure code with a message.
 */
package com.tencent.ysdk.shell;

public interface TaskListener {
   void onOldDataTaskDone(int count);

   void onTaskFailed(int code, String message);

   void onDeflateTaskDone(int count);
}
