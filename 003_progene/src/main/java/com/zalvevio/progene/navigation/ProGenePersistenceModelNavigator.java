package com.zalvevio.progene.navigation;

import com.zalvevio.plugins.persistencemodelnavigator.PersistenceModelNavigator;

/**
 * Persistence model navigator for ProGene, based on the
 * {@link PersistenceModelNavigator} implementation.
 */
public class ProGenePersistenceModelNavigator
extends PersistenceModelNavigator
{
  public static final String PLUGIN_GROUP;
  public static boolean pluginFlag;
static{
  PLUGIN_GROUP=decode("");
}

  /**
   * Decodes a string that is stored in encoded form.
   */
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 73;
          break;
        case 1:
          key = 91;
          break;
        case 2:
          key = 13;
          break;
        case 3:
          key = 44;
          break;
        default:
          key = 120;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * Always returns true.
   */
  protected boolean usesPersistence()
  {
    return true;
  }
}
