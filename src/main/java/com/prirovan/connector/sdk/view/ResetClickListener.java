/*
 * Click listener for the log settings reset button; it notifies the view's listener, when one is
 * set.
 */
package com.prirovan.connector.sdk.view;

import android.view.View;

class ResetClickListener implements View.OnClickListener {

   final LogSettingsView view;

   ResetClickListener(LogSettingsView view) {
      this.view = view;
   }

   @Override
   public void onClick(View clickedView) {
      if(view.listener != null) {
         view.listener.onResetLogSettingsClicked();
      }

   }
}
