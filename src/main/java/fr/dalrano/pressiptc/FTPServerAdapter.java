/*
 * Supplies list rows naming FTPServer entries, optionally preceded by a "none" entry with id -1.
 * setServers fills both the ArrayAdapter's own items and a parallel servers list, and getView
 * reads names from that parallel list by position. Both lists therefore need the same order and
 * length.
 */
package fr.dalrano.pressiptc;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FTPServerAdapter extends ArrayAdapter
{
    private Activity activity;
    private boolean showNoneEntry = false;
    private List servers;

    public FTPServerAdapter(Activity activity, boolean showNoneEntry)
    {
        super(activity, R.layout.dialog_ftpserver_list_row);
        this.activity = activity;
        this.showNoneEntry = showNoneEntry;
    }
    
    public void setServers(List servers)
    {
    	// Both lists are reset on every call. A null argument leaves the adapter empty, and then
    	// no none entry is added either.
    	this.servers = new ArrayList();
    	
    	super.clear();
    	
    	if (servers != null)
    	{
        	if (showNoneEntry)
        	{
        		// The none entry is added first, so position 0 is that entry in both lists.
        		FTPServer none = new FTPServer(this.activity, -1L, this.activity.getResources().getString(R.string.none));
        		super.add(none);
        		this.servers.add(none);
        	}
        	
    		super.addAll(servers);
    		
    		this.servers.addAll(servers);
    	}
    }

    public boolean hasNoneEntry()
    {
    	return this.showNoneEntry;
    }
    
    public List getServers()
    {
    	return this.servers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // A recycled row is reused as is; only its text is replaced below.
            convertView = activity.getLayoutInflater().inflate(R.layout.dialog_template_list_row, null);
        }

        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);

        // fill data
        FTPServer currentFTPServer = (FTPServer) servers.get(position);
        // A null server or a null name shows an empty row instead of failing.
        textView.setText((currentFTPServer != null) && (currentFTPServer.getName() != null) ? currentFTPServer.getName() : "");

        return convertView;
    }
}
