/*
 * Click listener that ViewModeSwitchLayout sets on its content view, keeping that owning layout in
 * owner.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.view.View;

class ContentClickListener implements View.OnClickListener
{
   final ViewModeSwitchLayout owner;

   ContentClickListener(ViewModeSwitchLayout owner)
   {
       this.owner = owner;
   }

   @Override
   public void onClick(View view)
   {
   }
}
