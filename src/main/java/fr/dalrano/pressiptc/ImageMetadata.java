package fr.dalrano.pressiptc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes IPTC, XMP and Exif GPS metadata of one file through MetaC2J. Also holds static
 * bitmap and file name helpers.
 */
public class ImageMetadata {

  private File file;

  public ImageMetadata() {
    this.file = null;
  }

  public ImageMetadata(File f) {
    this.file = f;
  }

  /**
   * Create a small thumbnail of targeted size.
   *
   * @param filePath the path to the image
   * @param maxSize  the dimension for the screen
   * @return a bitmap optimized thumbnail
   */
  public static Bitmap createThumbnail(String filePath, int maxSize) {
    Bitmap thumb = null;
    // A null path or a maxSize of 0 or less returns null.
    if (filePath != null && maxSize > 0) {

      int inWidth = 0;
      int inHeight = 0;
      int outWidth = 0;
      int outHeight = 0;
      BitmapFactory.Options o = new BitmapFactory.Options();
      // This first pass reads only the dimensions into o; no pixels are decoded.
      o.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(filePath, o);

      // save the original width and height
      inWidth = o.outWidth;
      inHeight = o.outHeight;

      // detect the max necessary scale value (power of 2)
      // - the next power of 2 (x2) is used for downsampling bitmap for better
      // performance
      // - the bitmap is decoded at this scale
      int scale = 1;
      if (inWidth > maxSize || inHeight > maxSize) {

        // calculate scale, keep proportions and maxSize for both width and
        // height
        final int halfWidth = inWidth / 2;
        final int halfHeight = inHeight / 2;

        // Example: 4000x3000 with maxSize 500 gives halves 2000 and 1500. The scale goes 1, 2, 4
        // and stops at 4 because 2000/4 is not above 500, so decoding yields about 1000x750.
        while ((halfWidth / scale) > maxSize && (halfHeight / scale) > maxSize) {
          scale *= 2;
        }

      }

      // target size: maxSize on one side, the other scaled by the integer ratio of the sides
      if (inWidth > inHeight) {
        outWidth = maxSize;
        // Integer division: 4000x3000 gives a ratio of 1, so the target is 500x500, and 4000x1000
        // gives 4, so 500x125.
        final int ratio = inWidth / inHeight;
        outHeight = Math.round(outWidth / ratio);
      } else {
        outHeight = maxSize;
        final int ratio = inHeight / inWidth;
        outWidth = Math.round(outHeight / ratio);
      }

      // decode bitmap at inSampleSize scale
      o.inSampleSize = scale;
      o.inJustDecodeBounds = false;
      // load actual bitmap
      Bitmap bmp = BitmapFactory.decodeFile(filePath, o);
      // extractThumbnail scales and centre-crops the decoded bitmap to outWidth by outHeight.
      thumb = ThumbnailUtils.extractThumbnail(bmp, outWidth, outHeight);
    }


    return thumb;
  }

  /**
   * Create a scaled copy of the original decoded image.
   *
   * @param filePath   the path to the file.
   * @param reqWidth   the requested width of the scaled image.
   * @param reqHeight the requested height of the scaled image
   * @return the decoded bitmap, or null when no path is given
   */
  public static Bitmap decodeScaled(String filePath, int reqWidth, int reqHeight) {
    if (filePath != null) {
      BitmapFactory.Options o = new BitmapFactory.Options();
      o.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(filePath, o);

      int height = o.outHeight;
      int width = o.outWidth;
      int inSampleSize = 1;

      // Example: 4000x3000 requested as 800x600 stops at a sample size of 4. That decodes to
      // 1000x750, with neither side below the request.
      if (height > reqHeight || width > reqWidth) {

        final int halfHeight = height / 2;
        final int halfWidth = width / 2;

        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
        // height and width larger than the requested height and width.
        while ((halfHeight / inSampleSize) > reqHeight
          && (halfWidth / inSampleSize) > reqWidth) {
          inSampleSize *= 2;
        }
      }
      // Decode bitmap with inSampleSize set
      o.inSampleSize = inSampleSize;
      o.inJustDecodeBounds = false;
      return BitmapFactory.decodeFile(filePath, o);
    }
    return null;

  }

  /**
   * The length is the minimum width, and Locale.FRENCH keeps the result independent of the device
   * locale. zeroPad(7, 3) gives "007".
   */
  public static String zeroPad(long number, int lenght) {

    return String.format(Locale.FRENCH, "%0" + lenght + "d", number);
  }

  /**
   * Example: ("My photo.jpg", 7, 3) gives "My_photo_007.jpg". A dot at index 0, as in ".hidden",
   * is not split off as an extension.
   */
  public static String buildSequenceName(String original, long sequence, int zeros) {
    String baseName = original;
    String ext = "";
    // Split off the extension, dot included
    if (original != null && original.length() > 0) {
      int extStart = original.lastIndexOf(".");
      if (extStart > 0) {
        ext = original.substring(extStart);
        baseName = original.substring(0, extStart);
      }
    }

    String newName = sanitizeName(baseName);
    newName = newName + "_";
    newName = newName + zeroPad(sequence, zeros);
    newName = newName + ext;


    return newName;
  }

  /**
   * With mergeExisting, the given set is merged into the IPTC already in the file before writing.
   * Otherwise the set alone is written.
   */
  public static void writeIptc(File f, IptcSet set, boolean mergeExisting) {
    if (f != null && set != null) {
      ImageMetadata meta = new ImageMetadata(f);
      if (mergeExisting) {
        IptcSet merged = meta.readIptc();
        merged.merge(set, true, false);
        meta.writeIptcData(merged);
      } else {
        meta.writeIptcData(set);
      }
    }
  }

  public static void writeGps(File f, Double latitude, Double longitude, Double altitude) {
    if (f != null) {
      ImageMetadata meta = new ImageMetadata(f);
      meta.writeGpsData(latitude, longitude, altitude);
    }
  }

  /**
   * date selects what is filled: 1 fills only number 70, 2 only number 80, and 3 both. Values
   * above 3 fill only 80, and 0 or less does nothing.
   */
  public static void localizeDatums(File f, Locale loc, int date) {
    if (f != null && date > 0) {
      ImageMetadata meta = new ImageMetadata(f);
      IptcSet set = meta.readIptc();
      if (set != null) {
        List<IptcDatum> list = set.getDatums();
        int len = list.size();
        if (len > 0) {
          for(int i=0; i<len; i++){
            IptcDatum d = list.get(i);
            // Only keys of kind 1 are cast to IptcKey.
            if(d.getKey().getKind()==1 && (((IptcKey)d.getKey()).number==70 || ((IptcKey)d.getKey()).number==80)){
              if(((IptcKey)d.getKey()).number==70 && (date==1 || date==3)){
                d.fillDateFields(loc);
              }
              if(((IptcKey)d.getKey()).number==80 && (date>1)){
                d.fillDateFields(loc);
              }
            }
          }
        }
      }
      // readIptc never returns null, so the file's IPTC is rewritten even when no datum changed.
      meta.writeIptcData(set);
    }
  }

  /**
   * Decodes at a sample size that keeps both sides above 100 pixels, and a null bitmap marks the
   * file invalid. A null path counts as valid.
   */
  public static boolean isInvalidImage(String filePath){
    boolean isInvalid = false;
    if (filePath != null){
      // First decode and try to see if it causes an error
      BitmapFactory.Options o = new BitmapFactory.Options();
      o.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(filePath, o);

      int height = o.outHeight;
      int width = o.outWidth;
      int inSampleSize = 1;

      if (height > 100 || width > 100) {

        final int halfHeight = height / 2;
        final int halfWidth = width / 2;

        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
        // height and width larger than the requested height and width.
        while ((halfHeight / inSampleSize) > 100
          && (halfWidth / inSampleSize) > 100) {
          inSampleSize *= 2;
        }
      }
      // Decode bitmap with inSampleSize set
      o.inSampleSize = inSampleSize;
      o.inJustDecodeBounds = false;
      Bitmap scaled = BitmapFactory.decodeFile(filePath, o);
      if(scaled == null){
        isInvalid=true;
      }
    }

  return isInvalid;
  }

  /**
   * Only spaces become underscores and newlines are removed; tabs and other characters stay.
   * original must not be null.
   */
  public static String sanitizeName(String original) {
    String newName = original.trim();
    newName = newName.replaceAll(" ", "_");
    newName = newName.replaceAll("\n", "");
    return newName;
  }

  /**
   * Checks only the name, case-insensitively; the file content is not read.
   */
  public static boolean isJpeg(File f){
    return (f.getName().toLowerCase().endsWith(".jpg") || f.getName().toLowerCase().endsWith(".jpeg"));
  }

  /**
   * Both stamps are the time of writing in UTC, as EXIF wants them, formatted with Locale.ENGLISH.
   */
  public void writeGpsData(double lat, double lng, double alt){
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    Date newDate = new Date();
    String datestamp = dateFormat.format(newDate).toString();
    String timestamp = timeFormat.format(newDate).toString();
    MetaC2J.setExifGPSData(file.getAbsolutePath(), lat, lng, alt, datestamp, timestamp);
  }

  public void writeIptcData(IptcSet set){
    IptcDatum[] iptcData;
    if(set != null && set.getDatums()!=null){
      // splitKeywords is called on the caller's set before it is copied.
      set.splitKeywords();
      iptcData = new IptcDatum[set.getDatums().size()];
      set.getDatums().toArray(iptcData);
    } else {
      // A null set, or a set without datums, writes an empty array.
      iptcData = new IptcDatum[0];
    }
    MetaC2J.setIptcData(file.getAbsolutePath(), iptcData);
  }

  public void setFile(File file) {
    this.file = file;
  }

  public File getFile() {
    return file;
  }

  public String getName() {
    return file != null ? file.getName() : null;
  }

  public String getPath() {
    return file != null ? file.getAbsolutePath() : null;
  }

  public IptcSet readIptc() {
    IptcSet newSet = new IptcSet();
    // A null file or a non-JPEG name gives an empty set.
    if (file != null && isJpeg(file)) {
      IptcDatum[] iptc = MetaC2J.getIptcData(file.getAbsolutePath());
      if (iptc.length > 0) {
        for (IptcDatum iptcElement : iptc) {
          newSet.addDatum(iptcElement);
        }
      }
      IptcDatum[] xmpIptc = MetaC2J.getXmpData(file.getAbsolutePath());
      if (xmpIptc.length > 0) {

        // XMP datums are grouped by record id, and groups are added in the order each id first
        // appears. Records arriving as 2, 1, 2 are added as 2, 2, 1.
        SparseArray<ArrayList<IptcDatum>> IptcXmp = new SparseArray<ArrayList<IptcDatum>>();
        SparseIntArray recordOrder = new SparseIntArray();
        int idx=0;
        for(IptcDatum idat : xmpIptc){
          if(IptcXmp.get(idat.getRecordId())==null){
            IptcXmp.append(idat.getRecordId(), new ArrayList<IptcDatum>() );
            recordOrder.append(idx, idat.getRecordId());
            idx++;
          }
          IptcXmp.get(idat.getRecordId()).add(idat);
        }

        int destKeys = recordOrder.size();
        for(int i=0; i<destKeys ; i++){
          int rec = recordOrder.get(i);
          int lenRec = IptcXmp.get(rec).size();
          for(int j=0; j<lenRec; j++) {
            ArrayList<IptcDatum> test = IptcXmp.get(rec);
            if(test != null) {
              IptcDatum storedXmp = test.get(j);

              if (storedXmp != null) {
                newSet.addDatum(storedXmp);
              }
            }
          }
        }
      }
    }

    return newSet;
  }

  public String[] readGpsData(){
    return MetaC2J.getExifGPSData(file.getAbsolutePath());
  }

  /**
   * Reads the GPS position, altitude and timestamp from the Exif data of the image.
   *
   * @return GPS data from the Exif image, or null when latitude or longitude is missing
   */
  public Location readLocation(){
    Location newLocation = null;
    String[] gpsInfo = readGpsData();

    // Eight entries are expected: 0 latitude, 1 longitude, 2 altitude, 3 and 4 their references, 6
    // the date and 7 the time. A Location is built only when the first two are non-empty.
    if(gpsInfo.length==8 && gpsInfo[0] != null && !gpsInfo[0].equals("") && gpsInfo[1]!= null && !gpsInfo[1].equals("") ){
      newLocation = new Location("gps");
      double h=0, m=0, s=0;
      // Each component is a "num/den" rational: degrees, minutes and seconds. A zero denominator
      // leaves it at 0. Example: "48/1 51/1 2934/100" is 48 + 51 / 60 + 29.34 / 3600, about 48.85815.
      String[] allLat = gpsInfo[0].split(" ");
      for(int i=0; i<allLat.length; i++){
        if(allLat[i].contains("/")){
          String[] minLat = allLat[i].split("/");
          if(minLat.length==2 && Integer.parseInt(minLat[1])>0){
            if(i==0){
              h = Integer.parseInt(minLat[0])/(double) Integer.parseInt(minLat[1]);
            }
            if(i==1){
             m = Integer.parseInt(minLat[0])/(double) Integer.parseInt(minLat[1]);
            }
            if(i==2){
              s=Integer.parseInt(minLat[0])/(double) Integer.parseInt(minLat[1]);
            }
          }
        }
      }
      double latitude = h + m / 60 + s / 3600;
      // Any reference other than "N" negates the value, and an empty one leaves the latitude at 0.
      if(gpsInfo[3]!= null && !gpsInfo[3].equals("")){
        if(gpsInfo[3].equals("N")){
          newLocation.setLatitude(latitude);
        } else {
          newLocation.setLatitude(-latitude);
        }
      }

      h=0;
      m=0;
      s=0;
      String[] allLon = gpsInfo[1].split(" ");
      for(int i=0; i<allLon.length; i++){
        if(allLon[i].contains("/")){
          String[] minLon = allLon[i].split("/");
          if(minLon.length==2 && Integer.parseInt(minLon[1])>0){
            if(i==0){
              h = Integer.parseInt(minLon[0])/(double) Integer.parseInt(minLon[1]);
            }
            if(i==1){
              m = Integer.parseInt(minLon[0])/(double) Integer.parseInt(minLon[1]);
            }
            if(i==2){
              s=Integer.parseInt(minLon[0])/(double) Integer.parseInt(minLon[1]);
            }
          }
        }
      }
      double longitude = h + m / 60 + s / 3600;
      if(gpsInfo[4]!= null && !gpsInfo[4].equals("")){
        if(gpsInfo[4].equals("E")){
          newLocation.setLongitude(longitude);
        } else {
          newLocation.setLongitude(-longitude);
        }
      }

      String[] distStr = gpsInfo[2].split("/");
      if(distStr.length==2 && Integer.parseInt(distStr[1])>0){
        // "1234/10" gives 123.4; a missing altitude leaves none.
        newLocation.setAltitude(Integer.parseInt(distStr[0])/(double) Integer.parseInt(distStr[1]));
      }

      // The time must be three whole rationals over 1, such as "9/1 5/1 30/1".
      if(gpsInfo[6] != null && gpsInfo[6].matches("^[0-9]{4}-[0-9]{2}-[0-9]{2}$")  && gpsInfo[7] != null && gpsInfo[7].matches("^[0-9]{1,2}/1\\s[0-9]{1,2}/1\\s[0-9]{1,2}/1$")){
        String[] date = gpsInfo[6].split("-");
        String[] time = gpsInfo[7].split(" ");
        // Deal with single and double digits
        for(int i=0; i<time.length; i++){
          // Drops the "/1" suffix: "9/1" becomes "9" and "30/1" becomes "30".
          time[i] = time[i].substring(0, time[i].length()==3 ? 1 : 2);
        }
        // GregorianCalendar months are zero-based, hence the -1. The stamps are UTC.
        GregorianCalendar loc = new GregorianCalendar(Integer.parseInt(date[0]), Integer.parseInt(date[1])-1, Integer.parseInt(date[2]), Integer.parseInt(time[0]), Integer.parseInt(time[1]), Integer.parseInt(time[2]));
        loc.setTimeZone(TimeZone.getTimeZone("UTC"));
        newLocation.setTime(loc.getTimeInMillis());
      }
    }

    return newLocation;
  }

}
