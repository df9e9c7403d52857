/*
 * Abstract base for a photo metadata key, made through the static factories either as an IPTC key
 * from a record id and a dataset number, or as an XMP key from a name, a namespace prefix and a
 * third string. Subclasses supply the key name, kind, type tests and JSON conversion. The class
 * declares Parcelable without implementing it, so subclasses must also supply the parcel methods.
 * Three flags set from the UI travel with each key. getRelatedKeys links a key to the other IPTC
 * or XMP keys listed with it for the same field.
 */
package fr.dalrano.pressiptc;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Raw List types are used by getRelatedKeys, so rawtype warnings are suppressed for the whole
 * class.
 */
@SuppressWarnings("rawtypes")
public abstract class MetaDataKey implements Parcelable {
  /**
   * All flags start false. When autoFill is true, PhotoSliderActivity empties the datum's value
   * instead of reading the dialog.
   */
  protected boolean active=false;
  protected boolean autoFill=false;
  protected boolean simpleDisplay=false;
  
  public abstract String getKeyName();
  public abstract int getKind();
  /**
   * The is* tests let callers choose how a value is edited; for example, PhotoSliderActivity
   * stores "True" or "False" from the dialog when isBoolean is true, instead of reading the text
   * field.
   */
  public abstract boolean isBoolean();
  public abstract boolean isDate();
  public abstract boolean isTime();
  public abstract boolean isDateTime();
  public abstract boolean isKeywords();
  public abstract boolean isSupplementalCategory();
  public abstract JSONObject toJson();
  public abstract boolean loadFromJson(JSONObject jsonkey);
  
  /**
   * The factories return the base type, so callers never name IptcKey or XmpKey. Each call makes a
   * new key.
   */
  public static MetaDataKey createIptcKey(int recordId, int number) {
    return new IptcKey(recordId, number);
  }
  
  /**
   * The third argument is passed through unchanged. getRelatedKeys passes null for most keys and a
   * label only for the iptcExt location keys.
   */
  public static MetaDataKey createXmpKey(String name, String ns_prefix, String alt) {
    return new XmpKey(name, ns_prefix, alt);
  }
  
  public boolean getActive() {
    return active;
  }
  public void setActive(boolean active) {
    this.active = active;
  }
  public boolean getAutoFill() {
    return autoFill;
  }
  public void setAutoFill(boolean autoFill) {
    this.autoFill = autoFill;
  }
  public boolean getSimpleDisplay() {
    return simpleDisplay;
  }
  public void setSimpleDisplay(boolean simpleDisplay) {
    this.simpleDisplay = simpleDisplay;
  }
  
  /**
   * Builds a new list on each call, so callers may change it. The list is empty for a key with no
   * entry below and for any subclass other than IptcKey or XmpKey. A key never appears in its own
   * list: for example, dc date yields IPTC 2:55, iptcExt AODateCreated and photoshop DateCreated,
   * while IPTC 2:55 yields all three of those XMP keys.
   */
  public List getRelatedKeys() {    
    List ret = new ArrayList();
    
    // An IptcKey lists only XMP keys. The record id selects the table, so 1:20 gives dc format
    // while 2:20 gives photoshop SupplementalCategories.
    if(this instanceof IptcKey) {
      // IPTC related keys
      if(((IptcKey) this).recordId == 1) {
        // Record 1 has only dataset 20 mapped; any other number leaves the list empty.
        switch(((IptcKey) this).number) {
          case 20: // Envelope Record 020 Format
            ret.add(new XmpKey("format", "dc", null));
            break;
        }
      }
      if(((IptcKey) this).recordId == 2) {
        // Unlisted dataset numbers fall through the switch and add nothing. Where a dataset maps
        // to several keys, they are added in the order iptcExt, dc, photoshop, skipping any
        // namespace that has no match.
        switch(((IptcKey) this).number) {                
          case 10: // Urgency
            ret.add(new XmpKey("Urgency", "photoshop", null));
            break;
          case 12: // Subject Reference
            ret.add(new XmpKey("subject", "dc", null));
            break;
          case 15: // Category
            ret.add(new XmpKey("Category", "photoshop", null));
            break;
          case 20: // Supplemental Category
            ret.add(new XmpKey("SupplementalCategories", "photoshop", null));
            break;        
          case 55: // Date Created
            ret.add(new XmpKey("AODateCreated", "iptcExt", null));
            ret.add(new XmpKey("date", "dc", null));
            ret.add(new XmpKey("DateCreated", "photoshop", null));
            break;
          case 80: // By-Line
            ret.add(new XmpKey("AOCreator", "iptcExt", null));
            ret.add(new XmpKey("creator", "dc", null));
            break;
          case 85: // By-line Title
            ret.add(new XmpKey("AuthorsPosition", "photoshop", null));
            break;
          case 90: // City
            ret.add(new XmpKey("City", "iptcExt", "Location-City"));
            ret.add(new XmpKey("City", "photoshop", null));
            break;
          case 92: // Sub-location
            ret.add(new XmpKey("Sublocation", "iptcExt", "Location-Sublocation"));
            break;
          case 95: // Province/State
            ret.add(new XmpKey("ProvinceState", "iptcExt", "Location-Province/State"));
            ret.add(new XmpKey("State", "photoshop", null));
            break;
          case 100: // Country ISO Code
            ret.add(new XmpKey("CountryCode", "iptcExt", "Location-Country ISO-Code"));
            break;
          case 101: // Country Name
            ret.add(new XmpKey("CountryName", "iptcExt", "Location-Country Name"));
            ret.add(new XmpKey("Country", "photoshop", null));
            break;
          case 103: // Original Transmission Reference
            ret.add(new XmpKey("TransmissionReference", "photoshop", null));
            break;
          case 105: // Headline              
            ret.add(new XmpKey("AOTitle", "iptcExt", null));
            ret.add(new XmpKey("title", "dc", null)); 
            ret.add(new XmpKey("Headline", "photoshop", null));
            break;
          case 110: // Credit
            ret.add(new XmpKey("Credit", "photoshop", null));
            break;
          case 115: // Source
            ret.add(new XmpKey("AOSource", "iptcExt", null));
            ret.add(new XmpKey("source", "dc", null));
            ret.add(new XmpKey("Source", "photoshop", null));
            break;
          case 116: // Copyright Notice
            ret.add(new XmpKey("AOCopyrightNotice", "iptcExt", null));
            ret.add(new XmpKey("rights", "dc", null));
            break;
          case 120: // Caption/Abstract
            ret.add(new XmpKey("description", "dc", null));
            break;
          case 122: // Writer/Editor
            ret.add(new XmpKey("CaptionWriter", "photoshop", null));
            break;
          case 135: // Language
            ret.add(new XmpKey("language", "dc", null));
            break;
        }
      }
    }
    
    // An XmpKey lists its IPTC key first, then the other XMP keys for the same field. groupType is
    // tested before the name because the same name can sit in two groups with different results,
    // as City does under 4 and 6.
    if(this instanceof XmpKey) {
      // DublinCore related keys
      if(((XmpKey) this).groupType == 5 ) {
        // equals is case-sensitive, which keeps dc "source" apart from photoshop "Source". A name
        // that is not listed adds nothing.
        if(((XmpKey) this).name.equals("format")) { // Format (record 1:20)
          ret.add(new IptcKey(1, 20));
        } else if(((XmpKey) this).name.equals("subject")) { // Subject (record 2:12)
          ret.add(new IptcKey(2, 12));
        } else if(((XmpKey) this).name.equals("date")) { // Date created
          ret.add(new IptcKey(2, 55));
          ret.add(new XmpKey("AODateCreated", "iptcExt", null));
          ret.add(new XmpKey("DateCreated", "photoshop", null));
        } else if(((XmpKey) this).name.equals("creator")) { // By-Line
          ret.add(new IptcKey(2, 80));
          ret.add(new XmpKey("AOCreator", "iptcExt", null));
        } else if(((XmpKey) this).name.equals("title")) { // Headline
          ret.add(new IptcKey(2, 105));
          ret.add(new XmpKey("AOTitle", "iptcExt", null));
          ret.add(new XmpKey("Headline", "photoshop", null));
        } else if(((XmpKey) this).name.equals("source")) { // Source
          ret.add(new IptcKey(2, 115));
          ret.add(new XmpKey("AOSource", "iptcExt", null));
          ret.add(new XmpKey("Source", "photoshop", null));
        } else if(((XmpKey) this).name.equals("rights")) { // Copyright Notice
          ret.add(new IptcKey(2, 116));
          ret.add(new XmpKey("AOCopyrightNotice", "iptcExt", null));
        } else if(((XmpKey) this).name.equals("description")) { // Caption
          ret.add(new IptcKey(2, 120));
        } else if(((XmpKey) this).name.equals("language")) { // Language
          ret.add(new IptcKey(2, 135));
        }
      }
      
      // Photoshop related keys
      if(((XmpKey) this).groupType == 6 ) {
        if(((XmpKey) this).name.equals("Urgency")) { // Urgency (record 2:10)
          ret.add(new IptcKey(2, 10));
        } else if(((XmpKey) this).name.equals("Category")) { // Category (record 2:15)
          ret.add(new IptcKey(2, 15));
        } else if(((XmpKey) this).name.equals("SupplementalCategories")) { // SupplementalCategories (record 2:20)
          ret.add(new IptcKey(2, 20));
        } else if(((XmpKey) this).name.equals("DateCreated")) { // Date created
          ret.add(new IptcKey(2, 55));
          ret.add(new XmpKey("AODateCreated", "iptcExt", null));
          ret.add(new XmpKey("date", "dc", null));
        } else if(((XmpKey) this).name.equals("AuthorsPosition")) { // By-Line Title
          ret.add(new IptcKey(2, 85));
        } else if(((XmpKey) this).name.equals("City")) { // City
          ret.add(new IptcKey(2, 90));
          ret.add(new XmpKey("City", "iptcExt", "Location-City"));
        } else if(((XmpKey) this).name.equals("State")) { // Province/State
          ret.add(new IptcKey(2, 95));
          ret.add(new XmpKey("ProvinceState", "iptcExt", "Location-Province/State"));
        } else if(((XmpKey) this).name.equals("Country")) { // Country Name
          ret.add(new IptcKey(2, 101));
          ret.add(new XmpKey("CountryName", "iptcExt", "Location-Country Name"));
        } else if(((XmpKey) this).name.equals("TransmissionReference")) { // OriginalTransmissionReference (record 2:103)
          ret.add(new IptcKey(2, 103));
        } else if(((XmpKey) this).name.equals("Headline")) { // Headline
          ret.add(new IptcKey(2, 105));
          ret.add(new XmpKey("AOTitle", "iptcExt", null));
          ret.add(new XmpKey("title", "dc", null));
        } else if(((XmpKey) this).name.equals("Credit")) { // Credit (record 2:110)
          ret.add(new IptcKey(2, 110));
        } else if(((XmpKey) this).name.equals("Source")) { // Source
          ret.add(new IptcKey(2, 115));
          ret.add(new XmpKey("AOSource", "iptcExt", null));
          ret.add(new XmpKey("source", "dc", null));
        } else if(((XmpKey) this).name.equals("CaptionWriter")) { // CaptionWriter
          ret.add(new IptcKey(2, 122));
        }
      }
      
      // IptcExt related keys
      if(((XmpKey) this).groupType == 4 ) {
        // Only groupType and name are tested, so the key's third string does not change the
        // result.
        if(((XmpKey) this).name.equals("AODateCreated")) { // Date created
          ret.add(new IptcKey(2, 55));
          ret.add(new XmpKey("date", "dc", null));
          ret.add(new XmpKey("DateCreated", "photoshop", null));
        } else if(((XmpKey) this).name.equals("AOCreator")) { // By-Line
          ret.add(new IptcKey(2, 80));
          ret.add(new XmpKey("creator", "dc", null));
        } else if(((XmpKey) this).name.equals("City")) { // City
          ret.add(new IptcKey(2, 90));
          ret.add(new XmpKey("City", "photoshop", null));
        } else if(((XmpKey) this).name.equals("Sublocation")) { // Sub-location
          ret.add(new IptcKey(2, 92));
        } else if(((XmpKey) this).name.equals("ProvinceState")) { // Province/State
          ret.add(new IptcKey(2, 95));
          ret.add(new XmpKey("State", "photoshop", null));
        } else if(((XmpKey) this).name.equals("CountryCode")) { // Country ISO Code
          ret.add(new IptcKey(2, 100));
        } else if(((XmpKey) this).name.equals("CountryName")) { // Country Name
          ret.add(new IptcKey(2, 101));
          ret.add(new XmpKey("Country", "photoshop", null));
        } else if(((XmpKey) this).name.equals("AOTitle")) { // Headline
          ret.add(new IptcKey(2, 105));
          ret.add(new XmpKey("title", "dc", null));
          ret.add(new XmpKey("Headline", "photoshop", null));
        } else if(((XmpKey) this).name.equals("AOSource")) { // Source
          ret.add(new IptcKey(2, 115));
          ret.add(new XmpKey("source", "dc", null));
          ret.add(new XmpKey("Source", "photoshop", null));
        } else if(((XmpKey) this).name.equals("AOCopyrightNotice")) { // Copyright Notice
          ret.add(new IptcKey(2, 116));
          ret.add(new XmpKey("rights", "dc", null));
        }
      }
    }
    
    return ret;
  }
}
