/*
 * Supplies a PhotoPageFragment for each photo of the activity and keeps the live ones in a sparse
 * array by position, so the activity can reach the fragment of a given page.
 */
package fr.dalrano.pressiptc;

import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.ViewGroup;

class PhotoPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

  final PhotoSliderActivity activity;
  private SparseArray fragments = new SparseArray();

  public PhotoPagerAdapter(PhotoSliderActivity activity, android.support.v4.app.FragmentManager fm) {
    super(fm);
    this.activity = activity;
  }

  @Override
  public int getItemPosition(Object object) {
    // Returning POSITION_NONE makes the pager recreate every page on a data change, so a re-sort
    // of the photos reaches all pages.
    return POSITION_NONE;
  }

  @Override
  public android.support.v4.app.Fragment getItem(int position) {
    PhotoPageFragment newFragment = PhotoPageFragment.newInstance((GalleryPhoto) activity.photos.get(position), activity.getSortComparator());
    fragments.put(position, newFragment);
    return newFragment;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    PhotoPageFragment fragment = (PhotoPageFragment) super.instantiateItem(container, position);
    // A fragment the superclass already holds does not pass through getItem, so the current
    // comparator is set and the map updated here as well.
    fragment.setSortOrder(activity.getSortComparator());
    fragments.put(position, fragment);
    return fragment;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    super.destroyItem(container, position, object);
    // Removing the entry keeps getFragmentAt from returning a page the pager has destroyed.
    fragments.remove(position);
  }

  @Override
  public int getCount() {
    return activity.photos.size();
  }

  public Fragment getFragmentAt(int position) {
    return (Fragment) fragments.get(position);
  }
  public SparseArray getFragments() {
    return fragments;
  }
}
