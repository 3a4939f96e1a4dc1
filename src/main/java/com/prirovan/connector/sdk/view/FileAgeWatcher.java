/*
 * Text watcher for the file-age field of LogSettingsView; it forwards each edit as an int to the
 * view's listener, with an empty field giving 0.
 */
package com.prirovan.connector.sdk.view;

import android.text.Editable;

class FileAgeWatcher extends LogSettingsView.EmptyTextWatcher {

   final LogSettingsView view;

   FileAgeWatcher(LogSettingsView view) {
      // EmptyTextWatcher is an inner class and needs its enclosing view
      view.super();
      this.view = view;
   }

   @Override
   public void afterTextChanged(Editable editable) {
      super.afterTextChanged(editable);
      if(view.listener != null) {
         view.listener.onLogFilesAgeDaysChanged(view.parseNumber(editable));
      }

   }
}
