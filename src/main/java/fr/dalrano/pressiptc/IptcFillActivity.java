/*
 * Shows the datums of an IptcSet received as an intent extra, lets the user edit each value
 * through IptcValueEditDialog, and returns the edited set as the activity result. The sort order
 * and the simple-display filter start from shared preferences, and a saved instance state takes
 * priority for the filter. A tap opens the edit dialog with the item's position, and
 * onValueConfirmed writes the outcome back into the adapter's datum. handleFillIptc copies the
 * adapter's datums into the set and finishes with RESULT_OK, while leaving through the home button
 * finishes without a result.
 */
package fr.dalrano.pressiptc;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class IptcFillActivity extends ListActivity implements IptcValueDialogListener {
    /**
     * Dialog position of the current order: 0 is title and description first, 1 is name and 2 is
     * identifier. Position 2 is the default when no preference is stored.
     */
    int orderBy = 2;
    private boolean simpleDisplay = false;
    private IptcFillListAdapter adapter;
    private IptcSet iptcSet;
    private CheckBox simpleDisplayCheckbox;

    /**
     * Dialog position 0 maps to comparator type 2, position 1 maps to type 0, and every other
     * position maps to type 1, so the default position 2 sorts with IptcDatumOrderComparator. The
     * adapter must exist before this is called.
     */
    void sortBy(int orderPosition) {
        Comparator comparator = null;
        int type = 1;
        if (orderPosition == 1) { type = 0; }
        else if (orderPosition == 0) {
            type = 2;
        }
        comparator = IptcDatum.getComparator(type);
        if (comparator != null){
            adapter.sort(comparator);
            adapter.notifyDataSetChanged();
        }
    }

    public void showOrderDialog() {
        String titlePlusDescription = getResources().getString(R.string.title_and_descripttion_first);
        String name = getResources().getString(R.string.name);
        String identifier = getResources().getString(R.string.identifier);

        // The order of this array defines the positions that orderBy and sortBy use.
        String[] options = {titlePlusDescription, name, identifier};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog;

        // orderBy preselects the current option in the single-choice list.
        builder.setTitle(R.string.order_by).setSingleChoiceItems(options, orderBy,  new FillSelectionListener(this))
                .setPositiveButton(R.string.ok, new FillOrderDialogListener(this, options, titlePlusDescription, name, identifier)).setNegativeButton(R.string.cancel, null);
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onValueConfirmed(DialogFragment dialog) 
    {
        // Autofill takes priority, so an autofill key gets a null value even when it is boolean.
        // Boolean keys store the text "True" or "False", and all others take the trimmed dialog
        // text. A negative position is ignored.
        IptcDatum iptcDatum = null;
        int position = ((IptcValueEditDialog)dialog).getPosition();
        boolean toBeCleared = ((IptcValueEditDialog)dialog).isAutoFill();
        boolean newValue = ((IptcValueEditDialog)dialog).isBoolValue();
        boolean setNewValue = true;
        if (position >= 0) 
        {
            iptcDatum = adapter.getItem(position);
            // The dialog's autofill state is stored on the key and then read back from the key, so
            // the key's flag decides which branch runs below.
            iptcDatum.getKey().setAutoFill(toBeCleared);
            if (iptcDatum.getKey().getAutoFill()) {
                iptcDatum.setValue(null);
                setNewValue = false;
            } 
            else if (iptcDatum.getKey().isBoolean())  {
                if (newValue) {
                    iptcDatum.setValue(new IptcValue("True"));
                } else {
                    iptcDatum.setValue(new IptcValue("False"));
                }
                setNewValue = false;
            }
            if (setNewValue) {
                // Recuperar valor del dialog
                String value = ((EditText)dialog.getDialog().findViewById(R.id.dialogIptcValue)).getText().toString().trim();
                iptcDatum.setValue(new IptcValue(value));
            }
            // Refrescar la lista
            adapter.notifyDataSetChanged();
            adapter.updateDatum(iptcDatum);
        }
    }

    public void setSimpleDisplay(boolean checked) {
        if (checked) {
            // The choice reaches the adapter's filter as either this marker string or null.
            adapter.getFilter().filter("fr.dalrano.pressiptc.IptcFillListAdapter.FILTER_SIMPLE_DISPLAY");
        } else {
            adapter.getFilter().filter(null);
        }
        adapter.notifyDataSetChanged();
        this.simpleDisplay = checked;
        // Memoriza la preferencia del usuario
        SharedPreferences preferences = getSharedPreferences("fr.dalrano.pressiptc.Preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FillActivitySimpleDisplay", this.simpleDisplay);
        // commit writes synchronously, so the preference is stored before this returns. onCreate
        // reads it back from the same file and key.
        editor.commit();
    }

    @Override
    public void onValueCancelled(DialogFragment dialog)
    {
        // Cerrar el dialog
        dialog.getDialog().cancel();
    }

    public void handleFillIptc(View view) {
        Intent intent = new Intent();
        // Copies the adapter's datums back into the set, then returns it under the same extra key
        // it arrived with, or in a new set when none came.
        if (iptcSet == null) iptcSet = new IptcSet();
        // The set receives the adapter's datums, which carry the edits made through the dialog.
        iptcSet.setDatums(adapter.getDatums());
        intent.putExtra("fr.dalrano.pressiptc.IptcFillActivity.IPTC_SET", this.iptcSet);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("IptcFillActivity", "onCreate");
        setContentView(R.layout.activity_iptc_fill);

        // Activar el botón atras
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Recuperar el conjunto de metadatos Iptc
        Intent intent = getIntent();
        // Without the extra, iptcSet stays null and the list starts empty.
        if (intent.hasExtra("fr.dalrano.pressiptc.IptcFillActivity.IPTC_SET")) {
            iptcSet = (IptcSet)intent.getParcelableExtra("fr.dalrano.pressiptc.IptcFillActivity.IPTC_SET");
        }
        List<IptcDatum> datumList = new ArrayList<IptcDatum>();
        // Zero when either the set or its datum list is missing, so the copy loop does not run.
        int size = (iptcSet == null || iptcSet.getDatums() == null ? 0 : iptcSet.getDatums().size());
        for (int i = 0; i < size; i++) {
            datumList.add((IptcDatum)iptcSet.getDatums().get(i));
        }

        // Rellenar con el conjunto de metadatos
        adapter = new IptcFillListAdapter(this, datumList);

        // Recuperar las preferencias del usuario
        SharedPreferences preferences = getSharedPreferences("fr.dalrano.pressiptc.Preferences", MODE_PRIVATE);
        // Stored preferences replace the field defaults only when they are present.
        if (preferences.contains("FillActivitySimpleDisplay")) {
            this.simpleDisplay = preferences.getBoolean("FillActivitySimpleDisplay", false);
        }
        if (preferences.contains("FillActivityOrder")) {
            this.orderBy = preferences.getInt("FillActivityOrder", 2);
        }

        // Recuperar información de la instancia guardada
        if (savedInstanceState != null) {
            // A state saved across recreation overrides the stored filter preference.
            if (savedInstanceState.containsKey("isSimpleDisplay")) {
                this.simpleDisplay = savedInstanceState.getBoolean("isSimpleDisplay");
            }
        }

        // Ordenamos la lista
        sortBy(this.orderBy);

        // Setting the adapter of the listView
        getListView().setAdapter(adapter);

        // Asignar acción al checkbox filtro
        this.simpleDisplayCheckbox = (CheckBox)findViewById(R.id.simpleDisplayCheckbox);
        // The listener is registered before setChecked, so turning the box on reaches it.
        // setChecked(false) on a box that is already unchecked fires nothing.
        this.simpleDisplayCheckbox.setOnCheckedChangeListener(new FillCheckedChangeListener(this));
        this.simpleDisplayCheckbox.setChecked(this.simpleDisplay);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.iptc_fill, menu);
        return true;
    }

    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        IptcDatum iptcDatum = adapter.getItem(position);
        // Creamos un objeto Bundle para contener los argumentos para el dialog
        Bundle arguments = new Bundle();
        // The position is always passed, and the datum only when the adapter returns one.
        // onValueConfirmed reads the position back from the dialog.
        arguments.putInt("iptcPos", position);
        if (iptcDatum != null) {
            arguments.putParcelable("iptcDatum", iptcDatum);
        }
        IptcValueEditDialog dialog = new IptcValueEditDialog();
        dialog.setArguments(arguments);
        dialog.show(getFragmentManager(), "IptcValueEditDialog");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no set.
                this.finish();
                break;
            case R.id.action_order_by:
                // Muestra la ventana Dialog de orden
                showOrderDialog();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onResume() {        
        super.onResume();
        Log.d("IptcFillActivity", "onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, where it overrides the stored preference.
        outState.putBoolean("isSimpleDisplay", simpleDisplay);
    }
}
