/*
 * Hosts a full-screen FascicleManagerView for the single DownloadData passed in the launching
 * Intent under the "DownloadData" key. onCreate reads that extra, builds the view and sets it as
 * the content. Later lifecycle and context-menu callbacks are handed to the view before the
 * superclass runs, so the view must already exist when they arrive.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.model.DownloadData;

public class FascicleActivity extends CMActivity
{
    private FascicleManagerView fascicleView;
    private DownloadData downloadData;
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The view handles the chosen item first; the value returned is whatever the superclass
        // reports.
        this.fascicleView.onContextItemSelected(item);
        return super.onContextItemSelected(item);
    }
    
    private void createView()
    {
        fascicleView = new FascicleManagerView(this, downloadData);
    }
    
    private void loadDownloadData() 
    {
        downloadData = (DownloadData)getIntent().getSerializableExtra("DownloadData");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {        
        super.onCreate(savedInstanceState);
        //取消标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must run before createView, because the view is constructed with downloadData.
        loadDownloadData();
        createView();
        this.setContentView(fascicleView);
    }
    
    @Override
    protected void onRestart()
    {
        fascicleView.onRestart();
        super.onRestart();        
    }
    
    @Override
    protected void onResume()
    {
        fascicleView.onResume();
        super.onResume();        
    }

    @Override
    protected void onStop()
    {
        fascicleView.onStop();
        super.onStop();
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        fascicleView.onCreateContextMenu(menu, v, menuInfo);
        super.onCreateContextMenu(menu, v, menuInfo);
        
    }
    
    @Override
    protected void onDestroy()
    {
        fascicleView.onDestroy();
        super.onDestroy();
    }

}
