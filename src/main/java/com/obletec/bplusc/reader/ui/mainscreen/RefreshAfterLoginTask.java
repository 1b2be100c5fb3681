/*
 * Login task run after a user switch on the recommend tab; it refreshes the page through the menu
 * listener.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import com.obletec.bplusc.login.LoginTask;

class RefreshAfterLoginTask extends LoginTask
{
	final MenuClickListener owner;

	RefreshAfterLoginTask(MenuClickListener menuClickListener)
	{
		super();
		this.owner = menuClickListener;
	}
	
	@Override
	public void execute()
	{
		owner.page.refresh();
	}
}
