/*
 * Shows a set of photos as swipeable pages and lets the user edit one metadata value of the
 * current photo, then writes that photo's whole value list back to its file. onCreate reads the
 * saved sort choice from shared preferences. It then takes the photo list either from an extra or,
 * for a view, edit or send action, from the single image URI the intent carries, resolved to a
 * file path. The pager position indexes both the photo list and the page fragments when a value is
 * confirmed. The sort dialog reports back through listener objects, and the value dialog through
 * the FragmentCallback methods.
 */
package fr.dalrano.pressiptc;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoSliderActivity extends android.support.v4.app.FragmentActivity implements FragmentCallback {
  private ViewPager viewPager;
  private android.support.v4.view.PagerAdapter adapter;  
  /**
   * List of GalleryPhoto indexed by pager position in onValueConfirmed. An intent with an action
   * replaces any list passed as an extra.
   */
  List photos;
  /**
   * Page to open first; -1 means none was requested, and the pager keeps its default first page.
   */
  private int photoId = -1;
  /**
   * Index of the chosen entry in the sort dialog, in the order built by showOrderDialog.
   * getSortComparator turns it into the IptcDatum comparator kind.
   */
  int sortOrder = 0;
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("PhotoSliderActivity", "onCreate");
    setContentView(R.layout.activity_photo_slider);
    
    // Restore preferences
    SharedPreferences settings = getSharedPreferences("fr.dalrano.pressiptc.Preferences", MODE_PRIVATE);
    // Without a saved choice, sortOrder keeps its default of 0.
    if(settings.contains("PhotoSliderActivityOrder")) {
      sortOrder = settings.getInt("PhotoSliderActivityOrder", 0);
    }
    
    // if a photo id is passed has extra we will display the corresponding photo
    Intent intent = getIntent();
    if(intent != null) {
      if(intent.hasExtra("fr.dalrano.pressiptc.PhotoSliderActivity.EXTRA_PHOTO_ID")) {
        photoId = intent.getIntExtra("fr.dalrano.pressiptc.PhotoSliderActivity.EXTRA_PHOTO_ID", -1);
      }
      if(intent.hasExtra("fr.dalrano.pressiptc.PhotoSliderActivity.EXTRA_PHOTO_LIST")) {
        photos = intent.getParcelableArrayListExtra("fr.dalrano.pressiptc.PhotoSliderActivity.EXTRA_PHOTO_LIST");
      }
      String action = intent.getAction();
      String type = intent.getType();      
      // An action without a type goes the same way, so it opens its photo or shows the warning.
      if(action != null && (type == null || type.indexOf("image/") != -1)) {
        // Any action replaces a list from EXTRA_PHOTO_LIST. Actions other than view, edit or send
        // leave the list empty, which leads to the warning below.
        photos = new ArrayList();        
        if(action.equals(Intent.ACTION_VIEW) || action.equals(Intent.ACTION_EDIT) || action.equals(Intent.ACTION_SEND)) {
          Uri photoFile = intent.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
          // Send intents carry the image in EXTRA_STREAM, and view and edit intents carry it in
          // the data URI, so the stream is tried first.
          if(photoFile == null) photoFile = intent.getData();
          if(photoFile != null) {
            String path = null;
            String scheme = photoFile.getScheme();
            // A content URI is resolved through the media store and a file URI is used as is. Any
            // other scheme leaves path null and adds no photo.
            if(scheme != null) {
              if(scheme.equals("content")) { // content://
                path = getPathFromUri(photoFile);
              } else if(scheme.equals("file")) { //file://
                path = photoFile.getPath();
              }
              if(path != null && path.length() > 0) {
                photos.add(new GalleryPhoto(new File(path)));
              }
            }
          }
        }
        // At most one photo is added on this path, so a size of 0 means the URI could not be
        // turned into a file path.
        if(photos.size() == 0) {
          String toastText = getResources().getString(R.string.an_error_has_occurred) + "\n" + getResources().getString(R.string.unable_to_retrieve_file_from_other_app);
          Toast toast = CustomToast.makeTextToast(this, toastText, Toast.LENGTH_LONG, getResources().getColor(R.color.AndRed), R.drawable.ic_action_warning);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
        }
      }
    }
    
    // viewPager is the 'PhotoSlider'
    viewPager = (ViewPager) findViewById(R.id.screenSlider);
    adapter = new PhotoPagerAdapter(this, getSupportFragmentManager());
    viewPager.setAdapter(adapter);
    // photoId is used directly as a page index.
    if(photoId > -1) {
      viewPager.setCurrentItem(photoId);
    }
    getActionBar().setDisplayHomeAsUpEnabled(true);
  }    
  
  /**
   * Looks up a content URI's file path from the media store DATA column. loadInBackground is
   * called directly, so the query runs on the calling thread. Returns null if the query gives no
   * cursor; with an empty cursor or a missing column the lookup throws, the exception is caught,
   * and null is returned.
   */
  private String getPathFromUri(Uri contentUri) {
    String res = null;
    String[] proj = { MediaStore.Images.Media.DATA };
    android.support.v4.content.CursorLoader loader = new android.support.v4.content.CursorLoader(this, contentUri, proj, null, null, null);
    Cursor cursor = loader.loadInBackground();
    if(cursor != null) {
      cursor.moveToFirst();
      try {
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        res = cursor.getString(column_index);
      } catch(Exception e) {
        e.printStackTrace();
      }
      cursor.close();
    }
    return res;
  }

  @Override
  public void onBackPressed() {
    // Back moves one page left and leaves the activity only from the first page.
    if(viewPager.getCurrentItem() == 0) {
      super.onBackPressed();
    } else {
      viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.photoslider, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Items handled here return true; any other item goes to the superclass.
    boolean ret=true;
    // Handle item selection
    switch (item.getItemId()) {
      case R.id.action_order_by:
        showOrderDialog();
        break;
      case android.R.id.home:
        finish(); // "navigate up"
        break;
      default:
        ret = super.onOptionsItemSelected(item);
        break;
    }
    return(ret);
  }

  public void showOrderDialog() {
    // The entry order must match the sortOrder indices read from preferences in onCreate and
    // mapped in getSortComparator.
    String items[] = new String[3];
    final String title_and_descripttion_first = getResources().getString(R.string.title_and_descripttion_first);
    final String name = getResources().getString(R.string.name);
    final String identifier = getResources().getString(R.string.identifier);
    items[0] = title_and_descripttion_first;
    items[1] = name;
    items[2] = identifier;
    
    // create the builder for the single-choice dialog of sort orders
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    // The current sortOrder preselects its entry. Both listeners receive this activity, and the
    // save listener also gets the three labels.
    dialogBuilder.setTitle(R.string.order_by).setSingleChoiceItems(items, sortOrder, new OrderChoiceListener(this))
      .setPositiveButton(R.string.ok, new OrderSaveListener(this, items, title_and_descripttion_first, name, identifier)) 
      .setNegativeButton(R.string.cancel, null); // do nothing, simply close  
    dialogBuilder.create().show(); 
  }
  
  /**
   * Maps the dialog index to an IptcDatum comparator kind: 0 gives 2, 1 gives 0, and 2 or any
   * other value gives 1.
   */
  final Comparator getSortComparator() {
    // map the selected sort order to the comparator kind of IptcDatum
    int order = 1;
    if(sortOrder == 1) {
      order = 0;
    } else if(sortOrder == 0) {
      order = 2;
    }
    return IptcDatum.getComparator(order);
  }
  
  /**
   * Sorts the value list of each page whose fragment is in the adapter's SparseArray; get returns
   * null for a position with no fragment, so those pages are skipped. Each list adapter is
   * refreshed, then the pager adapter.
   */
  final void sortPhotos() {    
    Comparator comp = getSortComparator();
    if(comp != null) {
      if(comp != null) {
        SparseArray fragments = ((PhotoPagerAdapter) adapter).getFragments();
        
        int count = adapter.getCount();// number of pages
        if(count > 0) {
          for(int i=0;i<count;i++) {
            PhotoPageFragment fragment = (PhotoPageFragment) fragments.get(i);
            if(fragment != null && fragment.getIptcAdapter() != null && fragment.getIptcAdapter().getDatums() != null) {
              fragment.getIptcAdapter().sort(comp);
              fragment.getIptcAdapter().notifyDataSetChanged();
            }
          }
          // finally, notify the change so the dataset can be updated
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * position < 0 means no datum was chosen, and nothing is written. Otherwise it is the row of the
   * list of the page currently shown.
   */
  @Override
  public void onValueConfirmed(android.support.v4.app.DialogFragment fragment) {
    int position = ((IptcValueSupportDialog) fragment).getPosition();
    boolean autoFill = ((IptcValueSupportDialog) fragment).isAutoFill();
    boolean boolValue = ((IptcValueSupportDialog) fragment).isBoolValue();
    if(position >= 0) {      
      // The photo and the fragment both come from the current page, so the edit applies to the
      // photo on screen.
      GalleryPhoto photo = (GalleryPhoto) photos.get(viewPager.getCurrentItem());
      PhotoPageFragment currentFragment = (PhotoPageFragment) ((PhotoPagerAdapter) adapter).getFragmentAt(viewPager.getCurrentItem());
      if(photo != null && currentFragment != null && currentFragment.getIptcAdapter() != null && currentFragment.getIptcAdapter().getDatums() != null) {
        IptcDatum datum = currentFragment.getIptcAdapter().getItem(position);
        // The autoFill flag is stored in the key; when true, the value is set to
        // null and the dialog input is ignored.
        datum.getKey().setAutoFill(autoFill); // remove the IPTC tag ?
        if(datum.getKey().getAutoFill()) {
          datum.setValue(null); // empty the IPTC value
        } else {
          if(datum.getKey().isBoolean()) {
            if(boolValue) {
              // Boolean keys store the text True or False from the dialog's boolean choice.
              datum.setValue(new IptcValue("True"));
            } else {
              datum.setValue(new IptcValue("False"));
            }
          } else {
            // Text keys read the dialog's EditText by id, and the value is trimmed of surrounding
            // whitespace before it is stored.
            EditText edittext = (EditText) fragment.getDialog().findViewById(R.id.dialogIptcValue);
            datum.setValue(new IptcValue(edittext.getText().toString().trim()));
          }
        }
        
        // finally, add the datum to the dataset
        currentFragment.getIptcAdapter().updateDatum(datum); 
        
        // finally, write metadata to file
        List niptds = currentFragment.getIptcAdapter().getDatums();
        // The page's full list, not just the changed datum, goes into a new IptcSet that is
        // written to the photo file.
        IptcSet nset = new IptcSet();
        nset.setDatums(niptds);
        photo.writeIptcData(nset);
        int color = getResources().getColor(R.color.AndGreenLight);
        CustomToast.makeResourceToast(this, R.string.iptc_written, Toast.LENGTH_SHORT, color, -1).show();
        
        // reload photo data to refresh UI
        currentFragment.reloadData();
      }
    }
    // The dialog is dismissed in every case, including when no row was chosen or the page had no
    // data.
    fragment.dismiss();
  }
  
  @Override
  public void onValueCancelled(android.support.v4.app.DialogFragment fragment) {
    // The dialog is cancelled and then the fragment dismissed; nothing is written.
    fragment.getDialog().cancel();
    fragment.dismiss();
  }
}
