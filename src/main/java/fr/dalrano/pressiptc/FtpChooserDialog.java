/*
 * Dialog fragment that lets the user pick one FTP server from a single-choice list filled
 * asynchronously. onAttach creates the adapter and takes the host activity as FtpChooserListener,
 * onCreate starts loader 0, and onCreateDialog reads the preselected ID from the ftpServerId
 * argument. When the loader delivers, updateServerList refills the adapter, checks the row whose
 * ID equals selectedId and hides the title's progress bar. Taps go through ServerSelectListener
 * into selectItem, and the OK and Cancel buttons report to the listener, which reads the choice
 * through getSelectedId and getSelectedServer.
 */
package fr.dalrano.pressiptc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import java.util.List;

public class FtpChooserDialog extends DialogFragment implements LoaderManager.LoaderCallbacks {
    
    /**
     * Server adapter
     */
    private FTPServerAdapter adapter;
    
    /**
     * Dialog title view
     */
    private View titleView;
    
    /**
     * Selected server
     */
    private long selectedId = -1;
    
    /**
     * Selected server item
     */
    private FTPServer selectedServer = null;
    
    /**
     * Selected index
     */
    int selectedIndex = -1;
    
    /**
     * Listener
     */
    FtpChooserListener listener;
    
    /* (non-Javadoc)
     * @see android.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // The adapter must exist before onCreateDialog binds it and before the loader delivers.
        this.adapter = new FTPServerAdapter(this.getActivity(), true);
        try {
            this.listener = (FtpChooserListener) activity;
        } catch (final ClassCastException e) {
            // A host that does not implement FtpChooserListener fails at attach time instead of at
            // the first button press.
            throw new ClassCastException(activity.toString() + " must implements FTPServerChooseDialogLoaderListener");
        }
    }

    /* (non-Javadoc)
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // initLoader reuses an existing loader with ID 0, so after recreation a list already
        // loaded can be delivered again without a new query.
        this.getLoaderManager().initLoader(0, null, this);
    }

    /* (non-Javadoc)
     * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The arguments must carry ftpServerId; a missing key reads as 0, not -1.
        this.selectedId = this.getArguments().getLong("ftpServerId");
        // With no preselected server (-1) and a none entry in the adapter, row 0 is checked;
        // otherwise nothing is checked until the loaded list matches selectedId.
        if (this.selectedId == -1 && this.adapter.hasNoneEntry()) {
            this.selectedIndex =  0;
        } else {
            this.selectedIndex = -1;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        this.titleView = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_ftpserver_custom_title, null);
        builder.setCustomTitle(this.titleView)
        .setSingleChoiceItems(this.adapter, this.selectedIndex, new ServerSelectListener(this))
        .setPositiveButton(R.string.ok, new ConfirmClickListener(this))
        .setNegativeButton(R.string.cancel, new CancelServerClickListener(this));
        return builder.create();
    }
    
    /**
     * selectedId is reset to -1 first and set again only when the list and the entry exist; in
     * those failing cases selectedServer keeps its previous value. Example: tapping position 2 of
     * a list whose third entry has ID 7 gives selectedIndex 2 and selectedId 7.
     */
    final void selectItem(final int which) {
        this.selectedIndex = which;
        this.selectedId = -1;
        if (this.selectedIndex > -1 && this.adapter != null) {
            List<FTPServer> servers = this.adapter.getServers();
            if (servers != null) {
                FTPServer server = servers.get(this.selectedIndex);
                if (server != null) {
                    this.selectedServer = server;
                    this.selectedId = server.getId();
                }
            }
        }
    }
    
    /**
     * Update server list
     * 
     * @param l		Loader
     * @param data	Server list
     */
    public void updateServerList(final Loader l, final List data) {
        this.adapter.clear();
        this.adapter.setServers(data);
        List<FTPServer> servers = this.adapter.getServers();
        // getServers must return a list here, or size() throws.
        int c = servers.size();
        if (c > 0) {
            FTPServer server;
            for (int i = 0; i < c; i++) {
                server = servers.get(i);
                // Stops at the first entry whose ID equals selectedId, whether that came from the
                // arguments or from the last tap.
                if (server != null && server.getId() == this.selectedId) {
                    this.selectedServer = server;
                    AlertDialog dialog = (AlertDialog) this.getDialog();
                    // Before the dialog exists only selectedServer is set and no row is checked.
                    if (dialog != null) {
                        dialog.getListView().setItemChecked(i, true);
                    }
                    break;
                }
            }
        }
        this.hideProgressBar();
    }
    
    /**
     * Hide progress bar
     */
    private void hideProgressBar() {
        // titleView is set in onCreateDialog, so this needs the dialog to have been built before
        // the loader finishes.
        ProgressBar progBar = (ProgressBar) this.titleView.findViewById(R.id.dialogFTPServerListTitleProgBar);
        if (progBar != null) {
            progBar.setVisibility(View.GONE);
        }
    }
    
    public long getSelectedId() {
        return this.selectedId;
    }
    
    public FTPServer getSelectedServer () {
        return this.selectedServer;
    }

    public void onLoadFinished(final Loader l, final Object data) {
        // The raw LoaderCallbacks type delivers Object, which is cast to a server list here.
        this.updateServerList(l, (List<FTPServer>) data);
    }

    /* (non-Javadoc)
     * @see android.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     */
    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        FTPServerLoader l = new FTPServerLoader(this.getActivity());
        l.setSortMode(0);
        return l;
    }

    @Override
    public void onLoaderReset(final Loader l) {
        // Empties the adapter so the list stays blank until the next load.
        this.adapter.clear();
        this.adapter.setServers(null);
    }
}
