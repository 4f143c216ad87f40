/*
 * Callback that receives a status string and a result string when a web flow ends.
 */
package com.callaro.gppwebview;

public interface GppWebViewComplete {
   void webViewCompleteReceived(String status, String result);
}
