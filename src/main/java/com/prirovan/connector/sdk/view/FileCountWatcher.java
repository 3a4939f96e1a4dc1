/*
 * Text watcher for the file-count field of LogSettingsView; it forwards each edit as an int to the
 * view's listener, with an empty field giving 0.
 */
package com.prirovan.connector.sdk.view;

import android.text.Editable;

class FileCountWatcher extends LogSettingsView.EmptyTextWatcher {

   final LogSettingsView view;

   FileCountWatcher(LogSettingsView view) {
      // EmptyTextWatcher is an inner class and needs its enclosing view
      view.super();
      this.view = view;
   }

   @Override
   public void afterTextChanged(Editable editable) {
      super.afterTextChanged(editable);
      if(view.listener != null) {
         view.listener.onLogFilesCountChanged(view.parseNumber(editable));
      }

   }
}
