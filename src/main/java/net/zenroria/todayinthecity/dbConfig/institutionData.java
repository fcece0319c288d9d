/*
 * Holds one institution record: an int key marked with @Id, a separate institutionId, and five
 * strings for title, link, phone, address and image, each with a getter and setter. The
 * no-argument constructor leaves every field at 0 or null. The six-argument constructor fills
 * everything except Id.
 */
package net.zenroria.todayinthecity.dbConfig;

import net.selrora.datamanagementefficient.annotations.Id;

public class institutionData {
    /**
     * Id is distinct from institutionId. No constructor sets it, so it stays 0 until setId is
     * called.
     */
    @Id
    int Id;
    int institutionId;
    String institutionTitle;
    String institutionLink;
    String institutionPhone;
    String institutionAddress;
    String institutionImage;


    public institutionData() {
    }

    /**
     * Five String parameters sit side by side, so passing two of them in swapped order still
     * compiles and stores each value in the wrong field.
     */
    public institutionData(int institutionId, String institutionTitle, String institutionLink, String institutionPhone, String institutionAddress, String institutionImage) {
        this.institutionId = institutionId;
        this.institutionTitle = institutionTitle;
        this.institutionLink = institutionLink;
        this.institutionPhone = institutionPhone;
        this.institutionAddress = institutionAddress;
        this.institutionImage = institutionImage;
    }

    public String getInstitutionImage() {
        return institutionImage;
    }

    public void setInstitutionImage(String institutionImage) {
        this.institutionImage = institutionImage;
    }

    public String getInstitutionLink() {

        return institutionLink;
    }

    public void setInstitutionLink(String institutionLink) {
        this.institutionLink = institutionLink;
    }

    public String getInstitutionPhone() {
        return institutionPhone;
    }

    public void setInstitutionPhone(String institutionPhone) {
        this.institutionPhone = institutionPhone;
    }

    public String getInstitutionAddress() {
        return institutionAddress;
    }

    public void setInstitutionAddress(String institutionAddress) {
        this.institutionAddress = institutionAddress;
    }

    public int getId() {
        return Id;
    }

    /**
     * The parameter is lower-case id, so the plain assignment reaches the capitalised field Id
     * without needing this.
     */
    public void setId(int id) {
        Id = id;
    }

    public int getInstitutionId() {
        return institutionId;
    }

    public void setInstitutionId(int institutionId) {
        this.institutionId = institutionId;
    }

    public String getInstitutionTitle() {
        return institutionTitle;
    }

    public void setInstitutionTitle(String institutionTitle) {
        this.institutionTitle = institutionTitle;
    }
}
