package fr.dalrano.pressiptc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the IPTC datums and GPS location of one image as a two-element list. The same list object
 * in items is reused across loads.
 */
public class PhotoDataLoader  extends android.support.v4.content.AsyncTaskLoader {
  List items;
  ImageMetadata metadata;

  public PhotoDataLoader(Context context, ImageMetadata metadata) {
    super(context);
    this.metadata = metadata;
  }

  @Override
  public void onCanceled(Object data) {
    handleCanceled( (List) data);
    return;
  }

  public void setData(List data) {
    if (isReset()) {
      // A result came in while the loader is reset: it is not needed.
      if (data != null) {
        releaseData(data);
      }
      return;
    }
    // Keep the previous list so it is released only after items points at the new one.
    List oldData = this.items;
    this.items = data;

    // We have a new data, so deliver it to the client.
    if (isStarted()) {
      super.deliverResult(items);
    }

    // The previous result has been replaced and can be released, unless it is the one delivered
    // again.
    if (oldData != null && oldData != data) {
      releaseData(oldData);
    }
  }

  @Override
  public void deliverResult(Object data) {
    setData( (List) data);
  }

  public void handleCanceled(List listData) {
    super.onCanceled(listData);

    // A cancelled result is not delivered, so its resources can be released.
    releaseData(listData);
  }

  protected void releaseData(List listData) {
    // Hook for freeing resources held by a delivered list.
  }

  @Override
  public Object loadInBackground() {
    return combineData();
  }


  /**
   * Builds the list delivered by the loader: the IPTC datums of the image at index 0
   * and its GPS location at index 1.
   *
   * @return the list to be deliver by the Asynchronous Loader
   */
  public List combineData() {
    // Without metadata nothing is built and null is returned.
    if (metadata != null) {
      IptcSet set = metadata.readIptc();
      List iptcList = null;
      if (set != null && set.getDatums() != null) {
        iptcList = set.getDatums();
      }
      // The first load creates the list with the IPTC datums at index 0 and the location at index
      // 1, even when either is null.
      if (items == null) {
        items = new ArrayList();
        items.add(0, iptcList);
        items.add(1, metadata.readLocation());
      } else {
        items.set(0, iptcList);
        items.set(1, metadata.readLocation());
      }

      return items;
    }
    return null;
  }

  /**
   * Starts loading the image data. A previous result, if any, is delivered
   * immediately; a new load is started when none is available or the content changed.
   */
  @Override
  protected void onStartLoading() {
    if (items != null) {
      // If possible, deliver the previous result immediately
      setData(items);
    }

    if (takeContentChanged() || items == null) {
      // Start a load when the content changed or no data is available.
      forceLoad();
    }

  }

  /**
   * Stops loading.
   */
  @Override
  protected void onStopLoading() {
    // Attempt to cancel the current load task if possible.
    cancelLoad();
  }

  @Override
  protected void onReset() {
    super.onReset();

    // Ensure the loader is stopped
    onStopLoading();

    // At this point we can release the resources associated with 'data' if needed.
    if (items != null) {
      // Clearing items makes the next start run a fresh load, since the start method loads
      // whenever items is null.
      releaseData(items);
      items = null;
    }
  }


}
