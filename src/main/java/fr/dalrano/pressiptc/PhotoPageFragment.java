/*
 * Shows one photo in the pager: its name, a background-loaded image, its IPTC entries in a list
 * and its GPS position. onCreateView builds the views and calls reloadData, which shows a progress
 * bar and starts or restarts loader 0. The loader returns a two-item list that showData splits
 * into the IPTC datums, sorted by the comparator when one is set, and the location;
 * updateListVisibility and updateGpsViews then switch between the data views and the empty ones.
 * The location and adapter fields are read by the map and item click listeners.
 */
package fr.dalrano.pressiptc;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The fragment of each photo page in View Pager.
 */
public class PhotoPageFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks {

  /**
   * Only overwritten by showData with a non-null value, so a load without GPS data keeps the
   * previous location.
   */
  Location location;
  /**
   * Rebuilt in each onCreateView; the item click listener reads entries from it by position.
   */
  IptcFillListAdapter adapter;
  private static String TAG = "PhotoSliderPageFragment";
  private GalleryPhoto photo;
  /**
   * Null means the IPTC list is shown in the order the loader read it.
   */
  private Comparator sortOrder;
  private ListView photoList;
  private ProgressBar loadProgress;
  private TextView emptyView;
  private ImageButton mapBtn;
  private TextView latitudeField;
  private TextView longitudeField;
  private TextView datetimeField;

  /**
   * With a location, shows latitude, longitude and the map button, and the time only when it is
   * above 0; without one, hides coordinates and button and puts the no-data text in the time
   * field.
   */
  private void updateGpsViews(){
    if(location!=null) {
      latitudeField.setText(this.getResources().getString(R.string.latitude) + " : " + location.getLatitude());
      latitudeField.setVisibility(View.VISIBLE);
      longitudeField.setText(this.getResources().getString(R.string.longitude)+" : "+location.getLongitude());
      longitudeField.setVisibility(View.VISIBLE);
      if(location.getTime() > 0){
        // Medium length for both date and time, in the locale of the current resources
        // configuration.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, this.getResources().getConfiguration().locale);
        datetimeField.setText(df.format(new Date(location.getTime())));
        datetimeField.setVisibility(View.VISIBLE);
      } else {
        datetimeField.setText("");
        datetimeField.setVisibility(View.GONE);
      }
      mapBtn.setVisibility(View.VISIBLE);
    } else {
      latitudeField.setText("");
      latitudeField.setVisibility(View.GONE);
      longitudeField.setText("");
      longitudeField.setVisibility(View.GONE);
      datetimeField.setText(this.getResources().getString(R.string.no_data));
      datetimeField.setVisibility(View.VISIBLE);
      mapBtn.setVisibility(View.GONE);
    }
  }


  /**
   * Fragement构造方法
   *
   * @param item Photo to show on this page
   * @param order Comparator used to sort the IPTC list, may be null
   * @return Fragement instance
   */
  public static PhotoPageFragment newInstance(GalleryPhoto item, Comparator order) {

    // Create fragment instance
    PhotoPageFragment fragment = new PhotoPageFragment();
    fragment.setPhoto(item);
    // A null comparator leaves sortOrder unset, so the list keeps its loaded order.
    if(order != null){
      fragment.sortOrder = order;
    }
    return fragment;
  }



  /**
   * Uses the coordinates as both position and query with an empty label, e.g. 48.85 and 2.35 give
   * "geo:48.85,2.35?q=48.85,2.35()". The activity is started only when one resolves the intent.
   */
  void openMap(Double lat, Double lng) {

      Intent intent = new Intent(Intent.ACTION_VIEW);
      String coord = lat + "," + lng;
      intent.setData(Uri.parse("geo:" + coord + "?q=" + coord + "(" + "" + ")"));
      if (intent.resolveActivity(this.getActivity().getPackageManager()) != null) {
        this.getActivity().startActivity(intent);
      }
    }

  /**
   * Also hides the progress bar, so it belongs after a load has finished.
   */
  private void updateListVisibility(){
    if(adapter != null && adapter.getCount() >0) {
      photoList.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
    } else {
      photoList.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    }
    loadProgress.setVisibility(View.GONE);
  }

  @Override
  public android.support.v4.content.Loader onCreateLoader(int i, Bundle bundle) {
    // The page's photo is the metadata source from which the loader reads the IPTC and GPS data.
    return new PhotoDataLoader(getActivity(), photo);
  }

  /**
   * 初始化fragement
   */
  @Override
  public View onCreateView(LayoutInflater aInflater, ViewGroup container, Bundle savedInstanceState) {
    Log.d(TAG, "onCreateView");

    ViewGroup rootView;
    // The landscape layout must hold the same view ids, since every lookup below is shared by both
    // layouts.
    if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
      rootView = (ViewGroup) aInflater.inflate(R.layout.fragment_photo_slider_page_landscape, container, false);
    } else {
      rootView = (ViewGroup) aInflater.inflate(R.layout.fragment_photo_slider_page, container, false);
    }

    TextView nameView = (TextView) rootView.findViewById(R.id.editPhotoName);
    ImageView photoView = (ImageView) rootView.findViewById(R.id.editPhotoImg);

    mapBtn = (ImageButton) rootView.findViewById(R.id.editPhotoMapBtn);
    latitudeField = (TextView) rootView.findViewById(R.id.editPhotoGPSLatitude);
    longitudeField = (TextView) rootView.findViewById(R.id.editPhotoGPSLongitude);

    datetimeField = (TextView) rootView.findViewById(R.id.editPhotoGPSDatetime);

    // Fill the fields
    nameView.setText(photo.getFile().getName());
    Bitmap placeHolderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_picture);
    AsyncImageLoader.loadBitmap(this.getResources(), photo.getPath(), photoView, placeHolderBitmap, 500, 500);


    photoList = (ListView)rootView.findViewById(R.id.editPhotoIptcList);
    loadProgress = (ProgressBar)rootView.findViewById(R.id.editPhotoListLoadProgress);
    emptyView = (TextView) rootView.findViewById(R.id.editPhotoEmptyList);
    // Starts empty; showData replaces its datums when the loader delivers.
    adapter = new IptcFillListAdapter(getActivity(), new ArrayList());

    photoList.setAdapter(adapter);

    photoList.setOnItemClickListener(new IptcItemClickListener(this));
    mapBtn.setOnClickListener(new MapButtonListener(this));

    // Must follow the assignments of the list, empty view and progress bar, because reloadData
    // changes their visibility.
    reloadData();
    return rootView;
  }

  public IptcFillListAdapter getIptcAdapter(){
    return adapter;
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // If restoring from a previous state, overriding passed parameters
    if (savedInstanceState != null) {
      // Restores the photo saved under the same key by onSaveInstanceState.
      if (savedInstanceState.containsKey("photo")) {
        photo = savedInstanceState.getParcelable("photo");
      }
     }

    this.setHasOptionsMenu(true);
    Log.d(TAG, "onCreate");

  }

  /**
   * Save data in Bundle so it can be restored later.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if(this.photo != null) {
      outState.putParcelable("photo",this.photo);
    }
  }

  /**
   * Clears the list when the loader is reset.
   */
  @Override
  public void onLoaderReset(android.support.v4.content.Loader datumLoader) {
    adapter.replaceDatums(null);

  }

  /**
   * Perform UI updates after the data load is complete.
   */
  @Override
  public void onLoadFinished(android.support.v4.content.Loader datumLoader, Object data){
    showData(datumLoader, (List)data);
  }

  /**
   * Inner workings of loading. Assigns the data to the iptcAdapter.
   * @param loader the loader that delivered the data
   * @param data the IPTC list at index 0 and the location at index 1
   */
  public void showData(android.support.v4.content.Loader loader, List data) {
    Log.d(TAG, "onLoadFinished");
    // A null location keeps the previous one, so the GPS views still show it.
    if (data.get(1) != null) {
      location = (Location)data.get(1);
    }
    if(data.get(0) != null) {
      if (sortOrder != null) {
        // Sorts in place, so the list object the loader keeps between loads holds this order too.
        Collections.sort((List<IptcDatum>)data.get(0), sortOrder);
      }
    }

    // The views are refreshed only after the adapter has its new datums, because
    // updateListVisibility reads its count.
    adapter.replaceDatums( (List<IptcDatum>) data.get(0));
    adapter.notifyDataSetChanged();
    updateListVisibility();
    updateGpsViews();
  }

  /**
   * Initialisation gallery photo object
   *
   * @param p Object Photo corresponding on this fragment
   */
  public void setPhoto(GalleryPhoto p) {
    photo = p;
  }

  /**
   * Set the Comparator instance to sort Iptc List.
   * @param sort the comparator for the IPTC list
   */
  public void setSortOrder(Comparator sort){
    // A new comparator takes effect at the next load; the list already shown is not re-sorted
    // here.
    this.sortOrder = sort;
  }



  public void reloadData(){
    // Remove useless views while there is data to load.
    photoList.setVisibility(View.GONE);
    emptyView.setVisibility(View.GONE);
    loadProgress.setVisibility(View.VISIBLE);

    // The first load uses initLoader; later calls restart loader 0, so a fresh PhotoDataLoader
    // rereads the file instead of returning the cached result.
    if (this.getLoaderManager().getLoader(0) == null) {
      this.getLoaderManager().initLoader(0, null, this);
    } else {
      this.getLoaderManager().restartLoader(0, null, this);
    }
  }

}
