/*
 * Marks the shared BindPaymentNumber as canceled when the cancel callback fires, by setting its
 * canceled flag; nothing else is undone here.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.view.CancelListener;

class BindPaymentCancelListener implements CancelListener{

    final BindPaymentNumber bindPaymentNumber;

    BindPaymentCancelListener(BindPaymentNumber bindPaymentNumber){
        this.bindPaymentNumber = bindPaymentNumber;
    }
  
    @Override
    public void cancel() {
        bindPaymentNumber.canceled = true;     
    }

}
