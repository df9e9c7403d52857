/*
 * Backs the server management list. setServers replaces both the adapter's own items and a
 * separate list field, and getView builds or recycles a row, fills it with the server's name and a
 * long date-time stamp, and stores the server ID in the row's holder. The edit and delete buttons
 * get their listeners once, when the row is inflated, and find the current server through that
 * holder.
 */
package fr.dalrano.pressiptc;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class FTPManagementAdapter extends ArrayAdapter<FTPServer>{
	
	/**
	 * Activity
	 */
	Activity activity;
	
	private List<FTPServer> servers;

    public FTPManagementAdapter(final Activity a) {
		super(a, R.layout.ftp_management_row);
		
		this.activity = a;
	}
    
	/**
	 * Must be called before rows are drawn, since getView reads the servers field, not the
	 * adapter's items; null leaves the adapter empty.
	 */
	public void setServers (final List<FTPServer> s) {
        this.servers = s;
        super.clear();
        if (this.servers != null) {
            super.addAll(this.servers);
        }
    }
	
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Listeners are bound only on first inflation; a recycled row keeps its holder and only
        // its serverId and texts change.
        if (convertView == null) {
			LayoutInflater inflater = this.activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.ftp_management_row, null);

			ServerRowHolder holder = new ServerRowHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.ftpLabel);
			holder.detailView = (TextView) convertView.findViewById(R.id.ftpDate);
			holder.editButton = (ImageButton) convertView.findViewById(R.id.ftpEditBtn);
			holder.deleteButton = (ImageButton) convertView.findViewById(R.id.ftpDeleteBtn);
			
			holder.editButton.setOnClickListener(new EditClickListener(this, holder));
	        holder.deleteButton.setOnClickListener(new DeleteClickListener(this, holder));
			
			convertView.setTag(holder);
		}
        
        ServerRowHolder holder = (ServerRowHolder) convertView.getTag();
        FTPServer server = this.servers.get(position);
        
        // Set server ID to view holder
        holder.serverId = server.getId();
        
        // Server name
        String name = server.getName();
        if (name == null) {
        	name = "";
        }
        holder.nameView.setText(name);
        
        // Date
		Date date = new Date(server.getTimestamp());
        // Uses the activity's current locale; Date reads the timestamp as milliseconds since the
        // epoch.
        DateFormat dfmt = java.text.DateFormat.getDateTimeInstance(
                java.text.DateFormat.LONG, java.text.DateFormat.LONG, this.activity.getResources().getConfiguration().locale);
		holder.detailView.setText(dfmt.format(date));
        
        return convertView;
    }
}
