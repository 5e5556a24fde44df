/*
 * Sets the bitmap that a finished IconDownloadTask stored in the cache onto that task's view.
 */
package com.tencent.ysdk.shell.framework;

class IconApplyTask implements Runnable {
    final IconDownloadTask task;
    
    IconApplyTask(IconDownloadTask task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        task.view.setImageBitmap(task.iconCache.bitmap);
    }
}
