/*
 * Holds one place record and lets it travel between Android components as a Parcelable. The record
 * has two ids, a title, coordinates kept as strings, an address, a phone number, an image, short
 * and long descriptions and a gallery. writeToParcel and the private Parcel constructor must
 * handle all twelve fields in the same order, and CREATOR is the entry point Android uses to
 * rebuild instances. Equality and hashing look only at placeID, so two objects that share a
 * placeID but differ elsewhere count as the same key in sets and maps.
 */
package net.zenroria.todayinthecity.dbConfig;

import android.os.Parcel;
import android.os.Parcelable;

import net.selrora.datamanagementefficient.annotations.Id;

public class placesData implements Parcelable {


    /**
     * Separate from placeID, and no public constructor sets it, yet it is still written to and
     * read from the parcel.
     */
    @Id
    int id;
    int placeID;
    int institutionId;
    String placeTitle;
    /**
     * Coordinates are stored as text: the double constructor turns 48.5 into "48.5", so callers
     * must parse them back to do any arithmetic.
     */
    String placesLat;
    String placesLon;
    String placeAddress;
    String placesPhone;
    String placesImage;
    String placesShortDesc;
    String placesLongDesc;
    String placesImageGallery;


    public placesData() {
    }

    /**
     * Setting only placeID is enough for lookups, because new placesData(7) equals any fully
     * populated place whose placeID is 7.
     */
    public placesData(int placeID) {
        this.placeID = placeID;
    }

    /**
     * Leaves institutionId at 0 and the short description, long description and gallery at null.
     */
    public placesData(int placeID, String placeTitle, double lat, double lon, String placeAddress, String placesPhone, String placesImage) {
        this.placeID = placeID;
        this.placeTitle = placeTitle;
        this.placesLat = String.valueOf(lat);
        this.placesLon = String.valueOf(lon);
        this.placeAddress = placeAddress;
        this.placesPhone = placesPhone;

        this.placesImage = placesImage;
    }

    /**
     * The parameter order differs from the field order: lat and lon come before placeTitle, so a
     * caller who assumes the field order would shift every string.
     */
    public placesData(int placeID, int institutionId, String lat, String lon, String placeTitle, String placeAddress, String placesPhone, String placesImage, String placesShortDesc, String placesLongDesc, String placesImageGallery) {
        this.placeID = placeID;
        this.institutionId = institutionId;
        this.placesLat = lat;
        this.placesLon = lon;
        this.placeTitle = placeTitle;
        this.placeAddress = placeAddress;
        this.placesPhone = placesPhone;
        this.placesImage = placesImage;
        this.placesShortDesc = placesShortDesc;
        this.placesLongDesc = placesLongDesc;
        this.placesImageGallery = placesImageGallery;
    }


    public String getPlacesLat() {
        return placesLat;
    }

    public void setPlacesLat(String placesLat) {
        this.placesLat = placesLat;
    }

    public String getPlacesLon() {
        return placesLon;
    }

    public void setPlacesLon(String placesLon) {
        this.placesLon = placesLon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getInstitutionId() {
        return institutionId;
    }

    public void setInstitutionId(int institutionId) {

        this.institutionId = institutionId;
    }

    public String getPlacesShortDesc() {
        return placesShortDesc;
    }

    public void setPlacesShortDesc(String placesShortDesc) {
        this.placesShortDesc = placesShortDesc;
    }

    public String getPlacesLongDesc() {
        return placesLongDesc;
    }

    public void setPlacesLongDesc(String placesLongDesc) {
        this.placesLongDesc = placesLongDesc;
    }

    public String getPlacesImageGallery() {

        return placesImageGallery;
    }

    public void setPlacesImageGallery(String placesImageGallery) {
        this.placesImageGallery = placesImageGallery;
    }

    public String getPlacesImage() {
        return placesImage;
    }

    public void setPlacesImage(String placesImage) {
        this.placesImage = placesImage;
    }

    public String getPlaceAddress() {
        return placeAddress;
    }

    public void setPlaceAddress(String placeAddress) {
        this.placeAddress = placeAddress;
    }

    public String getPlacesPhone() {
        return placesPhone;
    }

    public void setPlacesPhone(String placesPhone) {
        this.placesPhone = placesPhone;
    }

    public int getPlaceID() {
        return placeID;
    }

    public void setPlaceID(int placeID) {
        this.placeID = placeID;
    }

    public String getPlaceTitle() {
        return placeTitle;
    }

    public void setPlaceTitle(String placeTitle) {
        this.placeTitle = placeTitle;
    }


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Lat and lon are written last even though they are declared earlier. The Parcel
        // constructor reads back in exactly this order, so any new field must be added at the same
        // position in both.
        dest.writeInt(this.id);

        dest.writeInt(this.placeID);
        dest.writeInt(this.institutionId);
        dest.writeString(this.placeTitle);
        dest.writeString(this.placeAddress);
        dest.writeString(this.placesPhone);
        dest.writeString(this.placesImage);
        dest.writeString(this.placesShortDesc);
        dest.writeString(this.placesLongDesc);
        dest.writeString(this.placesImageGallery);
        dest.writeString(this.placesLat);
        dest.writeString(this.placesLon);
    }

    /**
     * Reads each value positionally, so one mismatch with writeToParcel shifts every later value
     * into the wrong field.
     */
    private placesData(Parcel in) {
        this.id = in.readInt();
        this.placeID = in.readInt();
        this.institutionId = in.readInt();
        this.placeTitle = in.readString();
        this.placeAddress = in.readString();
        this.placesPhone = in.readString();
        this.placesImage = in.readString();
        this.placesShortDesc = in.readString();
        this.placesLongDesc = in.readString();
        this.placesImageGallery = in.readString();
        this.placesLat = in.readString();
        this.placesLon = in.readString();
    }

    /**
     * Android looks up this public static field, which must be named CREATOR, to unmarshal
     * placesData from a parcel.
     */
    public static final Creator<placesData> CREATOR = new Creator<placesData>() {
        @Override
        public placesData createFromParcel(Parcel source) {
            return new placesData(source);
        }

        @Override
        public placesData[] newArray(int size) {
            // Returns an array of the requested size whose slots all start as null.
            return new placesData[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false. A subclass instance with
        // the same placeID would still compare equal.
        if (!(o instanceof placesData)) {
            return false;
        }
        return ((placesData) o).getPlaceID() == placeID;
    }

    // Equal places, which share a placeID, hash alike.
    @Override
    public int hashCode() {
        return placeID;
    }
}
