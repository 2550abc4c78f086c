/*
 * Holds one static list with a single string, built once; getActionItems returns that same list,
 * so every caller shares it and sees any change made to it.
 */
package com.quarivo.mobilepro.dap;

import java.util.ArrayList;

public abstract class DapActionItems {
  private static final ArrayList actionItems;

  static {
    actionItems = kotlin.collections.CollectionsKt.arrayListOf(new String[]{"MultipleActionItem"});
  }

  public static final ArrayList getActionItems() {
    return actionItems;
  }
}
