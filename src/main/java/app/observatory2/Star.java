/*
 * Holds one star row in mutable fields filled through setters. Identity is defined by id alone:
 * two Stars with the same id are equal, whatever their other fields hold.
 */
package app.observatory2;

import java.util.Objects;

public class Star {

    private Integer id;
    private Integer catHip;
    /**
     * StarDaoImpl fills radeg and decdeg from the radeg_icrs and decdeg_icrs columns.
     */
    private Double radeg;
    private Double decdeg;
    /**
     * Read and written only through getMagnitude and setMagnitude; StarDaoImpl fills it from
     * magnitude_visual_tycho.
     */
    private Double magnitudeVisualTycho;
    private String catBayer;
    private Integer catBayerExt;
    private Integer catFlamsteed;
    private String spectralType;
    private String commonName;
    private String constellation;

    public String getCatBayer() {
        return catBayer;
    }
    public Integer getCatBayerExt() {
        return catBayerExt;
    }
    public Integer getCatFlamsteed() {
        return catFlamsteed;
    }
    public Integer getCatHip() {
        return catHip;
    }
    public String getCommonName() {
        return commonName;
    }
    public String getConstellation() {
        return constellation;
    }
    public Double getDecdeg() {
        return decdeg;
    }
    public Integer getId() {
        return id;
    }
    public Double getMagnitude() {
        return magnitudeVisualTycho;
    }
    public Double getRadeg() {
        return radeg;
    }
    public String getSpectralType() {
        return spectralType;
    }
    public void setCatBayer(String catBayer) {
        this.catBayer = catBayer;
    }
    public void setCatBayerExt(Integer catBayerExt) {
        this.catBayerExt = catBayerExt;
    }
    public void setCatFlamsteed(Integer catFlamsteed) {
        this.catFlamsteed = catFlamsteed;
    }
    public void setCatHip(Integer catHip) {
        this.catHip = catHip;
    }
    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }
    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }
    public void setDecdeg(Double decdeg) {
        this.decdeg = decdeg;
    }
    public void setId(Integer id) {
        this.id = id;
    }
    public void setMagnitude(Double magnitude) { this.magnitudeVisualTycho = magnitude; }
    public void setRadeg(Double radeg) {
        this.radeg = radeg;
    }
    public void setSpectralType(String spectralType) {
        this.spectralType = spectralType;
    }

    /**
     * Compares ids with java.util.Objects.equals, so two Stars whose ids are both null are equal,
     * and a Star with a null id equals no Star that has an id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Star star = (Star) o;

        return Objects.equals(id, star.id);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id and the Integer hash otherwise, so id 42 hashes
        // to 42. Changing id after adding a Star to a HashSet puts it in the wrong bucket.
        return Objects.hashCode(id);
    }
}
