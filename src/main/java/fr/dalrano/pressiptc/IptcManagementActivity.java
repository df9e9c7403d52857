/*
 * Lists saved templates, loaded in the background by a TemplateLoader under loader id 0, and
 * offers ordering, copying, deleting and editing. The sort order lives in orderBy, where 0 sorts
 * by name and any other value by creation date. onCreateLoader applies that order whenever it
 * builds a new loader. Copy and delete report through coloured toasts and, on success, restart the
 * loader. onLoadFinished passes each new list to the adapter and refreshes the count. Editing and
 * creating both open IptcSelectActivity, with a template id only for editing.
 */
package fr.dalrano.pressiptc;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class IptcManagementActivity extends ListActivity implements LoaderManager.LoaderCallbacks, SaveDialogListener {
    /**
     * Preset from the IptcManagementActivityOrder preference and read by onCreateLoader and
     * sortTemplates.
     */
    int orderBy = 0;
    private IptcTemplateAdapter templateAdapter;
    private TemplateLoader templateLoader;

    /**
     * The mode follows the orderBy field, so callers must update orderBy before calling. Nothing
     * happens before onCreateLoader has built a loader. restartLoader discards the current loader
     * and calls onCreateLoader again, which sets the mode from orderBy once more.
     */
    void sortTemplates(int orderPosition) {
        // Realiza el cambio de orden en la lista de plantillas
        if (this.templateLoader != null) {
            if (orderBy == 0) {
                // Ordena por nombre
                this.templateLoader.setSortMode(0);
            } else {
                // Ordena por fecha de creación
                this.templateLoader.setSortMode(1);
            }
            // Refrescar la lista de plantillas
            this.getLoaderManager().restartLoader(0, null, this);
        }
    }

    /**
     * Shows the count in brackets, for example [3] for three templates. The empty-list view
     * appears when there are no templates or no adapter yet. The progress bar is hidden in every
     * case.
     */
    private void updateTemplateCount() {
        // Mostrar el número de plantillas disponibles
        TextView countView = (TextView)this.findViewById(R.id.template_count);
        TextView emptyView = (TextView)this.findViewById(R.id.templateEmptyList);
        ProgressBar progressBar = (ProgressBar)this.findViewById(R.id.templateListLoadProgress);

        if ((this.templateAdapter != null) && (this.templateAdapter.getCount() > 0)) {
            countView.setText("[" + this.templateAdapter.getCount() + "]");
            emptyView.setVisibility(View.GONE);
        } else {
            countView.setText("[0]");
            emptyView.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    public void showOrderDialog() {
        String name = getResources().getString(R.string.name);
        String creationDate = getResources().getString(R.string.creation_date);

        String[] options = {name, creationDate};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog;

        // orderBy preselects the current option; position 0 is name and position 1 is creation
        // date, matching the sort modes.
        builder.setTitle(R.string.order_by).setSingleChoiceItems(options, orderBy,  new IptcManagementSelectListener(this))
                .setPositiveButton(R.string.ok, new IptcManagementOrderListener(this, options, name, creationDate))
                .setNegativeButton(R.string.cancel, null);
        dialog = builder.create();
        dialog.show();
    }

    public void deleteTemplate(long templateId) {
        // Borrar la plantilla
        int delCount = IptcSetTemplate.deleteById(this, templateId);
        // Mostrar el mensaje de notificación correspondiente
        if (delCount > 0) {
            CustomToast.makeResourceToast(this, R.string.delete_successfull, Toast.LENGTH_SHORT, this.getResources().getColor(R.color.AndGreenLight), -1).show();
            // Refrescar la lista de plantillas
            this.getLoaderManager().restartLoader(0, null, this);
            // onTemplatesLoaded calls this again when the reloaded list is delivered.
            this.updateTemplateCount();
        } else if (delCount == 0) {
            CustomToast.makeResourceToast(this, R.string.template_does_not_exist, Toast.LENGTH_SHORT, this.getResources().getColor(R.color.AndRed), -1).show();
        } else if (delCount < 0) {
            CustomToast.makeResourceToast(this, R.string.an_error_has_occurred, Toast.LENGTH_SHORT, this.getResources().getColor(R.color.AndRed), -1).show();
        }
    }

    @Override
    public void onConfirmTemplate(DialogFragment dialog) {
        Bundle arguments = dialog.getArguments();
        // getLong gives 0 for a missing id, so a dialog without a positive templateId copies
        // nothing. The name is trimmed before use.
        if (arguments.getLong("templateId") > 0) {
            String name = ((EditText)dialog.getDialog().findViewById(R.id.dialogSaveTemplateName)).getText().toString().trim();
            copyTemplate(arguments.getLong("templateId"), name);
        }
    }

    public void openTemplateEdit(long templateId) {
        Intent intent = new Intent(IptcManagementActivity.this, IptcSelectActivity.class);
        // The id travels as an extra; openIptcTemplateEdit opens the same activity without one.
        intent.putExtra("fr.dalrano.pressiptc.IptcManagementActivity.IPTC_TEMPLATE_ID", templateId);
        this.startActivity(intent);
    }

    /**
     * onConfirmTemplate reads templateId back from these arguments.
     */
    public void showSaveDialog(long templateId, String templateName) {
        DialogFragment dialog = new TemplateSaveDialog();

        // Rellenamos los argumentos para el dialog
        Bundle arguments = new Bundle();
        arguments.putLong("templateId", templateId);
        arguments.putString("templateName", templateName);
        dialog.setArguments(arguments);
        dialog.show(this.getFragmentManager(), "templateSaveDialog");
    }

    public void copyTemplate(long templateId, String templateName) {
        // Copiar la plantilla
        IptcSetTemplate result = IptcSetTemplate.createTemplate(this, templateId, templateName);
        // Mostrar el mensaje de notificación correspondiente
        if (result != null) {
            CustomToast.makeResourceToast(this, R.string.copy_successfull, Toast.LENGTH_SHORT, this.getResources().getColor(R.color.AndGreenLight), -1).show();
            // Refrescar la lista de plantillas
            this.getLoaderManager().restartLoader(0, null, this);
            this.updateTemplateCount();
        } else {
            CustomToast.makeResourceToast(this, R.string.an_error_has_occurred, Toast.LENGTH_SHORT, this.getResources().getColor(R.color.AndRed), -1).show();
        }
    }

    public void deleteTemplateInBackground(long templateId) {
        // Delete the template
        new TemplateDeleteTask(this).execute(new Long[] { templateId });
    }

    public void onTemplatesLoaded(Loader loader, List templates) {
        // Rellenar la lista con las plantillas
        templateAdapter.setTemplates(templates);

        // Actualizar el número de plantillas disponibles
        updateTemplateCount();
    }

    @Override
    public void onCancelTemplate(DialogFragment dialog) {
        dialog.getDialog().cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("IptcManagementActivity", "onCreate");
        setContentView(R.layout.iptc_management_activity);

        // Recuperar las preferencias del usuario
        SharedPreferences preferences = getSharedPreferences("fr.dalrano.pressiptc.Preferences", MODE_PRIVATE);
        // Only a stored preference changes orderBy. In onCreate templateLoader is still null, so
        // the sortTemplates call has no effect. The order takes effect when initLoader below
        // creates the loader through onCreateLoader.
        if (preferences.contains("IptcManagementActivityOrder")) {
            this.orderBy = preferences.getInt("IptcManagementActivityOrder", 0);
            // Refrescar la lista de plantillas con orden de popriedades de usuario
            sortTemplates(this.orderBy);
        }

        // Activar el botón atrás
        this.getActionBar().setDisplayHomeAsUpEnabled(true);

        // Iniciamos el TemplateAdapter y lo asociamos con la ListaView
        templateAdapter = new IptcTemplateAdapter(this);
        this.getListView().setAdapter(templateAdapter);

        // Cargar todas las plantillas en segundo plano
        this.getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Instanciar el TemplateLoader
        this.templateLoader = new TemplateLoader(this);
        if (orderBy == 0) {
            // Ordena por nombre
            this.templateLoader.setSortMode(0);
        } else {
            // Ordena por fecha de creación
            this.templateLoader.setSortMode(1);
        }
        return this.templateLoader;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.iptc_management, menu);
        return true;
    }

    @Override
    public void onLoadFinished(Loader loader, Object templates) {
        // The raw loader result is cast to List for onTemplatesLoaded.
        this.onTemplatesLoaded(loader, (List) templates);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // The adapter receives null when the loader's data is released.
        this.templateAdapter.setTemplates(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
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
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one right after onCreate's initLoader, so
        // the list reflects templates changed while another activity was in front.
        this.getLoaderManager().restartLoader(0, null, this);
    }

    public void openIptcTemplateEdit(View view) {
        Intent intent = new Intent(IptcManagementActivity.this, IptcSelectActivity.class);
        this.startActivity(intent);
    }
}
