/*
 * Handles backup (what 102) and sync (what 103) responses for a BookshelfSync and drives the paged
 * upload and download. A response whose request batch id differs from the sync object's current
 * batchId is dropped, so replies from an earlier run are ignored. Every accepted status is logged.
 * Error statuses end the run with a toast, a service-closed callback or a login retry. On success,
 * a backup sends its next page and a sync handles the page and then fetches the next one or
 * finishes.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.nativerequest.bakCloudBookShelf;
import com.obletec.bplusc.presenter.nativerequest.syncCloudBookShelf;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.TrackLogger;
import com.beldetix.client.R;

import java.util.List;

class LocalBookShelfResultHandler extends Handler {
	final BookshelfSync bookShelf;

	LocalBookShelfResultHandler(BookshelfSync bookShelf) {
		this.bookShelf = bookShelf;
	}
	
	public void handleMessage(Message message) {
		int status = message.arg1;
		int responseType = message.what;
		// Stays 0 for any other what value, so such messages pass the check below only when
		// batchId is also 0.
		long respBatchId = 0;
		
		if (responseType == 102) {
    	    Bundle bundle = message.getData();
    	    bakCloudBookShelf reqInfo = (bakCloudBookShelf)bundle.getSerializable("reqInfo");
    	    respBatchId = reqInfo.getBatchId();
    	}
		else if (responseType == 103) {
    	    Bundle bundle = message.getData();
    	    syncCloudBookShelf reqInfo = (syncCloudBookShelf)bundle.getSerializable("reqInfo");
    	    respBatchId = reqInfo.getBatchId();
		}
		
		// Drops replies from an earlier batch, such as one cancelled or restarted, so they cannot
		// move the current run's paging.
		if (respBatchId != bookShelf.batchId)
		    return;

		String errCode1 = ModuleCodes.moduleCode01 + (ModuleCodes.errorBase1 + 5);
		TrackLogger.getInstance().debug(bookShelf.context, new ErrorInfo("Service", errCode1, null), null, String.valueOf(status));	
		
		switch (status) {
		case 0:
            break;

		// Counts as success only for what 24. Every other request type falls through into default
		// and is treated as an error.
		case 2022:
            if (responseType == 24) {
                break;
            }
			
		// Any other status ends a backup or sync with a network-error toast and the matching fail
		// call; other request types just stop here.
		default:
            if (responseType == 102) {
                Toast.makeText(bookShelf.context, bookShelf.context.getResources()
                        .getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
				bookShelf.onBackupFail();
                return;
            }
            else if (responseType == 103) {
                Toast.makeText(bookShelf.context, bookShelf.context.getResources()
                        .getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
				bookShelf.onSyncFail();
                return;
            }
            return;

		// Service-side closure of the backup feature: the callback is told, and the backup state
		// is reset without a fail call.
		case 3233:
            Toast.makeText(bookShelf.context, bookShelf.context.getResources().getString(R.string.local_bookshelf_bak_close),
                    Toast.LENGTH_SHORT).show();
            
            if (bookShelf.callback != null) {
                bookShelf.callback.onBackupClosed();
            }
            
            bookShelf.resetBackupState();
			return;

		case 3234:
			Toast.makeText(bookShelf.context, bookShelf.context.getResources().getString(R.string.local_bookshelf_sync_close),
					Toast.LENGTH_SHORT).show();
            
            if (bookShelf.callback != null) {
                bookShelf.callback.onSyncClosed();
            }
            
            bookShelf.resetSyncState();
			return;

		// A session error leads to a login prompt whose LoginRetryCallback restarts the run. The
		// prompt is only created when dismissStaleDialogs() returns false.
		case 7071:
            if (!SessionErrorDialog.dismissStaleDialogs(bookShelf.context)) {
                final SessionErrorDialog errorDialog = new SessionErrorDialog(bookShelf.context);
                errorDialog.handleSessionError(true, "7071",
                        new LoginRetryCallback(this));
            }
            return;
		}
		
		switch (responseType)
		{
        case 102:
        {
    		// Type 1 uploads the online list first and then the download list. When pageIndex
    		// reaches totalPages the online pages are done. Paging is then reset and the first
    		// download page is sent, or the backup succeeds when there are no downloads.
    		if (bookShelf.operationType == 1) {
    			if (bookShelf.pageIndex == bookShelf.totalPages) {
    				if (bookShelf.hasDownloadItems()) {
                        bookShelf.pageIndex = 0;
                        bookShelf.totalPages = -1;
    				    List bookList;
    				    
    				    try {
                            bookList = bookShelf
                                    .getCurrentPage(bookShelf.downloadList);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            bookShelf.onBackupFail();
                            // Leaves the switch after reporting failure, so no further page is
                            // sent.
                            break;
                        }
                        
                        boolean isLastPage = bookShelf.isLastPage();
                        bookShelf.sendDownloadPage(bookList, isLastPage);
    				}
    				else {
                        bookShelf.onBackupSuccess();
    				}
    			}
    			else {
                    List bookList;
                    
                    try {
                        bookList = bookShelf.getCurrentPage(bookShelf.onlineList);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        bookShelf.onBackupFail();
                        break;
                    }
                    
                    // An online page is marked last only if no download pages are going to follow
                    // it.
                    boolean isLastPage = (bookShelf.isLastPage() && !bookShelf.hasDownloadItems());
                    bookShelf.sendBackupPage(bookList, isLastPage);
    			}
    		}
    		else if (bookShelf.operationType == 2) {
    			if (bookShelf.pageIndex == bookShelf.totalPages)
    				bookShelf.onBackupSuccess();
    			else {
                    List bookList;
                    
                    try {
                        bookList = bookShelf.getCurrentPage(bookShelf.downloadList);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        bookShelf.onBackupFail();
                        break;
                    }
                    
                    boolean isLastPage = bookShelf.isLastPage();
                    bookShelf.sendDownloadPage(bookList, isLastPage);
    			}
    		}
        	break;
        }
		
        case 103:
        {
        	ResponseData response = (ResponseData) message.obj;
        	
        	if (bookShelf.syncMode == LocalBookShelfMode.ONLINE) {
        		bookShelf.handleSyncResponse(response);
        	}
        	else {
        		bookShelf.handleDownloadResponse(response);
                
                // Grows by one page of 100 while below the total. For example, starting from 0
                // with totalRecords 250, it reads 100, 200 and then 300, and stays at 300.
                if (bookShelf.syncedCount < bookShelf.totalRecords) {
                    bookShelf.syncedCount += 100;
                }
        	}
        	
            // Progress is reported before the next request is sent, including after the final
            // page.
            if (bookShelf.callback != null) {
                bookShelf.callback.onSyncProgress();
            }
        	
            if (bookShelf.hasMorePages()) {
        	    bookShelf.startDownloadSync();
        	}
        	else {
        	    bookShelf.onSyncSuccess();
        	}
        	
        	break;
        }
        
        default:
            break;
		}
	}
}
