package fr.dalrano.pressiptc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.Comparator;
import java.util.List;

/**
 * This activity provides IPTC keys selection and template editing features.
 */

public class IptcSelectActivity extends Activity implements SaveDialogListener, IptcValueDialogListener {

    private SparseArray groups = new SparseArray();
    private IptcSelectAdapter adapter;
    private IptcSet currentSet;
    private ExpandableListView expandableList;
    private boolean setImported;
    IptcSetTemplate template;
    /**
     * Sort order of the key list: 0 by name, 1 by identifier.
     */
    int orderBy = 1;
    private View templateNameField;
    private EditText templateNameEdit;
    private Button okTemplateButton;
    Button saveTemplateButton;
    private Button saveAsTemplateButton;
    /**
     * The value of templateId can be a valid id, if we import from the bundle after rotation.
     */
    private long templateId = -1;
    /**
     * If the activity has been exit once by home button pressed, no result is set
     * to prevent register the selection.
     */
    private boolean homePressed;

    /**
     * Dialog listener to be notified after user confirm the template should be saved.
     * The method calls saves template and displays toast, to fulfill the controller-ish role.
     * @param dialog {@inheritDoc}
     */
    @Override
    public void onConfirmTemplate(DialogFragment dialog) {
        // The name is trimmed and passed on even when empty.
        String templateName = ((EditText)dialog.getDialog().findViewById(R.id.dialogSaveTemplateName)).getText().toString().trim();
        if (saveTemplate(templateName) > 0) {
            CustomToast.makeResourceToast(this, R.string.template_has_been_saved,
                    Toast.LENGTH_SHORT, this.getResources().getColor(R.color.AndGreenLight),
                    -1)
                    .show();
        } else {
            CustomToast.makeResourceToast(this, R.string.an_error_has_occurred,
                    Toast.LENGTH_SHORT, this.getResources().getColor(R.color.AndRed),
                    -1)
                    .show();
        }
    }


    /**
     * Dialog listener to be notified after user cancels the IPTC value editing.
     * No feedback is given to user.
     * @param dialog {@inheritDoc}
     */
    @Override
    public void onValueCancelled(DialogFragment dialog) {
        dialog.getDialog().cancel();
    }

    /**
     * Dialog listener to be notified after user confirms the IPTC value.
     * His modifications are propagated to the adapter datum.
     * @param dialog {@inheritDoc}
     */
    @Override
    public void onValueConfirmed(DialogFragment dialog) {
        int grId = ((IptcValueEditDialog)dialog).getGroupId();
        int pos = ((IptcValueEditDialog)dialog).getPosition();
        boolean clearChecked = ((IptcValueEditDialog)dialog).isAutoFill();
        boolean boolChecked = ((IptcValueEditDialog)dialog).isBoolValue();
        // A negative group or position ties the dialog to no row, and nothing changes.
        if (grId >= 0 && pos >= 0) {
            IptcDatum datum = (IptcDatum)adapter.getChild(grId, pos);
            // An autofill key always loses its value, whatever was typed or checked.
            datum.getKey().setAutoFill(clearChecked);
            if (datum.getKey().getAutoFill()) {
                datum.setValue(null);
            } else {
                // Boolean keys are stored as the strings "True" and "False", never as the typed
                // text.
                if (datum.getKey().isBoolean()) {
                    if (boolChecked) {
                        datum.setValue(new IptcValue("True"));
                    } else {
                        datum.setValue(new IptcValue("False"));
                    }
                } else {
                    // Text is trimmed, so input of only spaces is stored as an empty value, not as
                    // null.
                    String value = ((EditText)dialog.getDialog().findViewById(R.id.dialogIptcValue)).getText().toString().trim();
                    datum.setValue(new IptcValue(value));
                }
            }
            adapter.notifyDataSetChanged();
            adapter.updateDatum(datum);
        }
    }

    /**
     * Dialog listener to be notified after user confirms he has canceled the template saving.
     * No feedback is given to user.
     * @param dialog {@inheritDoc}
     */
    @Override
    public void onCancelTemplate(DialogFragment dialog) {
        dialog.getDialog().cancel();
    }

    /**
     * Handler for the save as template button, displays a dialog box for user to input template name.
     * @param view The button.
     */
    public void onSaveAsTemplate(View view) {
        TemplateSaveDialog dialog = new TemplateSaveDialog();
        dialog.show(getFragmentManager(), "templateSaveDialog");
    }

    /**
     * Handler for save button.
     * @param view The button.
     */
    public void onSaveTemplate(View view) {
        String templateName = ((EditText)this.findViewById(R.id.editTemplateName)).getText().toString().trim();
        if (saveTemplate(templateName) > 0) {
            CustomToast.makeResourceToast(this, R.string.template_has_been_saved,
                    Toast.LENGTH_SHORT, this.getResources().getColor(R.color.AndGreenLight),
                    -1)
                    .show();
            // Only this inline save runs the change check, and only after a successful save. The
            // save button is visible only when template is set, so the task gets the instance just
            // saved.
            startSaveTask();
        } else {
            CustomToast.makeResourceToast(this, R.string.an_error_has_occurred,
                    Toast.LENGTH_SHORT, this.getResources().getColor(R.color.AndRed),
                    -1)
                    .show();
        }
    }

    /**
     * Saves template to db according to user input and local data.
     * @param templateName The template name.
     * @return A positive value if saving was successful.
     */
    private int saveTemplate(String templateName) {
        // Collecting first makes the saved template hold exactly the active keys on screen.
        collectSelectedData();
        IptcSetTemplate tmpLoc;
        // Without a loaded template a new one is created. Otherwise the loaded template is renamed
        // and its set replaced.
        if (this.template == null) {
            tmpLoc = new IptcSetTemplate(this, templateName);
        } else {
            tmpLoc = template;
            tmpLoc.setName(templateName);
        }
        tmpLoc.setIptcSet(currentSet);
        // Callers treat only a positive result as success.
        return tmpLoc.save();
    }

    /**
     * Sort child groups data by key name (0) or by key identifier (1).
     * @param order Either 0 or 1 value.
     */
    void sortByOrder(int order) {
        // Any order other than 0 sorts by identifier. For example, a stored order of 5 behaves
        // like 1.
        Comparator comparator = IptcDatum.getComparator(
                order == 0 ? 0 : 1);
        // With no comparator the list keeps its build order and is not refreshed.
        if (comparator != null) {
            adapter.sortChildren(comparator);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Depending on data in input IPTC set, sets selection and values
     * in adapter for all relevant keys.
     * @param inputSet The IPTC data to apply
     */
    private void applySet(IptcSet inputSet) {
        // SparseArray.get takes a key, not an index. This works because onCreate appends keys 0 to
        // 6 contiguously, so key i equals index i.
        int len = groups.size();
        for (int i=0; i < len; i++) {
            // Set data in all child entries
            ((IptcSetEntry)groups.get(i)).applyValuesFrom(inputSet);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts the asynchronous task for the current template.
     */
    private void startSaveTask() {
        // The task receives the template field, not a local copy.
        new TemplateChangeCheckTask(this).execute(new IptcSetTemplate[] { template });
    }

    /**
     * Fill the Envelope set with all keys from Envelope category.
     * @return The filled set.
     */
    private IptcSet buildEnvelopeSet() {
        // Every key starts with a null value. addValue may drop a repeated non-repeatable key or
        // fold keywords and supplemental category duplicates into the first one.
        IptcSet result = new IptcSet();
        IptcKey[] keysList = MetaC2J.getEnvelopeList();
        for (int i=0; i < keysList.length; i++) {
            result.addValue(keysList[i], null);
        }
        return result;
    }

    /**
     * Fill the Application set with all keys from Application category.
     * @return The filled set.
     */
    private IptcSet buildApplicationSet() {
        IptcSet result = new IptcSet();
        IptcKey[] keysList = MetaC2J.getApplicationList();
        for (int i=0; i < keysList.length; i++) {
            result.addValue(keysList[i], null);
        }
        return result;
    }

    /**
     * Fill the Core set with all keys from Core category.
     * @return The filled set.
     */
    private IptcSet buildIptc4xmpCoreSet() {
        IptcSet result = new IptcSet();
        // The XMP builders differ only in the namespace passed to getXmpList.
        XmpKey[] keysList = MetaC2J.getXmpList("Iptc4xmpCore");
        for (int i=0; i < keysList.length; i++) {
            result.addValue(keysList[i], null);
        }
        return result;
    }

    /**
     * Fill the Extension set with all keys from Extension category.
     * @return The filled set.
     */
    private IptcSet buildIptc4xmpExtSet() {
        IptcSet result = new IptcSet();
        XmpKey[] keysList = MetaC2J.getXmpList("Iptc4xmpExt");
        for (int i=0; i < keysList.length; i++) {
            result.addValue(keysList[i], null);
        }
        return result;
    }

    /**
     * Fill the Dublin Core set with all keys from Dublin Core category.
     * @return The filled set.
     */
    private IptcSet buildDcSet() {
        IptcSet result = new IptcSet();
        XmpKey[] keysList = MetaC2J.getXmpList("dc");
        for (int i=0; i < keysList.length; i++) {
            result.addValue(keysList[i], null);
        }
        return result;
    }

    /**
     * Fill the Photoshop set with all keys from Photoshop category.
     * @return The filled set.
     */
    private IptcSet buildPhotoshopSet() {
        IptcSet result = new IptcSet();
        XmpKey[] keysList = MetaC2J.getXmpList("photoshop");
        for (int i=0; i < keysList.length; i++) {
            result.addValue(keysList[i], null);
        }
        return result;
    }

    /**
     * Fill the Rights set with all keys from Rights category.
     * @return The filled set.
     */
    private IptcSet buildXmpRightsSet() {
        IptcSet result = new IptcSet();
        XmpKey[] keysList = MetaC2J.getXmpList("xmpRights");
        for (int i=0; i < keysList.length; i++) {
            result.addValue(keysList[i], null);
        }
        return result;
    }

    /**
     * Collects all selected key/value pair from current edition
     * and saves them in a new IptcSet object.
     */
    private void collectSelectedData() {
        currentSet = new IptcSet();
        int len = groups.size();
        for (int i=0; i < len; i++) {
            // Only active keys are copied. Repeated keys go through addDatum's merge rules, so the
            // collected set can be shorter than the selection.
            IptcSet mySet = ((IptcSetEntry)groups.get(i)).set;
            if (mySet != null) {
                List datums = mySet.getDatums();
                if (datums != null) {
                    int dataSize = mySet.getDatums().size();
                    for (int j=0; j<dataSize; j++) {
                        if (((IptcDatum) datums.get(j)).getKey().getActive()) {
                            currentSet.addDatum((IptcDatum)datums.get(j));
                        }
                    }
                }
            }
        }
    }

    /**
     * Select all keys in displayed list. Set value of each to the keyname.
     */
    private void selectAllAndSetValues() {
        int len = groups.size();
        for (int i=0; i < len; i++) {
            IptcSet mySet = ((IptcSetEntry)groups.get(i)).set;
            if (mySet != null) {
                List datums = mySet.getDatums();
                if (datums != null) {
                    int dataSize = mySet.getDatums().size();
                    // Every key becomes active, with its own toString as value. Nothing is
                    // validated or returned to the caller here.
                    for (int j=0; j<dataSize; j++) {
                        ((IptcDatum) datums.get(j)).getKey().setActive(true);
                        ((IptcDatum) datums.get(j)).setValue(new IptcValue(
                                ((IptcDatum) datums.get(j)).getKey().toString()));
                    }
                }
            }
        }
    }

    /**
     * Shows a list of possible IPTC keys ordering methods to user and calls a listener
     * to handle it.
     */
    public void showOrderByDialog() {
        String byName = this.getResources().getString(R.string.name);
        String byId = this.getResources().getString(R.string.identifier);
        // Choice indexes match orderBy values: 0 for name, 1 for identifier. orderBy preselects
        // the current choice.
        final String[] dialogChoices = { byName, byId };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.order_by)
                .setSingleChoiceItems(dialogChoices, orderBy, new IptcSelectChoiceListener(this))
                .setPositiveButton(R.string.ok, new IptcSelectOrderListener(this, dialogChoices, byName, byId))
                .setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows a dialog allowing user to edit the current IPTC key value.
     * @param groupPos The group position in the expandable list.
     * @param childPos The child position in the expandable list.
     */
    public void showValueEditDialog(int groupPos, int childPos) {
        // With no datum at that position the dialog receives only the two positions.
        IptcDatum temp = (IptcDatum)adapter.getChild(groupPos, childPos);

        IptcValueEditDialog dialog = new IptcValueEditDialog();
        Bundle args = new Bundle();
        // These positions come back through getGroupId and getPosition in onValueConfirmed.
        args.putInt("iptcGroupId", groupPos);
        args.putInt("iptcPos", childPos);
        if (temp != null) {
            args.putParcelable("iptcDatum", temp);
        }
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "IptcValueEditDialog");
    }

    /**
     * Show help for templates in a dedicated HelpActivity.
     */
    public void showTemplateHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("fr.dalrano.pressiptc.HelpActivity.FROM_ACTIVITY", 2);
        startActivity(intent);
    }

    @Override
    public void finish() {
        // When home was pressed, setResult is never called, so the caller receives the platform
        // default RESULT_CANCELED.
        if (!homePressed) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("fr.dalrano.pressiptc.IptcSelectActivity.IPTC_SET", currentSet);
            setResult(RESULT_OK, returnIntent);
        }
        super.finish();
    }

    /**
     * Click handler for the import from photo button.
     * Launch FileChooserActivity to find an image, which will be done in onActivityResult() method.
     * @param v The button.
     */
    public void handleImportFromPhoto(View v) {
        Intent fileIntent = new Intent(this, FileChooserActivity.class);
        fileIntent.putExtra("showImage", true);
        startActivityForResult(fileIntent, 1);
    }

    /**
     * Click handler for the select button.
     * This validates the IPTC selection and ends by processing the finish() method.
     * @param v The button.
     */
    public void handleIptcSelect(View v) {
        collectSelectedData();
        finish();
    }

    /**
     * Click handler for the select all and set value button.
     * This selects all keys and sets values with key names, not actually validating.
     * @param v The button.
     */
    public void handleIptcSelectAllAndSetValueWithName(View v) {
        selectAllAndSetValues();
    }

    /**
     * If a file has been chosen with FileChooserActivity, get METADATA from it and
     * keep it in the local IptcSet.
     * @param requestCode The request code.
     * @param resultCode The result code.
     * @param data The result data.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used by handleImportFromPhoto.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("fr.dalrano.pressiptc.FileChooserActivity.FILE_PATH")) {
                    File fromFile = new File(data.getStringExtra("fr.dalrano.pressiptc.FileChooserActivity.FILE_PATH"));
                    if (fromFile.exists()) {
                        if (fromFile.isFile()) {
                            ImageMetadata metaData = new ImageMetadata(fromFile);
                            // Only a non-empty IPTC read replaces currentSet. Otherwise the dialog
                            // is shown and the previous set stays in place.
                            if (metaData.readIptc() != null && metaData.readIptc().getDatums() != null
                                    && metaData.readIptc().getDatums().size() > 0) {
                                currentSet = metaData.readIptc();
                                // Keeps onResume() from replacing the imported set
                                setImported = true;

                                // Message
                                CustomToast.makeResourceToast(this, R.string.iptc_imported,
                                        Toast.LENGTH_LONG, this.getResources().getColor(R.color.AndGreenLight),
                                        -1)
                                        .show();

                            } else {
                                AlertDialog.Builder iptcImportErrorBuilder = new AlertDialog.Builder(this);
                                iptcImportErrorBuilder
                                        .setTitle(R.string.title_dialog_iptc_import_no_iptc)
                                        .setMessage(R.string.no_iptc_in_photo)
                                        .setPositiveButton(R.string.ok, new IptcSelectDismissListener(this));
                                AlertDialog iptcImportErrorDialog = iptcImportErrorBuilder.create();
                                iptcImportErrorDialog.show();
                            }

                        }
                    }
                }
            }
        }
    }

    @Override
    /**
     * Initialization of the IPTC selection and editing process.
     * IPTC data are dispatched to groups names, and a layout with the expandable list (custom)
     * adapter is setted. If the screen is in horizontal mode, button are resized to take
     * more place on screen.
     * @param savedInstanceState The saved instance state.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.iptc_select_activity);
        Log.d("IptcSelectActivity", "onCreate");

        // Service call to put back button in action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);

        templateNameField = findViewById(R.id.templateNameField);
        templateNameEdit = (EditText)findViewById(R.id.editTemplateName);
        okTemplateButton = (Button)findViewById(R.id.okTemplateBtn);
        saveTemplateButton = (Button)findViewById(R.id.saveTemplateBtn);
        saveAsTemplateButton = (Button)findViewById(R.id.saveAsTemplateBtn);

        // Resize buttons = add weights
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout buttonsLayout = (LinearLayout)findViewById(R.id.iptcSelectBtnCtnr);
            buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            int childNb = buttonsLayout.getChildCount();
            for (int i = 0; i < childNb; i++) {
                buttonsLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            }
        }

        // restore current set and template if existing in instance state bundle
        if (savedInstanceState != null) {
            // These keys match those written in onSaveInstanceState.
            if (savedInstanceState.containsKey("templateId")) {
                templateId = savedInstanceState.getLong("templateId");
            }
            if (savedInstanceState.containsKey("templateName")) {
                templateNameEdit.setText(savedInstanceState.getString("templateName", ""));
            }
            if (savedInstanceState.containsKey("iptcSet")) {
                currentSet = savedInstanceState.getParcelable("iptcSet");
            }
        }

        // The watcher is attached after the saved name is restored, so restoring the text does not
        // trigger it.
        templateNameEdit.addTextChangedListener(new TemplateNameWatcher(this));

        String nameEnvelopes = getResources().getString(
                CategoryResources.getLabelResource(1));
        IptcSetEntry envelopes =
                new IptcSetEntry(nameEnvelopes, buildEnvelopeSet(), CategoryResources.getColor(1));
        String nameApplication = getResources().getString(
                CategoryResources.getLabelResource(2));
        IptcSetEntry application =
                new IptcSetEntry(nameApplication, buildApplicationSet(), CategoryResources.getColor(2));
        String nameIptc4xmpCore = getResources().getString(
                CategoryResources.getLabelResource(3));
        IptcSetEntry iptc4xmpCore =
                new IptcSetEntry(nameIptc4xmpCore, buildIptc4xmpCoreSet(), CategoryResources.getColor(3));
        String nameIptc4xmpExt = getResources().getString(
                CategoryResources.getLabelResource(4));
        IptcSetEntry iptc4xmpExt =
                new IptcSetEntry(nameIptc4xmpExt, buildIptc4xmpExtSet(), CategoryResources.getColor(4));
        String nameDc = getResources().getString(
                CategoryResources.getLabelResource(5));
        IptcSetEntry dc =
                new IptcSetEntry(nameDc, buildDcSet(), CategoryResources.getColor(5));
        String namePhotoshop = getResources().getString(
                CategoryResources.getLabelResource(6));
        IptcSetEntry photoshop =
                new IptcSetEntry(namePhotoshop, buildPhotoshopSet(), CategoryResources.getColor(6));
        String nameXmpRights = getResources().getString(
                CategoryResources.getLabelResource(7));
        IptcSetEntry xmpRights =
                new IptcSetEntry(nameXmpRights, buildXmpRightsSet(), CategoryResources.getColor(7));
        // Keys 0 to 6 map to categories 1 to 7 in this order. applySet and collectSelectedData
        // rely on the keys being contiguous from 0.
        groups.append(0, envelopes);
        groups.append(1, application);
        groups.append(2, iptc4xmpCore);
        groups.append(3, iptc4xmpExt);
        groups.append(4, dc);
        groups.append(5, photoshop);
        groups.append(6, xmpRights);

        // Load the adapter, fill it and set created view
        adapter = new IptcSelectAdapter(this, groups);

        // Without a stored preference orderBy stays 1 and the list is not sorted at all. Sorting
        // happens before the adapter is attached to the list.
        SharedPreferences prefs = getSharedPreferences("fr.dalrano.pressiptc.Preferences", MODE_PRIVATE);
        // Retrieve order
        if (prefs.contains("IptcSelectActivityOrder")) {
            int order = prefs.getInt("IptcSelectActivityOrder", 1);
            orderBy = order;
            sortByOrder(order);
        }

        // Get the view.
        expandableList = (ExpandableListView)findViewById(R.id.iptckeyslist);

        // Set the list in the view
        expandableList.setAdapter(adapter);

    }

    /**
     * Inflate options menu in Actionbar.
     * @param menu The options menu.
     * @return Always true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.iptc_sets, menu);
        return true;
    }

    /**
     * Handler for options menu: show helps and organize list.
     * @param item The selected item.
     * @return True if the item was handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The flag makes finish() skip setting a result.
            case android.R.id.home:
                // react to the home button. No more choice - return to home does not validate.
                homePressed = true;
                finish();
                return true;
            case R.id.action_order_by:
                showOrderByDialog();
                return true;
            case R.id.action_template_help:
                showTemplateHelp();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * We can come back from another activity and process it (templates) or import data from
     * another photo.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.d("IptcSelectActivity", "onResume");

        boolean templateMode = false;
        Intent intent = getIntent();

        if (intent != null)
        {
            // Process template ID
            if (intent.hasExtra("fr.dalrano.pressiptc.IptcManagementActivity.IPTC_TEMPLATE_ID")) {
                long id = intent.getLongExtra("fr.dalrano.pressiptc.IptcManagementActivity.IPTC_TEMPLATE_ID", -1);
                // template is assigned even when loadById fails. Any intent carrying the template
                // id extra therefore gets the template layout below.
                this.template = new IptcSetTemplate(this);
                // A loaded template replaces currentSet only when its id differs from the one
                // restored from the bundle and no photo import just happened. After a rotation the
                // ids match, so the restored edits survive.
                if (template.loadById(id) && id != templateId && !setImported) {
                    currentSet = template.getIptcSet();
                }
            }

            // Process current set which was imported
            if (intent.hasExtra("fr.dalrano.pressiptc.IptcSelectActivity.IPTC_SET")) {

                // No valid template set, no import operation after rotation : we can import the set
                if (!(setImported || currentSet != null)) {
                    // The intent's set is used only when nothing was imported and no set was
                    // restored or loaded from a template.
                    currentSet = intent.getParcelableExtra("fr.dalrano.pressiptc.IptcSelectActivity.IPTC_SET");
                }
                // The set extra switches to the OK-button layout even when its content was not
                // used, provided no template is present.
                templateMode = true;
            }
            // setImported protects an imported set for this one onResume only. The next resume may
            // again load the template or intent set over it.
            setImported = false;
        } else {
            // Without an intent, any template left from an earlier resume is dropped.
            this.template = null;
        }

        // Values to apply are in current iptc set
        if (currentSet != null) {
            applySet(currentSet);
        }

        // OK button can be the 'OK' one or the 'save template' one.
        // If we have no selected set, we should be in template mode.
        if (this.template != null) {
            // The template name is filled in only for a template that was not restored and while
            // the field is empty. Text typed before a rotation is kept.
            if (template.getId() != templateId && templateNameEdit.getText().length() == 0) {
                templateNameEdit.setText(template.getName());
            }
            templateNameField.setVisibility(View.VISIBLE);
            okTemplateButton.setVisibility(View.GONE);
            saveTemplateButton.setVisibility(View.VISIBLE);
            saveAsTemplateButton.setVisibility(View.GONE);
            setTitle(R.string.title_activity_iptc_sets_template);
        } else {
            // OK button is shown only if a set was passed in the intent
            if (templateMode) {
                okTemplateButton.setVisibility(View.VISIBLE);
                setTitle(R.string.title_activity_iptc_sets);
            } else {
                okTemplateButton.setVisibility(View.GONE);
                setTitle(R.string.title_activity_iptc_sets_template);
            }
            templateNameField.setVisibility(View.GONE);
            saveTemplateButton.setVisibility(View.GONE);
            saveAsTemplateButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // -1 marks "no template", the same as the initial templateId, so the comparisons in
        // onResume treat it as nothing restored.
        outState.putLong("templateId", (this.template != null ? this.template.getId() : -1));
        outState.putString("templateName", templateNameEdit.getText().toString().trim());
        // This overwrites currentSet with the active keys only. onCreate restores that set and
        // onResume reapplies it to the list.
        collectSelectedData();
        outState.putParcelable("iptcSet", currentSet);
    }
}
