/*
 * Holds one city's identifiers, name, image address, phone number and English title, with its
 * coordinates kept as text. The constructor and setLat/setLon turn Double values into strings with
 * String.valueOf, and getLat/getLon parse them back with Double.valueOf.
 */
package net.zenroria.todayinthecity.dbConfig;

import net.selrora.datamanagementefficient.annotations.Id;

public class cityData {
    @Id
    int id;

    int CityId;
    String Name;
    String ImageURL;
    String Lat;
    String Lon;

    int cityPhone;
    String EnglishTitle;

    public cityData() {
    }

    /**
     * A null lat or lon is stored as the text "null", which getLat or getLon then fail to parse,
     * throwing NumberFormatException.
     */
    public cityData(int cityId, String name, String imageURL, Double lat, Double lon, int phone,String engTitle) {
        this.CityId = cityId;
        this.Name = name;
        this.ImageURL = imageURL;
        this.Lat = String.valueOf(lat);
        this.Lon = String.valueOf(lon);
        this.cityPhone=phone;
        this.EnglishTitle=engTitle;
    }

    public String getEnglishTitle() {
        return EnglishTitle;
    }

    public void setEnglishTitle(String englishTitle) {
        EnglishTitle = englishTitle;
    }

    public int getCityPhone() {
        return cityPhone;
    }

    public void setCityPhone(int cityPhone) {
        this.cityPhone = cityPhone;
    }

    /**
     * getIdent and setIdent reach the Id-annotated id field, which is separate from CityId.
     */
    public int getIdent() {
        return id;
    }

    public void setIdent(int ident) {
        this.id = ident;
    }

    public int getCityId() {
        return CityId;
    }

    public void setCityId(int cityId) {
        this.CityId = cityId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getImageURL() {
        return ImageURL;
    }

    public void setImageURL(String imageURL) {
        this.ImageURL = imageURL;
    }

    public Double getLat() {
        return Double.valueOf(Lat);
    }

    public void setLat(Double lat) {
        this.Lat = String.valueOf(lat);
    }

    public Double getLon() {
        return Double.valueOf(Lon);
    }

    public void setLon(Double lon) {
        this.Lon = String.valueOf(lon);
    }


}
