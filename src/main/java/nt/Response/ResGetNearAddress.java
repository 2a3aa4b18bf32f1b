/*
 * Data holder for one nearby address entry: contact person, address, city, pincode, district,
 * phone numbers, email, status and coordinates. Fields are public with getters only.
 */
package nt.Response;

public class ResGetNearAddress {

    public String ContactPerson;
    public String Address;
    public String City;
    /**
     * Held as text, so leading zeros are kept.
     */
    public String Pincode;
    public String Dist;
    public String Phone;
    public String Mobile;
    public String Email;
    public int Status;
    /**
     * Lat and Lon are boxed Floats and may be null. Check them before unboxing, for example when
     * placing a map marker.
     */
    public Float Lat;
    public Float Lon;

    public String getContactPerson() {
        return ContactPerson;
    }

    public String getAddress() {
        return Address;
    }

    public String getCity() {
        return City;
    }

    public String getPincode() {
        return Pincode;
    }

    public String getDist() {
        return Dist;
    }

    public String getPhone() {
        return Phone;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getEmail() {
        return Email;
    }

    public int getStatus() {
        return Status;
    }

    public Float getLat() {
        return Lat;
    }

    public Float getLon() {
        return Lon;
    }

}
