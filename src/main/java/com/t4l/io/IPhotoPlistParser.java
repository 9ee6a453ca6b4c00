/*
 * Narrows the keys a plist parser accepts to a fixed list of names plus keys made only of digits.
 */
package com.t4l.io;

import com.t4l.xml.PlistParser;

class IPhotoPlistParser extends PlistParser {
  @Override
  protected boolean supportsKey(String key) {
    // A key passes when it matches one stored name character for character with equal length; case
    // matters, so "caption" fails while "Caption" passes.
    char[] chars = key.toCharArray();
    char[][] c = getSupportedArray();
    for(int i = 0; i < c.length; i++) {
      if(chars.length == c[i].length) {
        boolean match = true;
        for(int j = 0; j < c[i].length; j++) {
          if(chars[j] != c[i][j]) {
            match = false;
            break;
          }
        }
        if(match) {
          return true;
        }
      }
    }

    //try to interpret as a number: every character must be a digit
    boolean isNum = chars.length > 0;
    // An empty key is not a number and fails; "1234" passes, while "12a" fails at its third
    // character.
    for(int i = 0; i < chars.length; i++) {
      if(!Character.isDigit(chars[i])) {
        isNum = false;
        break;
      }
    }

    return isNum;
  }
  /**
   * Built on first use and shared by every instance; the array size of 13 must equal the count of
   * names stored below it.
   */
  private static char[][] supportedArray = null;
  private char[][] getSupportedArray() {
    if(supportedArray != null) {
      return supportedArray;
    }

    int i = 0;
    supportedArray = new char[13][];
    supportedArray[i++] = "iPhoto".toCharArray();
    supportedArray[i++] = "Application Version".toCharArray();
    supportedArray[i++] = "Archive Path".toCharArray();
    supportedArray[i++] = "List of Albums".toCharArray();
    supportedArray[i++] = "AlbumName".toCharArray();
    supportedArray[i++] = "Album Type".toCharArray();
    supportedArray[i++] = "KeyList".toCharArray();
    supportedArray[i++] = "Master Image List".toCharArray();
    supportedArray[i++] = "Caption".toCharArray();
    supportedArray[i++] = "Comment".toCharArray();
    supportedArray[i++] = "ImagePath".toCharArray();
    supportedArray[i++] = "ThumbPath".toCharArray();
    supportedArray[i++] = "Master".toCharArray();

    return supportedArray;
  }
}
