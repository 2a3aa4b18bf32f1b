/*
 * Holds one user record as eleven text fields, with getters and setters that store and return
 * values unchanged and do no parsing or validation. Any field may therefore be null, and
 * Percentage, Status and the codes stay strings for the caller to interpret. The fields are
 * package-private, so classes in nt.common can read and write them without the accessors.
 */
package nt.common;

public class User {
    /**
     * The address is split across three separate fields; nothing here joins them or requires any
     * of them to be set.
     */
    String User_Add1;
    String User_Add2;
    String User_Add3;
    String User_ClientCode;
    String User_Email;
    /**
     * Family code and client code are independent strings, and no check ties one to the other.
     */
    String User_FamilyCode;
    String User_Mobile;
    String User_Name;
    String User_Percentage;
    String User_Status;
    String User_Telephone;

    public String getUser_ClientCode() {
        return User_ClientCode;
    }

    public void setUser_ClientCode(String User_ClientCode) {
        this.User_ClientCode = User_ClientCode;
    }

    public String getUser_Name() {
        return User_Name;
    }

    public void setUser_Name(String User_Name) {
        this.User_Name = User_Name;
    }

    public String getUser_Add1() {
        return User_Add1;
    }

    public void setUser_Add1(String User_Add1) {
        this.User_Add1 = User_Add1;
    }

    public String getUser_Add2() {
        return User_Add2;
    }

    public void setUser_Add2(String User_Add2) {
        this.User_Add2 = User_Add2;
    }

    public String getUser_Add3() {
        return User_Add3;
    }

    public void setUser_Add3(String User_Add3) {
        this.User_Add3 = User_Add3;
    }

    public String getUser_Email() {
        return User_Email;
    }

    public void setUser_Email(String User_Email) {
        this.User_Email = User_Email;
    }

    public String getUser_Telephone() {
        return User_Telephone;
    }

    public void setUser_Telephone(String User_Telephone) {
        this.User_Telephone = User_Telephone;
    }

    public String getUser_Mobile() {
        return User_Mobile;
    }

    public void setUser_Mobile(String User_Mobile) {
        this.User_Mobile = User_Mobile;
    }

    public String getUser_Status() {
        return User_Status;
    }

    public void setUser_Status(String User_Status) {
        this.User_Status = User_Status;
    }

    public String getUser_FamilyCode() {
        return User_FamilyCode;
    }

    public void setUser_FamilyCode(String User_FamilyCode) {
        this.User_FamilyCode = User_FamilyCode;
    }

    public String getUser_Percentage() {
        return User_Percentage;
    }

    public void setUser_Percentage(String User_Percentage) {
        this.User_Percentage = User_Percentage;
    }
}
