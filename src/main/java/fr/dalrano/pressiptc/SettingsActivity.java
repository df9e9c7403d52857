/*
 * Edits the settings of one Shooting object through a screen of checkboxes, text fields, chooser
 * dialogs and child activities, and saves them to the Shooting whenever they change. onCreate
 * takes the Shooting from the launching intent, or reloads it by the last remembered id, then
 * binds the views and attaches listeners. onResume fills the views from the Shooting while
 * loadingSettings is raised, and lowers the flag afterwards. handleSettings copies the view values
 * back into the Shooting and saves it; dialog callbacks and child-activity results call it after
 * updating fields. The IPTC set is kept in iptcSet between these steps and is only written to the
 * Shooting by handleSettings.
 */
package fr.dalrano.pressiptc;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Receives both the template chooser callbacks and the FTP chooser callbacks, so each dialog
 * reports its result directly to this activity.
 */
public class SettingsActivity extends Activity 
implements IptcSetTemplateChooseListener, FtpChooserListener {
	private final static String DEBUG_TAG = "SettingsActivity";
	
	private final static String SAVED_INSTANCE_TEMPLATE_ID = "settingsLastTemplateId";
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
	 * three child activities apart.
	 */
	private final static int CHOOSE_DIR_REQUEST = 1;
	private final static int SELECT_IPTC_REQUEST = 2;
	private final static int FILL_IPTC_REQUEST = 3;
	
	/**
	 * While true, handleSettings neither copies nor saves anything. The listeners are attached in
	 * onCreate, before onResume runs loadSettings, so the setChecked calls made during loading
	 * fire them.
	 */
	private boolean loadingSettings;
	
	Shooting shooting;
	
	private IptcSet iptcSet;

	private TextView dirInputText;
	private CheckBox imgNameReplaceCheckBox;
	LinearLayout imgNameBlock;
	EditText imgReplacementNameEdit;
	TextView imgNamePreviewText;
	
	private CheckBox useTemplateCheckBox;
	LinearLayout chooseTemplateBlock;
	/**
	 * Template id chosen in this screen, written to and read back from the saved instance state so
	 * it survives recreation.
	 */
	long lastTemplateId = -1;
	TextView templateNameText;
	
	private CheckBox writeIptcCheckBox;
	LinearLayout iptcParamBlock;
	
	private CheckBox ftpSendCheckBox;
	private TextView ftpServerNameText;
	LinearLayout ftpParamBlock;
	
	private CheckBox deleteTransferredCheckBox;
	LinearLayout keepThumbnailsContainer;
	CheckBox keepThumbnailsCheckBox;
	
	private CheckBox accessPointCheckBox;
	
	private CheckBox addGpsLocationCheckBox;
	LinearLayout gpsParamBlock;
	private CheckBox gpsDontWaitCheckBox;
	private RelativeLayout gpsUpdatesToWaitBlock;
	TextView gpsUpdatesToWaitText;
	
	private RelativeLayout gpsUpdatesIntervalBlock;
	TextView gpsUpdateIntervalText;
	
	Handler handler;
	Runnable pendingRunnable;
	
	/**
	 * Static, so it outlives this instance. onCreate uses it to reload the Shooting when the
	 * intent carries none.
	 */
	public static long lastShootingId = -1;
	
	String lastImgName = "";
	
	/**
	 * Builds the sample file name shown in the preview by delegating to ImageMetadata with the
	 * shooting's current count.
	 */
	final String formatImageName(String imageName, long count) {
		return ImageMetadata.buildSequenceName(imageName, count, 5);
	}
	
	/**
	 * Persists the Shooting and reports the outcome. A non-negative save() result counts as
	 * success; any negative result shows the red error toast.
	 */
	private void showSaveToast() {
		Toast toast;
		if(shooting.save() >= 0) {
			// Running service needs a restart to use the new settings
			if(ProcessingService.isServiceRunning(this)) {
				toast = CustomToast.makeResourceToast(this, R.string.settings_saved_restart_service, 
					Toast.LENGTH_LONG, getResources().getColor(R.color.AndGreenLight), -1);
			}
			else {
				toast = CustomToast.makeResourceToast(this, R.string.settings_saved, 
					Toast.LENGTH_SHORT, getResources().getColor(R.color.AndGreenLight), R.drawable.ic_action_accept);
			}
		}
		else {
			toast = CustomToast.makeTextToast(this, getResources().
				getString(R.string.an_error_has_occurred) + "\n" + 
					getResources().getString(R.string.unable_to_save_settings),
						Toast.LENGTH_SHORT, getResources().getColor(R.color.AndRed), R.drawable.ic_action_warning);
		}
		
		// Every branch assigns a toast, but the check still guards against a factory returning
		// null.
		if(toast != null) {
			toast.setGravity(Gravity.TOP, 0, 0);
			toast.show();
		}
	}
	
	private void bindViews() {
		// Image directory
		dirInputText = (TextView) findViewById(R.id.imgDirInput);
		// Replace name
		imgNameReplaceCheckBox = (CheckBox) findViewById(R.id.imgNameReplaceCheckbox);
		imgNameBlock = (LinearLayout) findViewById(R.id.imgNameBlock);
		imgReplacementNameEdit = (EditText) findViewById(R.id.imgReplacementName);
		imgNamePreviewText = (TextView) findViewById(R.id.imgNamePreview);
		// Use template
		useTemplateCheckBox = (CheckBox) findViewById(R.id.useTemplateCheckbox);
		chooseTemplateBlock = (LinearLayout) findViewById(R.id.chooseTemplateBlock);
		templateNameText = (TextView) findViewById(R.id.templateName);
		// FTP server
		ftpServerNameText = (TextView) findViewById(R.id.ftpServerName);
		// Delete transferred
		deleteTransferredCheckBox = (CheckBox) findViewById(R.id.deleteTranferredCheckbox);
		keepThumbnailsContainer = (LinearLayout) findViewById(R.id.keepThumbnailsCtnr);
		keepThumbnailsCheckBox = (CheckBox) findViewById(R.id.keepThumbnailsCheckbox);
		// IPTC parameters block
		iptcParamBlock = (LinearLayout) findViewById(R.id.iptcParamBlock);
		// IPTC write
		writeIptcCheckBox = (CheckBox) findViewById(R.id.writeIptcCheckbox);
		// FTP parameters block
		ftpParamBlock = (LinearLayout) findViewById(R.id.ftpParamBlock);
		// FTP send
		ftpSendCheckBox = (CheckBox) findViewById(R.id.ftpSendCheckbox);
		accessPointCheckBox = (CheckBox) findViewById(R.id.accessPointCheckbox);
		// GPS
		addGpsLocationCheckBox = (CheckBox) findViewById(R.id.addGPSLocationCheckbox);
		// GPS parameters block
		gpsParamBlock = (LinearLayout) findViewById(R.id.gpsParamBlock);
		// GPS no wait
		gpsDontWaitCheckBox = (CheckBox) findViewById(R.id.gpsDontWait);
		// GPS updates to wait
		gpsUpdatesToWaitBlock = (RelativeLayout) findViewById(R.id.gpsUpdatesToWaitBlock);
		gpsUpdatesToWaitText = (TextView) findViewById(R.id.gpsUpdatesToWait);
		// Placeholder texts, replaced by the Shooting's stored GPS values when loadSettings runs.
		gpsUpdatesToWaitText.setText("2");
		// GPS update interval
		gpsUpdatesIntervalBlock = (RelativeLayout) findViewById(R.id.gpsUpdatesIntervalBlock);
		gpsUpdateIntervalText = (TextView) findViewById(R.id.gpsUpdateInterval);
		gpsUpdateIntervalText.setText("15");
	}
	
	private void setListeners() {
		// Each listener gets this activity so it can reach the shared views and the Shooting.
		writeIptcCheckBox.setOnCheckedChangeListener(new WriteIptcToggleListener(SettingsActivity.this));
		
		useTemplateCheckBox.setOnCheckedChangeListener(new UseTemplateToggleListener(SettingsActivity.this));
		
		imgNameReplaceCheckBox.setOnCheckedChangeListener(new FilenameToggleListener(SettingsActivity.this));
		
		imgReplacementNameEdit.addTextChangedListener(new FilenamePreviewWatcher(SettingsActivity.this));
		
		// FTP
		ftpSendCheckBox.setOnCheckedChangeListener(new FtpSendToggleListener(SettingsActivity.this));
		
		// Delete transferred
		deleteTransferredCheckBox.setOnCheckedChangeListener(new DeleteTransferredToggleListener(SettingsActivity.this));
		
		// Keep thumbnails
		keepThumbnailsCheckBox.setOnCheckedChangeListener(new KeepThumbnailsToggleListener(SettingsActivity.this));
		
		// FTP
		accessPointCheckBox.setOnCheckedChangeListener(new AccessPointToggleListener(SettingsActivity.this));
		
		// Location
		addGpsLocationCheckBox.setOnCheckedChangeListener(new AddGpsToggleListener(SettingsActivity.this));
		
		gpsDontWaitCheckBox.setOnCheckedChangeListener(new GpsDontWaitToggleListener(SettingsActivity.this));
		
		// These two rows are clickable blocks rather than checkboxes, so they get click listeners
		// that edit the GPS values.
		gpsUpdatesToWaitBlock.setOnClickListener(new LocationUpdatesEditListener(SettingsActivity.this));
		gpsUpdatesIntervalBlock.setOnClickListener(new TimeBetweenUpdatesEditListener(SettingsActivity.this));
	}
	
	private void loadSettings() {
		loadingSettings = true;

		// Image directory
		dirInputText.setText(shooting.getImgPath());
		
		// Replace name
		if(shooting.getImgName() != null && shooting.getImgName().length() > 0) {
			imgNameReplaceCheckBox.setChecked(true);
			imgReplacementNameEdit.setText(shooting.getImgName());
			imgNamePreviewText.setText(getResources().getString(R.string.abbr_example) + " : " +
					formatImageName(shooting.getImgName()+".jpg", shooting.getCount()));
		}
		
		// IPTC
		if(iptcSet == null && shooting.getIptcSet() != null) {
			iptcSet = shooting.getIptcSet();
		}
		
		// IPTC writing
		if(shooting.isWriteIptc()) {
			writeIptcCheckBox.setChecked(true);
		}
		else {
			writeIptcCheckBox.setChecked(false);
			iptcParamBlock.setVisibility(View.GONE);
		}

		// Use template
		if(shooting.getTemplateId() > 0) {
			IptcSetTemplate template = new IptcSetTemplate(this);
			if(template.loadById(shooting.getTemplateId())) {
				templateNameText.setText(template.getName());
				if(iptcSet != null) {
					iptcSet.merge(template.getIptcSet(), false, false);
				}
				else {
					iptcSet = template.getIptcSet();
				}
			}
			useTemplateCheckBox.setChecked(true);
		}
		else {
			useTemplateCheckBox.setChecked(false);
		}
		
		// FTP
		if(shooting.getFtpServerId() > 0) {
			FTPServer ftpServer = new FTPServer(this);
			if(ftpServer.loadById(shooting.getFtpServerId())) {
				ftpServerNameText.setText(ftpServer.getName());
			}
		}		
		if(shooting.isSendToFtp()) {
			ftpSendCheckBox.setChecked(true);
		}
		else {
			ftpSendCheckBox.setChecked(false);
			ftpParamBlock.setVisibility(View.GONE);
		}
		
		// Location
		if(shooting.isAddGps()) {
			addGpsLocationCheckBox.setChecked(true);
		}
		else {
			addGpsLocationCheckBox.setChecked(false);
			gpsParamBlock.setVisibility(View.GONE);
		}
		// The checkbox states the opposite of isWaitGps, so it is inverted here and again in
		// handleSettings.
		gpsDontWaitCheckBox.setChecked(!shooting.isWaitGps());
		gpsUpdatesToWaitText.setText(""+shooting.getGpsUpdates());
		gpsUpdateIntervalText.setText(""+shooting.getGpsInterval());
		
		accessPointCheckBox.setChecked(shooting.isCheckAccessPoint());
		deleteTransferredCheckBox.setChecked(shooting.isDeleteTransferred());
		keepThumbnailsCheckBox.setChecked(shooting.isKeepThumbnail());
		// The thumbnails option is only shown when delete-transferred is on.
		keepThumbnailsContainer.setVisibility(shooting.isDeleteTransferred()? View.VISIBLE : View.GONE);
		
		loadingSettings = true;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }
    
    /**
     * Opens help document
     */
    public void openHelp()
    {
    	Intent intent = new Intent(this, HelpActivity.class);
    	// The extra tells HelpActivity which screen opened it.
    	intent.putExtra("fr.dalrano.pressiptc.HelpActivity.FROM_ACTIVITY", 1);
    	startActivity(intent);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home arrow, enabled in onCreate, simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_settings_help:
    			openHelp();
    			return true;
            default:
                return super.onOptionsItemSelected(item);
        }
	}
	
    @Override
    public void onConfirm(DialogFragment dialog) {
    	FTPServer ftpServer;
    	// A positive id means a server was picked; any other value clears the server to -1.
    	// Settings are saved only when the picked server differs from the current one, so
    	// re-picking the same server does nothing.
    	long ftpId = ((FtpChooserDialog) dialog).getSelectedId();
    	if(ftpId > 0) {
    		ftpServer = ((FtpChooserDialog) dialog).getSelectedServer();
    		if(ftpServer != null) {
	    		if(ftpServer.getId() != shooting.getFtpServerId()) {
	    			shooting.setFtpServerId(ftpServer.getId());
	    			ftpServerNameText.setText(ftpServer.getName());
	    			handleSettings(null);
	    		}
    		}
    		else {
    			// A positive id with no server object is treated as a lookup failure and reported
    			// without changing the settings.
    			Toast toast = CustomToast.makeTextToast(SettingsActivity.this, getResources().
    					getString(R.string.an_error_has_occurred) + "\n" + 
    					getResources().getString(R.string.unable_to_retrieve_ftp_server_id),
    						Toast.LENGTH_SHORT, getResources().getColor(R.color.AndRed), R.drawable.ic_action_warning);
    	    	toast.setGravity(Gravity.TOP, 0, 0);
    	    	toast.show();
    		}
    	}
    	else {
    		shooting.setFtpServerId(-1);
    		ftpServerNameText.setText(null);
    		handleSettings(null);
    	}
	}

	@Override
	public void onCancel(DialogFragment dialog) {
		// Both cancel callbacks just dismiss the dialog and leave the settings untouched.
		dialog.getDialog().cancel();
	}
	
	@Override
    public void onTemplateChosen(DialogFragment dialog) {
    	IptcSetTemplate template;
    	long templateId = ((IptcSetTemplateChooseDialog) dialog).getTemplateId();
    	if(templateId > 0) {
    		template = ((IptcSetTemplateChooseDialog) dialog).getSelectedTemplate();
    		if(template != null) {
	    		// Choosing a new template replaces the held IPTC set with the template's own set,
	    		// discarding earlier edits, before saving.
	    		if(template.getId() != shooting.getTemplateId()) {
	    			shooting.setTemplateId(template.getId());
	    			lastTemplateId = shooting.getTemplateId();
	    			templateNameText.setText(template.getName());
	    			iptcSet = template.getIptcSet();
	    			handleSettings(null);
	    		}
    		}
    		else {
    			Toast toast = CustomToast.makeTextToast(SettingsActivity.this, getResources().
    					getString(R.string.an_error_has_occurred) + "\n" + 
    					getResources().getString(R.string.unable_to_retrieve_template_id),
    						Toast.LENGTH_SHORT, getResources().getColor(R.color.AndRed), R.drawable.ic_action_warning);
    	    	toast.setGravity(Gravity.TOP, 0, 0);
    	    	toast.show();
    		}
    	}
    	else if(shooting.getTemplateId() != -1) {
    		shooting.setTemplateId(-1);
    		templateNameText.setText(null);
    		iptcSet = (shooting.getIptcSet() != null) ? shooting.getIptcSet() : null;
    		useTemplateCheckBox.setChecked(false);
    		handleSettings(null);
    	}
	}

	@Override
	public void onTemplateChooseCancelled(DialogFragment dialog) {
		dialog.getDialog().cancel();
	}
	
	public void handleChooseFTPServer(View view) {
		DialogFragment ftpChooser = new FtpChooserDialog();
		Bundle args = new Bundle();
		// The dialog is given the current id so it can preselect it, or -1 when there is none or
		// no Shooting.
		args.putLong("ftpServerId", (shooting != null && shooting.getFtpServerId() > 0) ? shooting.getFtpServerId() : -1);
		ftpChooser.setArguments(args);
		ftpChooser.show(getFragmentManager(), "ftpServerChooseDialog");
	}
	
	public void handleChooseTemplate(View view) {
		DialogFragment templateChooser = new IptcSetTemplateChooseDialog();
		Bundle args = new Bundle();
		args.putLong("templateId", (shooting != null && shooting.getTemplateId() > 0) ? shooting.getTemplateId() : -1);
		templateChooser.setArguments(args);
		templateChooser.show(getFragmentManager(), "templateChooseDialog");

	}
	
	/**
	 * With a template in use, the held set goes to IptcFillActivity to fill in values. Without
	 * one, it goes to IptcSelectActivity to choose fields. In both cases the result comes back
	 * through onActivityResult.
	 */
	public void handleSetIptc(View view) {
		if(useTemplateCheckBox.isChecked() && shooting != null) {
			// Fill or adjust IPTC from template
			if(shooting.getTemplateId() > 0) {
				Intent intent = new Intent(this, IptcFillActivity.class);
				intent.putExtra("fr.dalrano.pressiptc.IptcFillActivity.IPTC_SET", iptcSet);
				startActivityForResult(intent, FILL_IPTC_REQUEST);
			}
			else {
				Toast.makeText(this, R.string.please_choose_a_template, Toast.LENGTH_LONG).show();
			}
		}
		else {
			// Select IPTC options
			Intent intent = new Intent(this, IptcSelectActivity.class);
			intent.putExtra("fr.dalrano.pressiptc.IptcSelectActivity.IPTC_SET", iptcSet);
			startActivityForResult(intent, SELECT_IPTC_REQUEST);
		}
	}
	
	@SuppressWarnings("deprecation")
	public void handleSettings(View view) {
		if(!loadingSettings) {

			// Every view value is copied in, so one call saves the whole screen whatever triggered
			// it.
			shooting.setImgPath(dirInputText.getText().toString().trim());
			if(imgNameReplaceCheckBox.isChecked() == true) {
				shooting.setImgName(imgReplacementNameEdit.getText().toString().trim());
			}
			else {
				// An empty name is what loadSettings reads back as "replace name off".
				shooting.setImgName("");
			}
	
			// Unchecking the template box drops the template id here, while the held IPTC set is
			// kept.
			if(!useTemplateCheckBox.isChecked()) {
				shooting.setTemplateId(-1);
			}

			shooting.setIptcSet(iptcSet);
			shooting.setWriteIptc(writeIptcCheckBox.isChecked());
	
			shooting.setDeleteTransferred(deleteTransferredCheckBox.isChecked());
			shooting.setKeepThumbnail(keepThumbnailsCheckBox.isChecked());
			shooting.setSendToFtp(ftpSendCheckBox.isChecked());
			shooting.setCheckAccessPoint(accessPointCheckBox.isChecked());
			
			shooting.setAddGps(addGpsLocationCheckBox.isChecked());
			shooting.setWaitGps(!gpsDontWaitCheckBox.isChecked());
			// The GPS texts must hold integers; Integer.parseInt throws NumberFormatException on
			// empty or non-numeric text.
			shooting.setGpsUpdates(Integer.parseInt(gpsUpdatesToWaitText.getText().toString()));
			shooting.setGpsInterval(Integer.parseInt(gpsUpdateIntervalText.getText().toString()));
			
			showSaveToast();
		}
	}
	
	/**
	 * Opens a file chooser to select source directory
	 */
	public void openDirChooser(View view) {
		Intent intent = new Intent(this, FileChooserActivity.class);
		// The chooser starts in the current directory only when one is set.
		if(shooting.getImgPath() != null && shooting.getImgPath().length() > 0) {
			intent.putExtra("currentDirectory", shooting.getImgPath());
		}
		// Choose only directory
		intent.putExtra("selectOnlyDir", true);
		// Allow directory creation
		intent.putExtra("allowDirCreation", true);
		startActivityForResult(intent, CHOOSE_DIR_REQUEST);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d(DEBUG_TAG, "onActivityResult");

    	// Each branch acts only on RESULT_OK and when its expected extra is present. It then
    	// stores the returned value and saves through handleSettings.
    	if(requestCode == CHOOSE_DIR_REQUEST) {
    		Log.d(DEBUG_TAG, "CHOOSE_DIR_REQUEST");
    		if(resultCode == RESULT_OK && data.hasExtra("fr.dalrano.pressiptc.FileChooserActivity.FILE_PATH")) {
    			String dir = data.getStringExtra("fr.dalrano.pressiptc.FileChooserActivity.FILE_PATH");
    			dirInputText.setText(dir);
    			handleSettings(null);
    		}
    	}
    	if(requestCode == SELECT_IPTC_REQUEST) {
    		Log.d(DEBUG_TAG, "SELECT_IPTC_REQUEST");
    		if(resultCode == RESULT_OK && data.hasExtra("fr.dalrano.pressiptc.IptcSelectActivity.IPTC_SET")) {
    			iptcSet = data.getParcelableExtra("fr.dalrano.pressiptc.IptcSelectActivity.IPTC_SET");
    			handleSettings(null);
    		}
    	}
    	if(requestCode == FILL_IPTC_REQUEST) {
    		Log.d(DEBUG_TAG, "FILL_IPTC_REQUEST");
    		if(resultCode == RESULT_OK && data.hasExtra("fr.dalrano.pressiptc.IptcFillActivity.IPTC_SET")) {
    			iptcSet = data.getParcelableExtra("fr.dalrano.pressiptc.IptcFillActivity.IPTC_SET");
    			handleSettings(null);
    		}
    	}
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(DEBUG_TAG, "onCreate");
		
		setContentView(R.layout.activity_settings);
		
		// Restores the template id kept by onSaveInstanceState.
		if(savedInstanceState != null && savedInstanceState.containsKey(SAVED_INSTANCE_TEMPLATE_ID)) {
			lastTemplateId = savedInstanceState.getLong(SAVED_INSTANCE_TEMPLATE_ID);
		}
		
		Intent intent = getIntent();
		if(intent.hasExtra("fr.dalrano.pressiptc.SettingsActivity.SHOOTING")) {
			shooting = intent.getParcelableExtra("fr.dalrano.pressiptc.SettingsActivity.SHOOTING");
			// A Shooting read from a parcel may have no context, so this activity is attached as
			// its context.
			if(shooting.getContext() == null) {
				shooting.setContext(this);
			}
		}
		// With no Shooting in the intent, the one last edited is reloaded by id. A loaded
		// Shooting's id is then remembered for the next launch.
		if(shooting == null && lastShootingId > 0) {
			shooting = new Shooting(this);
			shooting.loadById(lastShootingId);
		}
		if(shooting != null) {
			lastShootingId = shooting.getId();
		}
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Keeps handleSettings inactive until onResume has filled the views.
		loadingSettings = true;
		
		bindViews();
		setListeners();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(DEBUG_TAG, "onResume");
        // Runs on every resume, so values saved elsewhere, or results delivered just before, are
        // shown. Saving is enabled again only after loading ends.
        loadSettings();
		loadingSettings = false;
    }
    	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Pairs with the restore in onCreate.
		savedInstanceState.putLong(SAVED_INSTANCE_TEMPLATE_ID, lastTemplateId);
	}
}
