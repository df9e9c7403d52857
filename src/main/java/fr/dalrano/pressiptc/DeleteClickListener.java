/*
 * Row delete button handler that asks the management activity to confirm deleting the row's
 * server.
 */
package fr.dalrano.pressiptc;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
	
	/**
	 * Adapter
	 */
	final FTPManagementAdapter adapter;
	
	/**
	 * Holder
	 */
	private final ServerRowHolder holder;
	
	/**
	 * Constructor
	 * 
	 * @param ad	Adapter
	 * @param h		Holder
	 */
	DeleteClickListener(final FTPManagementAdapter ad, final ServerRowHolder h) {
		this.adapter = ad;
		this.holder = h;
	}

	/**
	 * serverId is read at tap time, because getView rewrites it when the row is recycled.
	 */
	public void onClick(final View v) {
		((FTPManagementActivity) this.adapter.activity).confirmDeleteServer(this.holder.serverId);
	}
	
}
