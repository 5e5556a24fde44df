/*
 * Declares one no-argument callback, onAction, that code invokes when an action happens.
 */
package com.tencent.ysdk.shell;

public abstract interface ActionCallback
{
  public abstract void onAction();
}
