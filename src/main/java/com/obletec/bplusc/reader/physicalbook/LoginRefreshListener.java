/*
 * A login callback whose execute reloads the shopping cart through ShoppingCartPanel.refresh.
 */
package com.obletec.bplusc.reader.physicalbook;

import com.obletec.bplusc.login.LoginCallback2;

class LoginRefreshListener extends LoginCallback2 {
  final ShoppingCartPanel owner;

  LoginRefreshListener(ShoppingCartPanel panel) {
    owner = panel;
  }
  
  @Override
  public void execute() {
    owner.refresh();
  }
}
